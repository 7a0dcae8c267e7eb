#!/usr/bin/env bash
# Makes R: links the app's res/ with the res/ of every AAR that android-libs unpacked,
# writes R.java for the app and each library package into target/generated-sources/r,
# and the resource apk that Robolectric loads (named in test_config.properties).
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
target=${1:-$here/target}
aars=$here/../android-libs/target/aar
framework=/usr/share/android-framework-res/framework-res.apk
gen=$target/generated-sources/r
mkdir -p "$gen" "$target/test-classes/com/android/tools"
rm -rf "$gen"/*
res_args=(-S "$here/src/main/res")
packages=()
for d in "$aars"/*/; do
    [ -d "$d/res" ] && res_args+=(-S "$d/res")
    pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" 2>/dev/null | head -1 | cut -d'"' -f2 || true)
    [ -n "$pkg" ] && packages+=("$pkg")
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$here/src/main/AndroidManifest.xml" "${res_args[@]}" \
    -I "$framework" --extra-packages "$extra" -A "$here/../android-libs/target/assets" \
    -J "$gen" -F "$target/resources.ap_"
# androidx.core reads android:lStar (API 31) from ColorStateListItem, which this aapt cannot
# link; the attribute's framework id is put into the array at its sorted place, so that the
# index field androidx reads exists and the framework that Robolectric runs fills it.
find "$gen" -name R.java -print0 | xargs -0 perl -0pi -e '
    if (s/(int\[\] ColorStateListItem = \{\s*0x010101a5, 0x0101031f,)( 0x7f\w+, 0x7f\w+\s*\})/$1 0x01010647,$2/) {
        s/(ColorStateListItem_alpha = )2;/${1}3;/;
        s/(ColorStateListItem_lStar = )3;/${1}4;/;
        s/(\n(\s*)public static final int ColorStateListItem_alpha = )/\n$2public static final int ColorStateListItem_android_lStar = 2;$1/;
    }'
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$here/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.belrazo.binder
PROPS
