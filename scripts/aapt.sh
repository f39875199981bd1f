#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that copy-dependencies left in target/aar, puts their
# classes where javac (target/classes) or the tests (target/test-aar-classes) see them, and runs Debian's aapt
# once over the app's, the stand-ins' and the AARs' resources to make R and the resource package that
# Robolectric loads (named in target/test-config/com/android/tools/test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/.."
t=$PWD/target
rm -rf "$t/aars" "$t/generated-sources/aapt"
mkdir -p "$t/aars" "$t/classes" "$t/test-aar-classes" "$t/test-config/com/android/tools" "$t/generated-sources/aapt"
res=(-S src/main/res -S stubs/android/res)
pkgs=(com.google.android.gms.location.places)
for a in "$t"/aar/*.aar; do
  n=$(basename "$a" .aar)
  d=$t/aars/$n
  unzip -qo "$a" -d "$d"
  out=$t/classes
  case $n in androidx.test.*) out=$t/test-aar-classes ;; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$out"
  done
  [ "$out" = "$t/classes" ] || continue
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" \
  -J "$t/generated-sources/aapt" -F "$t/resources.ap_"
cat > "$t/test-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.renroto.user
PROPS
