#!/usr/bin/env bash
# Run by Maven (generate-sources) with the AARs' paths as its argument.
# Unpacks the classes and resources of every AAR on it, then has Debian's aapt make R for the app
# and for each AAR package, and the resources package that Robolectric loads.
set -euo pipefail
target=target
aar=$target/aar
rm -rf "$target/aar-classes" "$target/generated-sources/r"
mkdir -p "$aar" "$target/aar-classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
res=(-S src/main/res)
packages=()
IFS=: read -ra entries <<< "$1"
for file in "${entries[@]}"; do
  [[ $file == *.aar ]] || continue
  name=$(basename "$file" .aar)
  rm -rf "${aar:?}/$name"
  unzip -q -o "$file" 'classes.jar' 'AndroidManifest.xml' 'res/*' -d "$aar/$name" 2>/dev/null || true
  [[ -f $aar/$name/classes.jar ]] && unzip -q -o "$aar/$name/classes.jar" -d "$target/aar-classes"
  # the old support library, which SlidingUpPanelLayout is built on, brings its classes alone
  if [[ -d $aar/$name/res && $file != */com/android/support/* ]]; then
    # aapt v1 does not read the <id name="..."/> shorthand
    find "$aar/$name/res" -name '*.xml' -path '*values*' -exec sed -i -E 's|<id name="([^"]+)"/>|<item type="id" name="\1"/>|g' {} +
    res+=(-S "$aar/$name/res")
    packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$aar/$name/AndroidManifest.xml" | head -1)")
  fi
done
rm -rf "$target/aar-classes/META-INF"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
here=$(pwd)
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$here/src/main/AndroidManifest.xml
android_resource_apk=$here/$target/resources.ap_
android_custom_package=com.renneza.spywaredetector
PROPS
