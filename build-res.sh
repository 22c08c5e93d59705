#!/usr/bin/env bash
# Usage: build-res.sh BASEDIR TARGETDIR   (run by exec-maven-plugin in generate-sources)
# Unzips the AARs copied by maven-dependency-plugin, puts their classes on the
# class path (target/classes, or target/test-classes for test-scope AARs), compiles
# app + library resources with Debian's aapt into R.java and a resource apk, and
# writes the test_config.properties that Robolectric reads.
set -euo pipefail
base=$1 target=$2
fw=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f "$fw" ]; then
  echo "build-res.sh: run 'apt-get install -y aapt android-framework-res' first" >&2; exit 1
fi
gen=$target/generated-sources/r
rm -rf "$gen" "$target/aar/x"; mkdir -p "$gen" "$target/classes" "$target/test-classes"
res=(-S "$base/src/main/res") pkgs=()
for scope in main test; do
  out=$target/classes; if [ $scope = test ]; then out=$target/test-classes; fi
  for f in "$target/aar/$scope"/*.aar; do
    [ -f "$f" ] || continue
    d=$target/aar/x/$(basename "$f" .aar); mkdir -p "$d"; unzip -q -o "$f" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -q -o "$j" -d "$out"; fi
    done
    if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
      # aapt (v1) lacks aapt2's <id name="x"/> shorthand
      find "$d/res" -path '*/values*/*.xml' -exec sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} +
      res+=(-S "$d/res")
    fi
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)")
  done
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res[@]}" \
  -I "$fw" -J "$gen" -F "$target/resources.ap_" ${extra:+--extra-packages "$extra"}
cfg=$target/test-classes/com/android/tools; mkdir -p "$cfg"
cat > "$cfg/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$base/src/main/AndroidManifest.xml" | head -n1)
PROPS
