#!/usr/bin/env bash
# Compiles stubs/ alone (as its Maven module does: no 001_com classes on the path) into a
# fresh folder and prints the errors; several runs can go side by side.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
cp_file=$root/target/compile-all/classpath.txt
[ -s "$cp_file" ] || "$root/tools/compile-all.sh" >/dev/null
work=$(mktemp -d)
trap 'rm -rf "$work"' EXIT
find "$root/stubs/src/main/java" -name '*.java' > "$work/files.txt"
[ -s "$work/files.txt" ] || { echo "no stubs yet"; exit 0; }
javac -J-Xmx1g -nowarn -proc:none -encoding UTF-8 -Xmaxerrs 100000 -d "$work" -cp "$(cat "$cp_file")" @"$work/files.txt" 2>&1 | grep -E 'error:' || echo "stubs compile clean"
