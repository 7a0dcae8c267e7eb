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
    -I "$framework" --extra-packages "$extra" \
    -J "$gen" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$here/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.belrazo.binder
PROPS
