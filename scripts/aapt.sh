#!/bin/bash
# Unpacks the AAR libraries (target/aar), puts their classes into target/classes, runs Debian's
# aapt2 over the app's res/ and every AAR's res/ to make R, and tells Robolectric where they are.
# (aapt v1 insists that type 0x01 is attr, so it cannot give the code's anim ids 0x7f0100xx.)
set -e
cd "$(dirname "$0")/.."
T=${1:-$PWD/target}
rm -rf $T/aar-x $T/generated-sources/r $T/flat
mkdir -p $T/aar-x $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/flat
LINK=()
PKGS=()
for a in $T/aar/*.aar; do
  n=$(basename "$a" .aar)
  d=$T/aar-x/$n
  unzip -q -o "$a" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -q -o "$d/classes.jar" -x 'META-INF/*' -d $T/classes >/dev/null 2>&1 || true; fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    aapt2 compile --dir "$d/res" -o $T/flat/$n.zip
    LINK+=(-R $T/flat/$n.zip)
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
aapt2 compile --dir src/main/res -o $T/flat/app.zip
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt2 link --warn-manifest-validation --auto-add-overlay --no-version-vectors \
  -I /usr/share/android-framework-res/framework-res.apk --manifest src/main/AndroidManifest.xml \
  "${LINK[@]}" -R $T/flat/app.zip $( [ -d src/main/assets ] && echo -A src/main/assets ) \
  --java $T/generated-sources/r --extra-packages "$EXTRA" -o $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.welderio.valrato
P
