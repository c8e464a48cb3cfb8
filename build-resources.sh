#!/usr/bin/env bash
# Run by Maven before compiling: Debian's aapt writes R (for com.evvemex.sdk and each aar's package) and the
# resource table that Robolectric loads; the aars' classes are unpacked onto the classpath.
set -euo pipefail
cd "$(dirname "$0")/target"
rm -rf aar generated-sources/r
mkdir -p aar generated-sources/r classes test-classes/com/android/tools
res=(-S ../src/main/res)
packages=()
for file in aars/*.aar; do
    dir=aar/$(basename "$file" .aar)
    unzip -q -o "$file" -d "$dir"
    case "$file" in
        *monitor*|*espresso*) out=test-classes ;;
        *) out=classes ;;
    esac
    if [ -f "$dir/classes.jar" ]; then
        unzip -q -o "$dir/classes.jar" -d "$out"
    fi
    if [ -d "$dir/res" ]; then
        # aapt 1 reads no <id name="x"/>: the same id as an item
        find "$dir/res" -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
        res+=(-S "$dir/res")
    fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id -M ../src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r -F resources.ap_ \
    --extra-packages "$extra"
cat > test-classes/com/android/tools/test_config.properties <<PROPERTIES
android_resource_apk=$PWD/resources.ap_
android_merged_manifest=$(cd ../src/main && pwd)/AndroidManifest.xml
android_custom_package=com.evvemex.sdk
PROPERTIES
