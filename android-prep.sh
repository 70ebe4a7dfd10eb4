#!/usr/bin/env bash
# Unpacks the AARs Maven copied to target/aar, runs Debian's aapt to make R.java and resources.ap_,
# and writes the config Robolectric reads to find the app's merged manifest and resources.
set -euo pipefail
target=$(realpath -m "${1:-target}")
base=$(pwd)
fw=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$fw" ] || {
  echo "android-prep.sh: needs Debian's aapt and android-framework-res (apt-get install aapt android-framework-res)" >&2; exit 1; }
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
res_args=(-S src/main/res); pkgs=()
for scope in compile runtime provided test; do
  [ -d "$target/aar/$scope" ] || continue
  for aar in "$target/aar/$scope"/*.aar; do
    dir=${aar%.aar}
    [ -d "$dir" ] || { mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"; }
    out="$target/classes"; [ "$scope" = test ] && out="$target/test-classes"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$out"; fi
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      res_args+=(-S "$dir/res")
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
  done
done
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" "${assets[@]}" \
  -I "$fw" --extra-packages "$extra" -J "$target/generated-sources/r" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<CFG
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
CFG
