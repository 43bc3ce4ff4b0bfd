#!/bin/sh
# Run by exec-maven-plugin in generate-sources (cwd = project basedir).
# 1) unpack the .aar files that maven-dependency-plugin copied to target/aars/<scope>/
#    and extract each classes.jar: compile scope -> target/classes, other scopes -> target/test-classes.
# 2) aapt: R.java for the app + every library package, and the compiled resource apk.
# 3) com/android/tools/test_config.properties so Robolectric (binary mode) finds them.
set -eu
B=$(pwd); T=$B/target
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/android"
RES="-S $B/src/main/res"; PKGS=""
for aar in "$T"/aars/*/*.aar; do
  scope=$(basename "$(dirname "$aar")"); d=$T/aar/$(basename "$aar" .aar)
  mkdir -p "$d" && (cd "$d" && jar xf "$aar")
  if [ "$scope" = compile ]; then out=$T/classes; else out=$T/test-classes; fi
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then (cd "$out" && jar xf "$j" && rm -f META-INF/MANIFEST.MF); fi
  done
  if [ "$scope" = compile ]; then
    if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then RES="$RES -S $d/res"; fi
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    PKGS="$PKGS${PKGS:+:}$p"
  fi
done
set -x
aapt package -f -m --auto-add-overlay --extra-packages "$PKGS" \
  -M "$B/src/main/AndroidManifest.xml" $RES \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" -F "$T/android/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/android/resources.ap_
android_custom_package=com.renrelio.priyankahotvideos
P
