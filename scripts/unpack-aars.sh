#!/usr/bin/env bash
# Puts the AARs that Maven copied into target/aar on the class path: unpacks their classes into
# target/classes, then makes their R classes and the app's resource APK in one aapt run.
# Usage: unpack-aars.sh TARGET_DIR APP_MANIFEST FRAMEWORK_RES_APK
set -euo pipefail
target=$1 manifest=$2 framework=$3
work=$target/aar-unpacked gen=$target/generated-sources/aapt
rm -rf "$work" "$gen"
mkdir -p "$work" "$gen" "$target/classes"
res_args=() packages=()
for aar in "$target"/aar/*.aar; do
  dir=$work/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes"
  done
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  if [ -d "$dir/res" ]; then
    # aapt 1 reads no <id name="x"/> in values files.
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    res_args+=(-S "$dir/res")
  fi
done
aapt package -f -m --non-constant-id --auto-add-overlay -I "$framework" -M "$manifest" \
  "${res_args[@]}" -J "$gen" -F "$target/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"
# The app's own R.java is committed; only the libraries' R classes are compiled.
app_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -n 1)
rm -f "$gen/${app_package//.//}/R.java"
javac -nowarn -d "$target/classes" $(find "$gen" -name R.java)
