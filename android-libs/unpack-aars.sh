#!/usr/bin/env bash
# Unpacks each AAR of target/aar-files into target/aar/NAME (classes.jar, libs, res,
# manifest) and merges their classes into target/classes, this module's own output.
# Debian's aapt (the old aapt) reads no <id>/<macro> tags and no format on android: attrs
# inside a styleable, which newer AARs use: their res/ is rewritten into the forms it reads.
set -euo pipefail
target=$1
rm -rf "$target/aar" "$target/assets" && mkdir -p "$target/aar" "$target/classes" "$target/assets"
for f in "$target"/aar-files/*.aar; do
    name=$(basename "$f" .aar)
    mkdir -p "$target/aar/$name"
    unzip -q -o "$f" 'classes.jar' 'libs/*' 'res/*' 'assets/*' 'AndroidManifest.xml' -d "$target/aar/$name" 2>/dev/null || true
    # The AARs' assets (fonts and the like) go into one folder, for aapt's single -A.
    if [ -d "$target/aar/$name/assets" ]; then cp -r "$target/aar/$name/assets/." "$target/assets/"; fi
    for j in "$target/aar/$name"/classes.jar "$target/aar/$name"/libs/*.jar; do
        if [ -f "$j" ]; then unzip -qq -o "$j" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'module-info.class' 'META-INF/versions/*' -d "$target/classes" 2>/dev/null; fi
    done
    res="$target/aar/$name/res"
    [ -d "$res" ] || continue
    # Folders for API levels past 29, which that aapt's framework does not know, are left out.
    find "$res" -maxdepth 1 -type d -regextype posix-extended -regex '.*-v(3[0-9]|[4-9][0-9])(-.*)?$' -exec rm -rf {} +
    # Macros are inlined where they are used, as aapt2 does, then dropped.
    macros=$(cat "$res"/values/*.xml 2>/dev/null | perl -ne 'print "$1\t$2\n" while /<macro name="([^"]+)">([^<]*)<\/macro>/g' || true)
    find "$res" -name '*.xml' -print0 | MACROS="$macros" xargs -0 -r perl -0pi -e '
        BEGIN { %m = map { split /\t/, $_, 2 } grep { length } split /\n/, $ENV{MACROS}; }
        s{<macro name="[^"]+">[^<]*</macro>\s*}{}g;
        s{\@macro/([A-Za-z0-9_.]+)}{exists $m{$1} ? $m{$1} : $&}ge;
        s{<id name=}{<item type="id" name=}g;
        s{"\@id/}{"\@+id/}g;
        s{(<dimen name="[^"]+">)[0-9.]+%<}{${1}16dp<}g;
        s{<attr format="[^"]*" name="android:}{<attr name="android:}g;
        s{<attr name="android:lStar"/>}{}g;'
done
