#!/usr/bin/env bash
# Android half of the Maven build (run by exec-maven-plugin in generate-sources):
# AAR classes onto Maven's class paths, app + library resources linked by Debian's aapt2 into
# target/resources.ap_ with the app's fixed ids, and R.java for every library package.
set -euo pipefail
cd "$(dirname "$0")"
T=target; A=$T/aapt2; FW=/usr/share/android-framework-res/framework-res.apk
APP=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -1)
rm -rf $A $T/generated-sources/r; mkdir -p $A/flat $T/generated-sources/r $T/classes $T/test-classes
# 1. maven-dependency-plugin copied the AARs to target/aar/{main,test}; unzip each, and its classes.jar
#    (+ libs/*.jar) into target/classes or target/test-classes, which are on Maven's class paths.
for scope in main test; do
  out=$T/classes; [ $scope = test ] && out=$T/test-classes
  for aar in $T/aar/$scope/*.aar; do
    d=$A/aar/$(basename "$aar" .aar); mkdir -p "$d"; unzip -qo "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $out; done
  done
done
# 2. framework-res.apk is API 29. androidx.core's styleable ColorStateListItem names android:lStar (API 31):
#    make it a local attr "android_lStar", so the field R.styleable.ColorStateListItem_android_lStar still exists.
sed -i 's#<attr name="android:lStar"/>#<attr format="float" name="android_lStar"/>#' $A/aar/*/res/values/values.xml
#    Likewise drop manifest attributes newer than API 29 from the copy that is linked (and given to Robolectric).
sed -E 's/\s*android:dataExtractionRules="[^"]*"//' src/main/AndroidManifest.xml > $A/AndroidManifest.xml
# 3. Compile each library's res, then the app's.
pkgs=""; libs=()
for d in $A/aar/*/; do
  n=$(basename "$d"); pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then aapt2 compile --dir "$d/res" -o $A/flat/$n.zip; libs+=(-R $A/flat/$n.zip); fi
done
aapt2 compile --dir src/main/res -o $A/app.zip
link() { aapt2 link -I $FW --manifest $A/AndroidManifest.xml --auto-add-overlay --non-final-ids "${libs[@]}" -R $A/app.zip "$@"; }
# 4. Pass 1 only names every resource; the fixed R.java's fields are mapped onto those names
#    (style field Theme_YunQian -> style/Theme.YunQian) to give aapt2 its --stable-ids.
link -o $A/pass1.ap_ --emit-ids $A/pass1-ids.txt
awk -v P="$APP" 'FNR==NR { split($1, a, ":"); k = a[2]; gsub(/[.:-]/, "_", k); if (a[1] == P) name[k] = a[2]; next }
  /static final class/ { t = $0; sub(/.*class /, "", t); sub(/ .*/, "", t) }
  /static int/ { f = $0; sub(/.*int /, "", f); v = f; sub(/ *=.*/, "", f); sub(/.*= */, "", v); sub(/;.*/, "", v)
    if ((t "/" f) in name) print P ":" name[t "/" f] " = " v; else { print "no resource for R." t "." f > "/dev/stderr"; bad = 1 } }
  END { exit bad }' $A/pass1-ids.txt src/main/java/${APP//.//}/R.java > $A/stable-ids.txt
# 5. Pass 2: the resource APK Robolectric loads, and R.java for every library package (not the app's: it is fixed).
link -o $T/resources.ap_ --stable-ids $A/stable-ids.txt --emit-ids $A/ids.txt --java $A/java --extra-packages "${pkgs#:}"
while read -r l; do grep -qxF "$l" $A/ids.txt || { echo "aapt2 did not keep fixed id: $l" >&2; exit 1; }; done < $A/stable-ids.txt
rm "$A/java/${APP//.//}/R.java"; cp -r $A/java/. $T/generated-sources/r/
rm -rf $A/aar   # unzipped AARs: only needed above
