#!/usr/bin/env bash
# Unpacks every AAR that Maven copied to target/aar (classes into target/classes, resources for
# aapt), then links the app's and the libraries' resources with Debian's aapt: final-int R classes
# in target/generated-sources/r and the resource table in target/resources.ap_ for Robolectric.
set -euo pipefail
T=target
mkdir -p "$T/classes" "$T/unpacked" "$T/generated-sources/r"
res_args=(-S src/main/res)
[ -d stubs/res ] && res_args+=(-S stubs/res)
[ -d src/main/assets ] && res_args+=(-A src/main/assets)
packages=(app androidx.transition)
for aar in "$T"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/unpacked/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    # aapt 1 reads no aapt2-style <id name="x"/> in values files.
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' {} + 2>/dev/null || true
  fi
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$T/classes" -x 'META-INF/*'
  done
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && packages+=("$pkg")
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" \
  -F "$T/resources.ap_" --extra-packages "$extra"
