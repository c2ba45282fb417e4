#!/bin/sh
# Android part of the Maven build (called by maven-antrun-plugin in generate-sources):
#   sh android-build.sh <project.basedir> <project.build.directory>
# 1. unpack the AARs that maven-dependency-plugin copied to target/aar-files/{main,test}
# 2. merge every classes.jar (+ libs/*.jar) into target/aar-classes/{main,test}
#    (the pom puts these directories on the kotlinc/javac/surefire classpaths)
# 3. aapt: R.java for the app and every AAR package that has resources + resources.ap_
#    (app res first = highest priority; src/main/assets packaged too when present)
set -eu
BASE=$1
OUT=$2
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

for scope in main test; do
  rm -rf "$OUT/aar/$scope"
  for f in "$OUT/aar-files/$scope"/*.aar; do
    [ -e "$f" ] || continue
    d="$OUT/aar/$scope/$(basename "$f" .aar)"
    mkdir -p "$d"
    unzip -q -o "$f" -d "$d"
    # aapt v10 vs. newer AARs: no short <id name="x"/> form (savedstate, lifecycle), and
    # no format="..." on android: attrs inside <declare-styleable> (constraintlayout)
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i \
        -e 's#<id #<item type="id" #g' -e 's#</id>#</item>#g' \
        -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
        -e 's#<attr name="\(android:[^"]*\)" format="[^"]*"#<attr name="\1"#g' {} +
    fi
  done
done

# Merge every classes.jar (+ libs/*.jar) into ONE directory per scope. NOT into
# target/classes: kotlinc cannot resolve nested library classes (e.g.
# RecyclerView.Adapter) that it finds in its own output directory.
for scope in main test; do
  rm -rf "$OUT/aar-classes/$scope"
  mkdir -p "$OUT/aar-classes/$scope"
  for j in "$OUT"/aar/$scope/*/classes.jar "$OUT"/aar/$scope/*/libs/*.jar; do
    [ -e "$j" ] || continue
    unzip -q -o "$j" -d "$OUT/aar-classes/$scope" -x 'META-INF/MANIFEST.MF'
  done
done

RES_ARGS=""
# the flavour's application id: 26 files use com.dalnobex.derma032019.R
PKGS="com.dalnobex.derma032019"
for d in "$OUT"/aar/main/*; do
  [ -d "$d/res" ] && RES_ARGS="$RES_ARGS -S $d/res"
  # only libraries with resources (non-empty R.txt) reference an R class
  if [ -s "$d/R.txt" ]; then
    PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
  fi
done
PKGS=${PKGS#:}

# aapt v10 fails on forward references (@id/x used before the @+id/x that defines it,
# e.g. material's layouts): declare every @+id of all res dirs up front.
mkdir -p "$OUT/aar/ids/values"
{
  echo '<?xml version="1.0" encoding="utf-8"?><resources>'
  grep -rhoE '@\+id/[A-Za-z0-9_.]+' "$BASE/src/main/res" "$OUT"/aar/main/*/res 2>/dev/null \
    | sed 's#@+id/##' | sort -u | sed 's#.*#<item type="id" name="&"/>#'
  echo '</resources>'
} > "$OUT/aar/ids/values/ids.xml"
RES_ARGS="$RES_ARGS -S $OUT/aar/ids"

ASSETS=""
[ -d "$BASE/src/main/assets" ] && ASSETS="-A $BASE/src/main/assets"

rm -rf "$OUT/generated-sources/r"
mkdir -p "$OUT/generated-sources/r" "$OUT/android"
set -x
aapt package -f --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK" \
  -S "$BASE/src/main/res" $RES_ARGS $ASSETS \
  -m -J "$OUT/generated-sources/r" \
  --extra-packages "$PKGS" \
  -F "$OUT/android/resources.ap_"
