#!/usr/bin/env bash
# Unpacks the AAR libraries, makes R and the resource package with Debian's aapt,
# and writes the file by which Robolectric finds the manifest and the resources.
# Arguments: <basedir> <target dir> <R package>
set -euo pipefail
base=$1; target=$2; pkg=$3
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/aar" "$target/aar-test" "$target/classes" "$target/generated-sources/r"

res_args=(-S "$base/src/main/res")
extra=()
for f in "$target"/aar-files/main/*.aar; do
  name=$(basename "$f" .aar); dir="$target/aar/$name"
  rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$f" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$target/classes"
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes"; done
  has_res=no
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && { res_args+=(-S "$dir/res"); has_res=yes; }
  [ -s "$dir/R.txt" ] && has_res=yes
  if [ $has_res = yes ]; then
    extra+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
for f in "$target"/aar-files/test/*.aar; do
  [ -f "$f" ] || continue
  name=$(basename "$f" .aar); dir="$target/aar-test/$name"
  rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$f" -d "$dir"
done

extra_list=$(IFS=:; echo "${extra[*]}")
# the app runs under its application id as its package name; R stays in $pkg
app_id=$(sed -n 's/.*APPLICATION_ID = "\([^"]*\)".*/\1/p' "$base/src/main/java/${pkg//.//}/BuildConfig.java")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" \
  -I "$framework" --custom-package "$pkg" --extra-packages "$extra_list" --rename-manifest-package "$app_id" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
# the project keeps its own com.cyroren.Manifest
rm -f "$target/generated-sources/r/${pkg//.//}/Manifest.java"

sed "s/package=\"$pkg\"/package=\"$app_id\"/" "$base/src/main/AndroidManifest.xml" > "$target/AndroidManifest.xml"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$target/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=$pkg
PROPS
