#!/usr/bin/env bash
# Maven-only Android prep (run by exec-maven-plugin in generate-sources):
#  - puts AAR classes.jar (+ libs/*.jar) on the classpath by unzipping them into target/classes
#    (test-scope AARs, e.g. androidx.test:monitor, into target/test-classes)
#  - runs Debian's aapt over app res + every AAR's res -> R.java (app, extra and library packages) + resources.ap_
#  - writes com/android/tools/test_config.properties so Robolectric (binary resources) uses that apk
# args: <basedir> <builddir> <android-all.jar> <app package> <extra R packages, ':'-separated, may be empty>
set -euo pipefail
BASE=$1 T=$2 ANDROID_ALL=$3 PKG=$4 EXTRA=${5:-}
FW=/usr/share/android-framework-res/framework-res.apk
A=$T/android

# 0. tools (fresh CI machine): Debian aapt, framework-res.apk (API 29), unzip
missing=()
command -v aapt >/dev/null || missing+=(aapt)
[ -f "$FW" ] || missing+=(android-framework-res)
command -v unzip >/dev/null || missing+=(unzip)
if [ ${#missing[@]} -gt 0 ]; then
  echo "android-prep: apt-get install ${missing[*]}"
  apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq "${missing[@]}" >/dev/null
fi

rm -rf "$A/aar" "$A/gen"
mkdir -p "$A/aar" "$A/gen" "$T/classes" "$T/test-classes"

# 1. unpack AARs (Maven order: dependents before their dependencies -> right aapt overlay precedence)
read_list() { [ -s "$1" ] && tr ':' '\n' < "$1" | sed '/^$/d' || true; }
mapfile -t MAIN < <(read_list "$A/aar-main.txt")
mapfile -t ALL < <(read_list "$A/aar-all.txt")
RES=(-S "$BASE/src/main/res")
LIBPKGS=()
i=0
for aar in "${ALL[@]}"; do
  i=$((i+1)); d="$A/aar/$(printf %03d $i)-$(basename "$aar" .aar)"
  unzip -q -o "$aar" -d "$d"
  m=$(sed -n 's/^minCompileSdk=//p' "$d/META-INF/com/android/build/gradle/aar-metadata.properties" 2>/dev/null || true)
  [ "${m:-0}" -le 35 ] || echo "android-prep: WARNING $(basename "$aar") wants compileSdk $m, android-all is 35" >&2
  dest="$T/test-classes"
  if printf '%s\n' "${MAIN[@]}" | grep -xF "$aar" >/dev/null; then dest="$T/classes"; fi
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$dest"
  done
  [ "$dest" = "$T/classes" ] || continue           # test-only AARs: classes only
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt2-era syntax that aapt1 rejects: <id name=".."/> and format="" on android: attrs in styleables
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e '/<attr [^>]*name="android:/ s/ format="[^"]*"//' {} +
    RES+=(-S "$d/res")
  fi
  # library R class only if the library has resources (non-empty R.txt)
  if [ -s "$d/R.txt" ]; then
    p=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -E 's/.*<manifest[^>]*[[:space:]]package="([^"]+)".*/\1/')
    [ "$p" != "$PKG" ] && LIBPKGS+=("$p")
  fi
done

# 2. aapt only knows API-29 framework-res.apk; attrs added later (android:lStar, used by androidx.core>=1.7)
#    are supplied by a tiny extra "android" package with their real ids from android-all's android.R$attr.
if [ ! -f "$A/fw-extra.apk" ]; then
  X=$A/fw-extra; mkdir -p "$X/res/values"
  JAVAP=javap; [ -n "${JAVA_HOME:-}" ] && [ -x "$JAVA_HOME/bin/javap" ] && JAVAP=$JAVA_HOME/bin/javap
  aapt dump resources "$FW" | sed -n 's/.*spec resource 0x[0-9a-f]* android:^\{0,1\}attr[-a-z]*\/\([A-Za-z0-9_]*\):.*/\1/p' | LC_ALL=C sort -u > "$X/known.txt"
  "$JAVAP" -constants -cp "$ANDROID_ALL" 'android.R$attr' \
    | sed -n 's/.* static final int \([A-Za-z0-9_]*\) = \([0-9]*\);/\1 \2/p' | LC_ALL=C sort > "$X/all.txt"
  { echo '<resources>'
    LC_ALL=C join -v1 "$X/all.txt" "$X/known.txt" | while read -r n id; do
      printf '<attr name="%s" format="reference|string|integer|boolean|color|float|dimension|fraction"/><public type="attr" name="%s" id="0x%08x"/>\n' "$n" "$n" "$id"
    done
    echo '</resources>'; } > "$X/res/values/attrs.xml"
  echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$X/AndroidManifest.xml"
  aapt package -f -x -M "$X/AndroidManifest.xml" -S "$X/res" -I "$FW" -F "$A/fw-extra.apk" 2>/dev/null
fi

# 3. aapt: R.java for app + extra + library packages (same ids), and the compiled resource apk
PKGS=$(printf '%s\n' ${EXTRA//:/ } "${LIBPKGS[@]}" | sed '/^$/d' | awk '!s[$0]++' | paste -sd:)
ASSETS=(); [ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")
set +e
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" "${RES[@]}" "${ASSETS[@]}" \
  -I "$FW" -I "$A/fw-extra.apk" \
  ${PKGS:+--extra-packages "$PKGS"} \
  -J "$A/gen" -F "$A/resources.ap_" 2>&1 | grep -v -e 'entry count inconsistent' -e 'is beyond type entryCount'
rc=${PIPESTATUS[0]}; set -e
[ "$rc" = 0 ] || { echo "android-prep: aapt failed ($rc)" >&2; exit "$rc"; }
# aapt1 writes huge javadoc into every R.java (x ~25 packages): strip it, javac/kotlinc get ~6x less to parse
find "$A/gen" -name R.java -print0 | xargs -0 perl -0777 -pi -e 's#/\*\*.*?\*/\s*##gs'

# 4. Robolectric build-system API: tell it where manifest + resource apk are
P=$A/test-config/com/android/tools; mkdir -p "$P"
cat > "$P/test_config.properties" <<EOF
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$A/resources.ap_
android_custom_package=$PKG
EOF
echo "android-prep: ${#ALL[@]} AARs, R packages: $PKG:$PKGS"
