#!/usr/bin/env bash
# Compiles the whole tree at once, the files in 001_com's excludes list included, with the
# stubs/ sources beside it, and lists the compile errors per file (most first).
# Usage: tools/compile-all.sh [PATH-FILTER]   full log: target/compile-all/errors.log
# Each run compiles into a fresh folder, so several can run side by side.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
out=$root/target/compile-all
mkdir -p "$out"
cp_file=$out/classpath.txt
if [ ! -s "$cp_file" ]; then
    (cd "$root" && mvn -q install -DskipTests -pl .,android-libs,002_cache,004_debuglog,005_uigestures >&2 \
        && mvn -q dependency:build-classpath -pl 001_com -Dmdep.outputFile="$cp_file.tmp" -Dmdep.includeScope=compile >&2)
    tr ':' '\n' < "$cp_file.tmp" | grep -v '/stubs-1.0.jar$' | paste -sd: - > "$cp_file"
fi
work=$(mktemp -d "$out/run.XXXXXX")
trap 'rm -rf "$work"' EXIT
bash "$root/001_com/aapt.sh" "$work" > "$work/aapt.log" 2>&1 || { cat "$work/aapt.log"; exit 1; }
{ find "$root/001_com/src/main/java" "$root/stubs/src/main/java" "$work/generated-sources/r" -name '*.java'; } > "$work/files.txt"
mkdir -p "$work/classes"
javac -J-Xmx2g -nowarn -proc:none -encoding UTF-8 -Xmaxerrs 100000 -d "$work/classes" \
    -cp "$(cat "$cp_file")" @"$work/files.txt" > "$work/errors.log" 2>&1 || true
log=$out/errors.$$.log
cp "$work/errors.log" "$log"
ln -sf "$log" "$out/errors.log"
filter=${1:-}
grep -E '^/.*\.java:[0-9]+: error:' "$log" | cut -d: -f1 | sed "s|^$root/||" | grep -- "$filter" | sort | uniq -c | sort -rn || true
echo "total: $(grep -cE '^/.*\.java:[0-9]+: error:' "$log" || true) errors in $(grep -E '^/.*\.java:[0-9]+: error:' "$log" | cut -d: -f1 | sort -u | wc -l) files; log: $log"
