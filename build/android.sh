#!/usr/bin/env bash
# Android part of the Maven build (run by the pom in generate-sources): unpacks the AARs that
# dependency:copy-dependencies left in target/aar-files, puts their classes into target/classes
# (so they are on the compile and test class path), and has Debian's aapt make R and the resource package that
# Robolectric reads through com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$PWD
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf target/aar
mkdir -p target/aar target/classes target/generated-sources/r target/generated-test-resources/com/android/tools
res=() paquetes=()
for aar in target/aar-files/*.aar; do
  dir=target/aar/$(basename "$aar" .aar)
  mkdir -p "$dir"
  (cd "$dir" && jar xf "$base/$aar")
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && (cd target/classes && jar xf "$base/$jar")
  done
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  paquetes+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
rm -rf target/classes/META-INF
extra=$(IFS=:; echo "${paquetes[*]}")
aapt package -f -m --auto-add-overlay -J target/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" -I "$framework" --extra-packages "$extra" -F target/hsloteriaapp.ap_
cat > target/generated-test-resources/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$base/target/hsloteriaapp.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.fendanex.hsloteriaapp
PROPS
