#!/usr/bin/env bash
# Run by exec-maven-plugin at generate-sources, after maven-dependency-plugin copied every AAR to
# target/aar/main (compile+runtime scope) and target/aar/test (all scopes). It unpacks each AAR's
# classes into target/classes (test-only AARs: target/test-classes), runs aapt v1 over
# src/main/res + every AAR's res (R.java for the app and each AAR package, target/resources.ap_)
# and writes com/android/tools/test_config.properties for Robolectric. The area list of the pickers
# (China's divisions, GB/T 2260 codes) is npm's china-area-data: fetched once into target/npm and
# shipped as the asset china-area-data.json (target/assets), which DataBaseHelper seeds T_Area from.
set -euo pipefail
cd "$(dirname "$0")/.."
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=src/main/AndroidManifest.xml T=target
EXPLODED=$T/aar/exploded IDS=$T/aar/ids/res GEN=$T/generated-sources/r
AREA_PKG=china-area-data@5.0.1 AREA_DATA=$T/npm/node_modules/china-area-data/data.json
if ! command -v "$AAPT" >/dev/null || [ ! -f "$FRAMEWORK_RES" ] || ! command -v unzip >/dev/null; then
  echo "android-resources.sh: needs 'apt-get install -y aapt android-framework-res unzip'" >&2; exit 1
fi
pkg_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -n1; }
app_pkg=$(pkg_of "$MANIFEST")
[ -n "$app_pkg" ] || { echo "android-resources.sh: no package= in $MANIFEST" >&2; exit 1; }
rm -rf "$EXPLODED" "$IDS" "$GEN" "$T/assets"
mkdir -p "$EXPLODED" "$IDS/values" "$GEN" "$T/assets" "$T/classes" "$T/test-classes/com/android/tools"
if [ ! -f "$AREA_DATA" ]; then
  command -v npm >/dev/null || { echo "android-resources.sh: needs npm (Node.js) for $AREA_PKG" >&2; exit 1; }
  npm install --prefix "$T/npm" --no-save --no-audit --no-fund --loglevel=error "$AREA_PKG"
fi
cp "$AREA_DATA" "$T/assets/china-area-data.json"

res_dirs=(); [ -d src/main/res ] && res_dirs+=(src/main/res)     # first -S wins a clash
asset_dirs=("$T/assets"); [ -d src/main/assets ] && asset_dirs+=(src/main/assets)
extra_pkgs=(); n=0
shopt -s nullglob
for aar in "$T"/aar/test/*.aar; do
  n=$((n + 1)); name=$(basename "$aar" .aar); dir=$EXPLODED/$name
  unzip -qo "$aar" -d "$dir"
  dest=$T/test-classes; [ -f "$T/aar/main/$name.aar" ] && dest=$T/classes
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$dest"; done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt2-era values that aapt v1 rejects: <id name=".."/> -> <item type="id" name=".."/>,
    # and <attr format=".." name="android:x"/> in a declare-styleable -> drop the format.
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name=#<item type="id" name=#g' -e 's#</id>#</item>#g' \
      -e '/<attr [^>]*name="android:/ s# format="[^"]*"##' {} +
    res_dirs+=("$dir/res")
  fi
  if [ -d "$dir/assets" ] && [ -n "$(ls -A "$dir/assets")" ]; then asset_dirs+=("$dir/assets"); fi
  if [ -s "$dir/R.txt" ]; then                  # its classes read its own R class
    pkg=$(pkg_of "$dir/AndroidManifest.xml")
    if [ -n "$pkg" ] && [ "$pkg" != "$app_pkg" ]; then extra_pkgs+=("$pkg"); fi
  fi
done

# aapt v1 rejects @id/x before the @+id/x that creates it: declare every @+id up front.
{ echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
  if [ ${#res_dirs[@]} -gt 0 ]; then
    grep -rhoE '@\+id/[A-Za-z0-9_]+' "${res_dirs[@]}" | sed 's#@+id/##' | sort -u \
      | sed 's#.*#  <item type="id" name="&"/>#'
  fi
  echo '</resources>'; } > "$IDS/values/aapt1_ids.xml"
res_dirs+=("$IDS")

args=(package -f -m --auto-add-overlay -M "$MANIFEST" -I "$FRAMEWORK_RES" -J "$GEN" -F "$T/resources.ap_")
for d in "${res_dirs[@]}"; do args+=(-S "$d"); done
for d in ${asset_dirs[@]+"${asset_dirs[@]}"}; do args+=(-A "$d"); done
if [ ${#extra_pkgs[@]} -gt 0 ]; then
  args+=(--extra-packages "$(printf '%s\n' "${extra_pkgs[@]}" | sort -u | paste -sd: -)")
fi
"$AAPT" "${args[@]}"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/$MANIFEST
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=$app_pkg
EOF
echo "android-resources.sh: $n AARs, R for $app_pkg + ${#extra_pkgs[@]} library packages"
