#!/usr/bin/env bash
# Unpacks the AAR dependencies onto the class path and compiles the resources with Debian's aapt:
# R for org.telegram.messenger and, with the same ids, ixbezo.cucumbering.view and each AAR's package,
# plus the resource package (.ap_) that Robolectric loads through test_config.properties.
set -e
B=${1:-target}
cd "$(dirname "$0")/.."
FW=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f $FW ]; then
  apt-get update -qq && apt-get install -y -qq aapt android-framework-res >/dev/null
fi
mkdir -p "$B/aar-x" "$B/classes" "$B/generated-sources/r" "$B/test-classes/com/android/tools"
RES=(); PKGS=ixbezo.cucumbering.view
for a in "$B"/aars/*.aar; do
  n=$(basename "$a" .aar); d="$B/aar-x/$n"
  if [ ! -d "$d" ]; then
    unzip -q -o "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -q -o "$j" -d "$B/classes" -x 'META-INF/*' 2>/dev/null || true
    done
    if [ -d "$d/res" ]; then
      # aapt v1 reads neither <id name=".."/> nor format= on android: attrs
      find "$d/res" -path '*/values*' -name '*.xml' -exec perl -pi -e \
        's/<id name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g; s/(<attr name="android:[^"]+")\s+format="[^"]*"/$1/g; s/<attr format="[^"]*"\s+(name="android:)/<attr $1/g' {} +
    fi
  fi
  case "$n" in material-*) continue ;; esac
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES+=(-S "$d/res")
    PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
for a in "$B"/aars-all/*.aar; do   # test-only AARs: classes for the tests alone
  n=$(basename "$a"); [ -f "$B/aars/$n" ] || [ -d "$B/aar-x/test-$n" ] && continue
  unzip -q -o "$a" -d "$B/aar-x/test-$n"
  [ -f "$B/aar-x/test-$n/classes.jar" ] && unzip -q -o "$B/aar-x/test-$n/classes.jar" -d "$B/test-classes" -x 'META-INF/*' 2>/dev/null || true
done
ASSETS=(); [ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" --auto-add-overlay \
  "${ASSETS[@]}" -I $FW --extra-packages "$PKGS" -J "$B/generated-sources/r" -F "$B/app.ap_"
echo "android_resource_apk=$(cd "$B" && pwd)/app.ap_" > "$B/test-classes/com/android/tools/test_config.properties"
