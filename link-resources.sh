#!/usr/bin/env bash
# Links every res dir (each AAR's, Capacitor's, the app's) with aapt2 against Debian's framework-res
# into the resources apk that Robolectric reads, writes R for each library package, and puts each
# AAR's classes.jar into target/classes. Run by Maven (exec-maven-plugin) with Capacitor's src/main.
set -euo pipefail
cap=$1
t=target
rm -rf $t/res-flat && mkdir -p $t/aar $t/res-flat $t/generated-sources/r $t/classes
pkgs=com.getcapacitor.android
overlays=()
for file in $t/aars/*.aar; do
  name=$(basename "$file" .aar)
  aar=$t/aar/$name
  [ -d "$aar" ] || unzip -qo "$file" -d "$aar"
  [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d $t/classes
  pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
  [ -d "$aar/res" ] || continue
  # core declares android:lStar, which API 29's framework-res lacks: a local float attr stands in.
  { grep -rl '<attr name="android:lStar"/>' "$aar/res" | xargs -r sed -i 's|<attr name="android:lStar"/>|<attr name="android_lStar" format="float"/>|'; } || true
  aapt2 compile --dir "$aar/res" -o $t/res-flat/$name.zip
  overlays+=(-R $t/res-flat/$name.zip)
done
aapt2 compile --dir "$cap/res" -o $t/res-flat/capacitor.zip
aapt2 compile --dir src/main/res -o $t/res-flat/app.zip
aapt2 link -I /usr/share/android-framework-res/framework-res.apk --manifest src/main/AndroidManifest.xml \
  --auto-add-overlay "${overlays[@]}" -R $t/res-flat/capacitor.zip -R $t/res-flat/app.zip \
  -A "$cap/assets" --extra-packages "$pkgs" --java $t/generated-sources/r -o $t/resources.ap_
