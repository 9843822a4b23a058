#!/usr/bin/env bash
# Android's part of the build, run by Maven in generate-sources: unpacks the aars into
# target/classes, generates the AIDL interfaces and R (Debian's aidl and aapt), and writes
# the config through which Robolectric finds the resources and the manifest.
set -euo pipefail
framework=${1:-/usr/share/android-framework-res/framework-res.apk}
base=$(pwd)
target=${2:-$base/target}
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/generated-sources/aidl"

res_args=()
packages=()
for aar in "$target"/aar/*.aar; do
  dir=${aar%.aar}
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
  fi
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qq -o "$jar" -x 'META-INF/*' -d "$target/classes"
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

for aar in "$target"/test-aar/*.aar; do
  dir=${aar%.aar}
  [ -d "$dir" ] || { mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"; }
  mkdir -p "$target/test-aar/monitor" && cp "$dir/classes.jar" "$target/test-aar/monitor/classes.jar"
done

find src/main/aidl -name '*.aidl' ! -path '*/android/os/*' -print0 |
  xargs -0 -r -n1 aidl --lang=java -I src/main/aidl -o "$target/generated-sources/aidl"

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay ${extra:+--extra-packages "$extra"} \
  -J "$target/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I "$framework" -F "$target/resources.ap_"

mkdir -p "$target/classes/com/android/tools"
cat > "$target/classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.bralefen.plugin
PROPS
