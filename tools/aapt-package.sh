#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied into target/aar, puts their classes into
# target/classes, and has Debian's aapt build R (for the app and every AAR package) and the
# resource package that Robolectric loads; the test-only AARs in target/aar-test give their
# classes to target/aar-test-classes, on the tests' class path. Args: project dir, framework-res.apk.
set -euo pipefail
base=$1
framework=$2
target=$base/target
rm -rf "$target/aar-unpacked" "$target/aar-test-classes" "$target/generated-sources/r"
mkdir -p "$target/aar-unpacked" "$target/classes" "$target/generated-sources/r" \
         "$target/test-classes/com/android/tools"

res_args=()
packages=()
for aar in "$target"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$target/aar-unpacked/$name
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -qq -o "$dir/classes.jar" -d "$target/classes"
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

# AARs that only the tests use (androidx.test for Robolectric): classes only.
for aar in "$target"/aar-test/*.aar; do
    [ -e "$aar" ] || continue
    unzip -qq -o -p "$aar" classes.jar > "$target/aar-unpacked/test-classes.jar"
    unzip -qq -o "$target/aar-unpacked/test-classes.jar" -d "$target/aar-test-classes"
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -J "$target/generated-sources/r" \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res_args[@]}" \
    -I "$framework" \
    -F "$target/resources.ap_" \
    --extra-packages "$extra"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.rendanix.dautomallbuycontract
PROPS
