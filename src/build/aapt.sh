#!/usr/bin/env bash
# Resource step of the Maven build (exec-maven-plugin, generate-sources), with Debian's aapt 1:
#  - unpacks the AARs that maven-dependency-plugin copied to target/aar-files/{main,test}; their classes.jar
#    (and libs/*.jar) go into target/classes (main) or target/test-classes (test-only, e.g. androidx.test:monitor);
#  - compiles src/main/res + every AAR's res/ into target/aapt/resources.ap_ (read by Robolectric through
#    com/android/tools/test_config.properties) and R.java for the app package and every library package
#    into target/generated-sources/r.
# usage: aapt.sh <basedir> <builddir> <app package> <android-all jar>
set -euo pipefail
export LC_ALL=C
BASE=$1 T=$2 APP_PKG=$3 ANDROID_ALL=$4
FW=/usr/share/android-framework-res/framework-res.apk
W=$T/aapt GEN=$T/generated-sources/r
if ! command -v aapt >/dev/null || [ ! -f "$FW" ]; then
  echo "aapt.sh: needs Debian's aapt and framework-res: apt-get install aapt android-framework-res" >&2; exit 1
fi
if ! ls "$T"/aar-files/main/*.aar >/dev/null 2>&1; then
  echo "aapt.sh: no AARs in $T/aar-files/main: run it through mvn (dependency:copy-dependencies comes first)" >&2; exit 1
fi
rm -rf "$W" "$GEN" "$T/aar"; mkdir -p "$W/res" "$GEN" "$T/classes" "$T/test-classes"

# 1. Unpack the AARs; put their classes on the class path.
for scope in main test; do
  out=$T/classes; [ $scope = test ] && out=$T/test-classes
  for a in "$T/aar-files/$scope"/*.aar; do
    [ -f "$a" ] || continue
    d=$T/aar/$scope/$(basename "$a" .aar)
    mkdir -p "$d"; unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$out"; done
  done
done
rm -rf "$T/aar-files"   # copied afresh by every build, so that an AAR dropped from the pom does not linger

# 2. Copy each AAR's res; collect the library packages for --extra-packages.
SARGS=(-S "$BASE/src/main/res")
PKGS=
for d in "$T"/aar/main/*/; do
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && [ "$p" != "$APP_PKG" ] && PKGS=$PKGS${PKGS:+:}$p
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    n=$(basename "$d"); cp -r "$d/res" "$W/res/$n"; SARGS+=(-S "$W/res/$n")
  fi
done

# 3. What aapt 1 cannot parse in AAR values (all written for aapt2):
#    <id name=x/> (lifecycle 2.6, savedstate 1.2, activity 1.7) -> <item type="id" name=x/>;
#    <attr format=.. name="android:x"/> inside declare-styleable (constraintlayout 2.0.1) -> drop the format;
#    <dimen>30%</dimen> (material >= 1.6) -> fraction item;
#    <macro> (material >= 1.7): inline every @macro/x, drop the definitions.
grep -rhoE '<macro name="[^"]+">[^<]*</macro>' "$W/res" \
  | sed -E 's#<macro name="([^"]+)">([^<]*)</macro>#s|@macro/\1\\b|\2|g#' > "$W/macros.sed" || true
find "$W/res" -path '*/values*/*.xml' -exec sed -i \
  -e 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
  -e 's#<dimen name="\([^"]*\)">\([0-9.]*%\)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' \
  -e '/^\s*<macro name=.*<\/macro>\s*$/d' {} +
if [ -s "$W/macros.sed" ]; then
  grep -rl '@macro/' "$W/res" | xargs -r sed -i -E -f "$W/macros.sed"
fi

