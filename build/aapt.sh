#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the unpacked AARs' classes on the class path,
# generates R.java (app + each library package) and the resource package that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
target=${1:-target}
aars=$target/aar
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p $target/classes/com/android/tools $target/generated-sources/r
res_args=()
packages=()
for aar in "$aars"/*.aar; do
    unpacked=${aar%.aar}/
    [ -d "$unpacked" ] || unzip -qo "$aar" -d "$unpacked"
    for jar in "$unpacked"classes.jar "$unpacked"libs/*.jar; do
        [ -f "$jar" ] && { unzip -qqo "$jar" -x "META-INF/*" -d $target/classes 2>/dev/null || [ $? -eq 11 ]; }
    done
    if [ -d "$unpacked"res ] && [ -n "$(ls -A "$unpacked"res)" ]; then
        res_args+=(-S "$unpacked"res)
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$unpacked"AndroidManifest.xml | head -1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I "$framework" -J $target/generated-sources/r --extra-packages "$extra" \
    -F $target/resources.ap_
root=$(pwd)
case $target in /*) target_dir=$target ;; *) target_dir=$root/$target ;; esac
cat > $target/classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target_dir/resources.ap_
android_custom_package=com.bellevan.dionline
PROPS
