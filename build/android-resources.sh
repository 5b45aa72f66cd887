#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, puts their classes on the class paths, and has Debian's aapt
# make R and the resource APK that Robolectric reads. Called by the pom with the target folder.
set -euo pipefail
target=$1
rm -rf "$target/aar"
for kind in main test; do
  classes=$target/classes; [ $kind = test ] && classes=$target/test-classes
  mkdir -p "$classes"
  for f in "$target/aars/$kind"/*.aar; do
    dir=$target/aar/$kind/$(basename "$f" .aar)
    mkdir -p "$dir"
    unzip -qo "$f" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
    done
  done
done
res=(-S src/main/res)
for r in "$target"/aar/main/*/res; do [ -d "$r" ] && res+=(-S "$r"); done
packages=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$target"/aar/main/*/AndroidManifest.xml | sort -u | paste -sd:)
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$packages" \
  -J "$target/generated-sources/r" -F "$target/resources.apk"
config=$target/test-classes/com/android/tools
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPS
android_resource_apk=$target/resources.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=ru.alvovio.android
PROPS
