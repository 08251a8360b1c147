#!/usr/bin/env bash
# Android steps that Maven has no plug-in for, run by pom.xml before compiling: links the app's
# res with the res of every AAR that Maven listed in target/aars.txt through Debian's aapt (R.java
# and the resource apk), puts each AAR's classes.jar on the class path (target/classes) and tells
# Robolectric where the manifest and the resource apk are.
set -euo pipefail
cd "$(dirname "$0")"
gen=target/generated-sources/r
mkdir -p "$gen" target/aar target/classes target/test-classes/com/android/tools
res=(-S src/main/res)
packages=()
IFS=: read -r -a aars < target/aars.txt || true  # the list has no final newline
for file in "${aars[@]}"; do
    aar=target/aar/$(basename "$file" .aar)
    rm -rf "$aar"
    unzip -qo "$file" -d "$aar"
    if [ -d "$aar/res" ]; then res+=(-S "$aar/res"); fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
    unzip -qo "$aar/classes.jar" -d target/classes
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F target/resources.ap_ \
    --extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)"
cat > target/test-classes/com/android/tools/test_config.properties <<PROPERTIES
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/target/resources.ap_
android_custom_package=com.brivirix.yxnovle
PROPERTIES
