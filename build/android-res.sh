#!/usr/bin/env bash
# Does for Maven what the Android build would: puts the classes of the AARs (copied by
# maven-dependency-plugin into target/aar/main and target/aar/all) on the class paths, and links
# the app's resources with theirs into the resource package that Robolectric loads, with the
# libraries' R classes. Usage: android-res.sh <basedir> <android jar to link against>
set -euo pipefail
base=$1 android=$2
t=$base/target
rm -rf "$t/aar-x" "$t/r-gen" && mkdir -p "$t/aar-x" "$t/r-gen" "$t/classes" "$t/test-classes" "$t/assets"
res_args=() packages=()
for aar in "$t"/aar/all/*.aar; do
  name=$(basename "$aar" .aar) x=$t/aar-x/$name
  unzip -qo "$aar" 'classes.jar' 'libs/*' 'res/*' AndroidManifest.xml -d "$x" 2>/dev/null || true
  out=$t/test-classes
  [ -f "$t/aar/main/$name.aar" ] && out=$t/classes
  for jar in "$x"/classes.jar "$x"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
  done
  if [ -d "$x/res" ]; then
    # aapt 1 reads an id only in the form <item type="id" .../>
    { grep -rl '<id ' "$x/res" || true; } | xargs -r sed -i -E 's#<id ([^>]*[^/])/?>#<item type="id" \1/>#g'
    res_args+=(-S "$x/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id --extra-packages "$extra" \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  -I "$android" -F "$t/resources.ap_" -J "$t/r-gen"
# The app's own R class is src/main/java/de/vallatec/bestellung/R.java.
rm "$t/r-gen/de/vallatec/bestellung/R.java"
mkdir -p "$t/test-classes/com/android/tools"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_merged_assets=$t/assets
android_custom_package=de.vallatec.bestellung
PROPS
