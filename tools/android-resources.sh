#!/bin/bash
# Unpacks the AARs that maven-dependency-plugin copied into target/aar-main and
# target/aar-test, puts their classes on Maven's class paths, and compiles the app's
# resources together with every AAR's res/ using Debian's aapt:
#   target/generated-sources/r/**/R.java  (the app's R and one R per library package)
#   target/app.ap_                        (binary resources + assets + manifest)
#   target/test-classes/com/android/tools/test_config.properties
#                                         (tells Robolectric where those are)
# Run from the project's base directory (exec-maven-plugin does).
set -euo pipefail

FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
T=target
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install android-framework-res" >&2; exit 1; }

rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes" "$T/generated-sources/r"

res_args=()
packages=()

# unpack <aar file> <dir for its classes> <main|test>
unpack() {
  local aar=$1 classes=$2 kind=$3
  local dir="$T/aar/$(basename "$aar" .aar)"
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes"
  done
  # an AAR's resources (skip an empty res/): later -S dirs are overlays, the app's res/ wins
  if [ "$kind" = main ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
  return 0
}

for aar in "$T"/aar-main/*.aar; do unpack "$aar" "$T/classes" main; done
if compgen -G "$T/aar-test/*.aar" >/dev/null; then
  for aar in "$T"/aar-test/*.aar; do unpack "$aar" "$T/test-classes" test; done
fi

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -S src/main/res "${res_args[@]}" -A src/main/assets \
  -I "$FRAMEWORK" \
  -J "$T/generated-sources/r" \
  --extra-packages "$extra" \
  -F "$T/app.ap_"

# Robolectric's build-system API: read from the test class path, absolute paths
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOP
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/app.ap_
android_custom_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -1)
EOP

# consumed: the next build copies them afresh
rm -rf "$T/aar-main" "$T/aar-test"