# 4. Declare every @+id up front: aapt 1 rejects @id/x in a layout that declares @+id/x further down
#    (material >= 1.4: material_clock_period_toggle.xml, material_timepicker_dialog.xml).
mkdir -p "$W/ids/values"
{ echo '<resources>'
  { grep -rhoE '@\+id/[A-Za-z0-9_.]+' "$BASE/src/main/res" "$W/res" --include='*.xml' || true; } | sort -u \
    | sed 's#@+id/\(.*\)#  <item type="id" name="\1"/>#'
  echo '</resources>'; } > "$W/ids/values/ids.xml"
SARGS+=(-S "$W/ids")

# 5. Framework resources newer than the API 29 framework-res.apk (android:lStar used by androidx.core >= 1.6,
#    @android:color/system_* used by material >= 1.5, ...): an extension of package "android" built with
#    aapt -x that gives them their real ids, read from android.R in the android-all jar.
aapt dump resources "$FW" 2>/dev/null \
  | sed -n 's/^ *spec resource 0x[0-9a-f]* android:\([a-z]*\/[^:]*\):.*/\1/p' | sort -u > "$W/fw29.txt"
SCAN=("$BASE/src/main/res" "$BASE/src/main/AndroidManifest.xml" "$W/res")
{ grep -rhoE '[@?]android:[a-z]+/[A-Za-z0-9_.]+' "${SCAN[@]}" | cut -c10- || true
  grep -rhoP '\?android:[A-Za-z0-9_]+(?![A-Za-z0-9_/])' "${SCAN[@]}" | sed 's#^?android:#attr/#' || true
  grep -rhoE '(\s|^)android:[A-Za-z0-9_]+=|name="android:[A-Za-z0-9_]+"' "${SCAN[@]}" \
    | sed -E 's#.*android:([A-Za-z0-9_]+).*#attr/\1#' || true
} | sort -u | comm -23 - "$W/fw29.txt" > "$W/fw-missing.txt"
mkdir -p "$W/fwext/res/values"
echo '<manifest package="android"/>' > "$W/fwext/AndroidManifest.xml"
for t in $(cut -d/ -f1 "$W/fw-missing.txt" | sort -u); do
  javap -constants -cp "$ANDROID_ALL" "android.R\$$t" 2>/dev/null \
    | sed -n "s#.* int \([A-Za-z0-9_]*\) = \([0-9]*\);#$t/\1 \2#p"
done > "$W/r-android-all.txt"
awk 'NR==FNR { id[$1] = $2; next }
     { split($0, a, "/"); t = a[1]; n = a[2]; k = t "/" n; gsub(/\./, "_", k); if (!(k in id)) next
       if (t == "attr") printf "  <attr name=\"%s\" format=\"%s\"/>\n", n, (n == "lStar" ? "float" : "reference|string|integer|float|boolean|color|dimension|fraction")
       else if (t == "id") printf "  <item type=\"id\" name=\"%s\"/>\n", n
       else if (t == "color") printf "  <color name=\"%s\">#ff000000</color>\n", n
       else if (t == "dimen") printf "  <dimen name=\"%s\">0dp</dimen>\n", n
       else if (t == "style") printf "  <style name=\"%s\"/>\n", n
       else printf "  <item type=\"%s\" name=\"%s\">@null</item>\n", t, n
       printf "  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", t, n, id[k] }
     BEGIN { print "<resources>" } END { print "</resources>" }' \
  "$W/r-android-all.txt" "$W/fw-missing.txt" > "$W/fwext/res/values/public.xml"
aapt package -f -x -M "$W/fwext/AndroidManifest.xml" -S "$W/fwext/res" -F "$W/fwext.apk"

# 6. Compile. The first -S wins, so the app's res override the libraries'.
ASSETS=(); [ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")

aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" -I "$FW" -I "$W/fwext.apk" \
  "${SARGS[@]}" "${ASSETS[@]}" -J "$GEN" -F "$W/resources.ap_" --extra-packages "$PKGS" 2> "$W/aapt.err" \
  || { cat "$W/aapt.err" >&2; exit 1; }

grep -v 'ResourceType W\|Package not found for resource #0101\|^$' "$W/aapt.err" >&2 || true
