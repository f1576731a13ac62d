#!/usr/bin/env bash
# Links src/main/res with each unpacked AAR's res/ through aapt, generates R for the app and for each AAR
# package, puts each AAR's classes on the class path ($T/classes) and writes Robolectric's test config.
set -euo pipefail
cd "$(dirname "$0")/.."
FRAMEWORK="$1"
T="${2:-target}"
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
res_args=(-S src/main/res)
for file in "$T"/aar-files/*.aar; do
    dir="$T/aars/$(basename "$file" .aar)"
    [ -d "$dir" ] || { mkdir -p "$dir" && unzip -qo "$file" -d "$dir"; }
done
packages=()
for aar in "$T"/aars/*/; do
    [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d "$T/classes"
    [ -d "$aar/res" ] && res_args+=(-S "$aar/res")
    if [ -f "$aar/AndroidManifest.xml" ] && [ -d "$aar/res" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
    fi
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" "${assets[@]}" \
    -I "$FRAMEWORK" -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "$extra"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$(cd "$T" && pwd)/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.zalratra.SmartBillsReminder
PROPS
