#!/bin/sh
# Called by Maven (generate-sources): unpacks the AARs that Maven copied to target/aars, makes their
# resources readable by aapt v1 on Debian's API-29 framework-res, then makes the R classes of the
# app and of each library, and target/android/resources.ap_ that Robolectric loads.
set -e
cd target
for a in aars/*/*.aar; do (cd "${a%/*}" && unzip -qo "${a##*/}"); done
rm -rf aars/*/res/*-v3[0-6]
find aars/*/res -path '*/values*' -name '*.xml' | xargs sed -i -E \
  -e 's/<id name="([^"]+)"\s*\/>/<item type="id" name="\1"\/>/g' \
  -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' \
  -e 's/<dimen name="([^"]+)">([^<]*%)<\/dimen>/<item name="\1" type="dimen">\2<\/item>/g'
find aars/*/res -name '*.xml' ! -path '*/values*' | xargs sed -i 's/="@id\//="@+id\//g'
for j in aars/*/classes.jar aars/*/libs/*.jar; do if [ -f "$j" ]; then unzip -qo "$j" -d classes; fi; done
mkdir -p test-classes
for a in test-aars/*.aar; do unzip -p "$a" classes.jar > test-aars/classes.jar && unzip -qo test-aars/classes.jar -d test-classes; done
res=$(for r in aars/*/res; do printf -- '-S %s ' "$r"; done)
packages=$(for d in aars/*/; do [ -s "$d/R.txt" ] && sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml"; done | paste -sd:)
mkdir -p generated-sources/r android
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  -S ../src/main/res $res -A ../src/main/assets --extra-packages "$packages" -J generated-sources/r -F android/resources.ap_
