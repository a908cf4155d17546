#!/usr/bin/env bash
# Turns the AARs that Maven copied into target/aars into what javac and Robolectric need:
# their classes in target/classes, R classes from Debian's aapt, and Robolectric's test_config.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$PWD
t=$base/target
rm -rf "$t/aar-res" "$t/generated-sources/r" "$t/android"
mkdir -p "$t/classes" "$t/aar-res" "$t/generated-sources/r" "$t/android/shim/res/values" "$t/test-classes/com/android/tools"

packages=()
res_args=()
for aar in "$t"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$t/aar-unpacked/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
  fi
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] || continue
    unzip -q -o "$jar" -d "$t/classes"
    rm -f "$t/classes/META-INF/MANIFEST.MF" "$t/classes/module-info.class"
  done
  has_res=no
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    cp -r "$dir/res" "$t/aar-res/$name"
    find "$t/aar-res/$name" -name '*.xml' -exec sed -i -E 's|<id name="([^"]*)"[[:space:]]*/>|<item type="id" name="\1"/>|g' {} +
    res_args+=(-S "$t/aar-res/$name")
    has_res=yes
  fi
  if [ $has_res = yes ] || [ -s "$dir/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done

cat > "$t/android/shim/AndroidManifest.xml" <<'XML'
<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>
XML
cat > "$t/android/shim/res/values/attrs.xml" <<'XML'
<resources>
  <attr name="lStar" format="float"/>
  <public type="attr" name="lStar" id="0x0101063e"/>
</resources>
XML
aapt package -x -f -M "$t/android/shim/AndroidManifest.xml" -S "$t/android/shim/res" -F "$t/android/shim.apk"

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml \
  -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -I "$t/android/shim.apk" \
  --extra-packages "$extra" -J "$t/generated-sources/r" -F "$t/android/resources.ap_" \
  2> >(grep -v 'is beyond type entryCount' >&2)

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/android/resources.ap_
android_custom_package=vod.prest42.com
PROPS
