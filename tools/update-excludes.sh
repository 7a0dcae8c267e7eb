#!/usr/bin/env bash
# Rewrites the excludes list of 001_com/pom.xml: every file of 001_com/src/main/java that
# does not compile with the rest, found by compiling and dropping the failing files until
# what is left compiles clean.
# With --test [TestClass ...] it writes nothing: it compiles 001_com/src/test/java against
# what compiles and runs those tests (all when none is named) with JUnit under Robolectric.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
cd "$root"
cp_file=target/compile-all/classpath.txt
[ -s "$cp_file" ] || tools/compile-all.sh >/dev/null
w=$(mktemp -d)
trap 'rm -rf "$w"' EXIT
bash 001_com/aapt.sh "$w" >/dev/null
find stubs/src/main/java -name '*.java' > "$w/stubs.txt"
mkdir -p "$w/stubs-classes"
[ ! -s "$w/stubs.txt" ] || javac -nowarn -proc:none -encoding UTF-8 -d "$w/stubs-classes" -cp "$(cat $cp_file)" @"$w/stubs.txt"
find 001_com/src/main/java -name '*.java' | sort > "$w/all.txt"
: > "$w/bad.txt"
while :; do
    comm -23 "$w/all.txt" "$w/bad.txt" > "$w/good.txt"
    { cat "$w/good.txt"; find "$w/generated-sources/r" -name '*.java'; } > "$w/files.txt"
    rm -rf "$w/classes"; mkdir "$w/classes"
    javac -J-Xmx3g -nowarn -proc:none -encoding UTF-8 -Xmaxerrs 100000 -implicit:none -sourcepath "$w/none" -d "$w/classes" \
        -cp "$w/stubs-classes:$(cat $cp_file)" @"$w/files.txt" > "$w/log.txt" 2>&1 || true
    grep -E '^.*\.java:[0-9]+: error:' "$w/log.txt" | cut -d: -f1 | sed "s|^$root/||" | sort -u > "$w/new.txt" || true
    [ -s "$w/new.txt" ] || break
    sort -u "$w/bad.txt" "$w/new.txt" -o "$w/bad.txt"
    echo "left out so far: $(wc -l < "$w/bad.txt")" >&2
done
if [ "${1:-}" = --test ]; then
    shift
    tcp=target/compile-all/test-classpath.txt
    [ -s "$tcp" ] || mvn -q -o dependency:build-classpath -pl 001_com -Dmdep.outputFile="$root/$tcp" -Dmdep.includeScope=test >&2
    mkdir -p "$w/test-classes"
    cp -r "$w/test-classes-res/." "$w/test-classes" 2>/dev/null || true
    cp -r 001_com/src/test/resources/. "$w/test-classes"
    cp -r "$w/classes/." "$w/test-classes"
    cp -r 001_com/src/main/res "$w/" 2>/dev/null || true
    # TEST_SRC (folders) compiles other test sources instead, e.g. a test still being written.
    find ${TEST_SRC:-001_com/src/test/java 001_com/src/host/java} -name '*.java' > "$w/tests.txt"
    full="$w/test-classes:$w/stubs-classes:$(tr ':' '\n' < $tcp | grep -v '/stubs-1.0.jar$' | grep -v '\.aar$' | paste -sd: -)"
    javac -nowarn -proc:none -encoding UTF-8 -d "$w/test-classes" -cp "$full" @"$w/tests.txt"
    names=("$@")
    [ ${#names[@]} -gt 0 ] || mapfile -t names < <(sed -e 's|^.*/src/test/java/||' -e 's|\.java$||' -e 's|/|.|g' "$w/tests.txt" | grep 'Test$')
    java -Xmx3g -Drobolectric.usePreinstrumentedJars=false -cp "$full" org.junit.runner.JUnitCore "${names[@]}"
    exit $?
fi
python3 - "$w/bad.txt" <<'PY'
import re, sys
bad = [l.strip().replace('001_com/src/main/java/', '').replace('$$', '??') for l in open(sys.argv[1]) if l.strip()]
p = '001_com/pom.xml'
s = open(p).read()
body = ''.join('                        <exclude>%s</exclude>\n' % b for b in sorted(bad))
s = re.sub(r'(<excludes>\n)(.*?)(\s*</excludes>)', lambda m: m.group(1) + body.rstrip('\n') + m.group(3), s, flags=re.S)
open(p, 'w').write(s)
PY
echo "excluded: $(wc -l < "$w/bad.txt"), in the build: $(wc -l < "$w/good.txt")"
