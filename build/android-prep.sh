#!/usr/bin/env bash
# Build step run by Maven (antrun, generate-sources): puts the classes of the AndroidX AARs that
# Maven copied into target/aars on the class path (target/classes, test ones in target/test-classes),
# makes R.java for the app and every AAR package with Debian's aapt, packages the resources and the
# manifest for Robolectric.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
X=$T/aar-x
rm -rf "$X" "$T/generated-sources/r"
mkdir -p "$X" "$T/classes" "$T/test-classes" "$T/generated-sources/r"

unpack() { # $1: folder of AARs, $2: classes folder
  for aar in "$1"/*.aar; do
    d=$X/$(basename "$aar" .aar)
    mkdir -p "$d"; unzip -qo "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qqo "$j" -d "$2"; fi
    done
  done
  rm -rf "$2/META-INF/versions" "$2/module-info.class" "$2/META-INF/MANIFEST.MF"
}
unpack "$T/aars/main" "$T/classes"
RES=(); PKGS=()
for d in "$X"/*/; do
  [ -f "$d/AndroidManifest.xml" ] || continue
  PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  if [ -d "$d/res" ]; then
    # aapt v1 knows neither aapt2's <id name="x"/> shorthand nor attributes newer than its framework-res.
    find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -E 's|<id name="([^"]*)"\s*/>|<item name="\1" type="id"/>|g; /android:lStar/d' {} +
    find "$d/res" -name '*.xml' -exec sed -i -E 's/ android:lStar="[^"]*"//g' {} +
    RES+=(-S "$d/res")
  fi
done
aapt package -f -m --auto-add-overlay -S src/main/res "${RES[@]}" -I "$FW" -M src/main/AndroidManifest.xml \
  -J "$T/generated-sources/r" --extra-packages "$(IFS=:; echo "${PKGS[*]}")" -F "$T/resources.ap_"

# Test side: the test AARs' classes, and a manifest that also declares the activity Compose's test rule starts.
unpack "$T/aars/test" "$T/test-classes"
mkdir -p "$T/test-manifest"
sed 's|</application>|<activity android:name="androidx.activity.ComponentActivity" android:exported="true"/></application>|' \
  src/main/AndroidManifest.xml > "$T/test-manifest/AndroidManifest.xml"
aapt package -f --auto-add-overlay -S src/main/res "${RES[@]}" -I "$FW" -M "$T/test-manifest/AndroidManifest.xml" -F "$T/test-resources.ap_"
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_resource_apk=$PWD/$T/test-resources.ap_
android_merged_manifest=$PWD/$T/test-manifest/AndroidManifest.xml
android_custom_package=com.example
P
