#!/usr/bin/env bash
# Called by pom.xml (generate-sources): puts the classes of the AARs that Maven copied into
# target/aars/{main,test} onto the class paths, and builds the resource table with one aapt run
# over the app's res and every library's res. Usage: android-prepare.sh TARGET_DIR FRAMEWORK_RES_APK
set -euo pipefail
t=$1
framework=$2
rm -rf "$t/aar" "$t/generated-sources/aapt"
mkdir -p "$t/aar/main" "$t/aar/test" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/aapt"
for kind in main test; do
  out=$t/classes
  [ $kind = test ] && out=$t/test-classes
  for f in "$t"/aars/$kind/*.aar; do
    d=$t/aar/$kind/$(basename "$f" .aar)
    unzip -q -o "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -q -o "$j" -d "$out" -x 'META-INF/MANIFEST.MF'
    done
  done
done
# Debian's aapt (v1) reads neither <id name="x"/> nor the API 31 attribute android:lStar.
find "$t/aar/main" -path '*/res/values*' -name '*.xml' -exec sed -i \
  -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
  -e '/<attr name="android:lStar"\s*\/>/d' {} +
res=()
for r in "$t"/aar/main/*/res; do res+=(-S "$r"); done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I "$framework" -J "$t/generated-sources/aapt" -F "$t/resources.ap_" \
  --extra-packages androidx.activity:androidx.compose.foundation:androidx.compose.material3:androidx.compose.ui:androidx.compose.ui.graphics:androidx.core:androidx.customview.poolingcontainer:androidx.lifecycle.runtime:androidx.lifecycle.viewmodel:androidx.savedstate:androidx.startup
# The app's own R classes are the committed ones (public.xml keeps their ids).
rm "$t/generated-sources/aapt/de/obvatec/feuerwehr/atemschutz/standalone/R.java"
# Robolectric finds the manifest and the resource table through this file.
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
  "$PWD/src/main/AndroidManifest.xml" "$t/resources.ap_" de.obvatec.feuerwehr.atemschutz.standalone \
  > "$t/test-classes/com/android/tools/test_config.properties"
