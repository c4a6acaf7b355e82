#!/bin/bash
# Build-time helper, called by exec-maven-plugin in generate-sources.
# Usage: aapt.sh <target-dir> <AndroidManifest.xml> <res-dirs, colon separated, first wins> [<assets-dir> [<extra R packages, colon separated>]]
# Expects the AARs (copied by maven-dependency-plugin) in <target-dir>/aar/*.aar.
# 1. unpacks every AAR; its classes.jar (and libs/*.jar) go into <target-dir>/classes,
#    which is on both the compile and the test class path;
# 2. patches library values for aapt1 (<id> tag, format on android: attrs, forward @id refs);
# 3. runs Debian's aapt once: R.java for the app + every library package with res + the extra packages,
#    and <target-dir>/resources.ap_ ;
# 4. writes com/android/tools/test_config.properties for Robolectric into test-classes.
set -euo pipefail
T=$(realpath -m "$1"); MANIFEST=$(realpath "$2"); RES=(); RES_ARGS=(); ASSETS=${4:-}; OWN=${5:-}
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null && [ -f "$FRAMEWORK" ] || {
  echo "aapt.sh: needs Debian's aapt and android-framework-res (apt-get install -y aapt android-framework-res unzip)" >&2; exit 1; }
IFS=: read -ra RD <<< "$3"
for r in "${RD[@]}"; do r=$(realpath -m "$r"); if [ -d "$r" ]; then RES+=("$r"); RES_ARGS+=(-S "$r"); fi; done
X=$T/aar-x GEN=$T/generated-sources/r IDS=$T/aapt-ids/res
rm -rf "$X" "$GEN" "$IDS"; mkdir -p "$X" "$GEN" "$IDS/values" "$T/classes" "$T/test-classes/com/android/tools"
S=() P=()
for aar in "$T"/aar/*.aar; do
  [ -e "$aar" ] || continue
  d=$X/$(basename "$aar" .aar); unzip -q -o "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d "$T/classes"; fi
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
    S+=(-S "$d/res")
    P+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)")
  fi
done
# aapt1 rejects forward references to ids (@id/x before @+id/x): declare every @+id up front.
{ echo '<resources>'
  grep -rhoE '@\+id/[A-Za-z0-9_.]+' "${RES[@]}" "$X"/*/res 2>/dev/null | sed 's|@+id/||' | sort -u |
    sed 's|.*|  <item type="id" name="&"/>|'
  echo '</resources>'; } > "$IDS/values/ids.xml"
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -n1)
EXTRA=$(printf '%s\n' "${P[@]}" ${OWN//:/ } | { grep -vx -e "$APP_PKG" -e '' || true; } | sort -u | paste -sd: -)
ASSET_ARGS=(); [ -n "$ASSETS" ] && [ -d "$ASSETS" ] && ASSET_ARGS=(-A "$(realpath "$ASSETS")")
aapt package -f -m --auto-add-overlay -M "$MANIFEST" "${RES_ARGS[@]}" "${S[@]}" -S "$IDS" \
  "${ASSET_ARGS[@]}" -I "$FRAMEWORK" -J "$GEN" ${EXTRA:+--extra-packages "$EXTRA"} -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PKG
PROPS
