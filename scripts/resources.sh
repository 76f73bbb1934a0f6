#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes into the class folders, res/ to aapt), then runs Debian's aapt:
# R for the app (the manifest package) and for each AAR package with resources, and the resource apk Robolectric reads.
set -euo pipefail
base=$1 target=$2
aars=$target/aar r=$target/generated-sources/r
mkdir -p "$aars" "$r" "$target/classes" "$target/test-classes"
res=(-S "$base/src/main/res") packages=()
unpack() { # unpack <aar> <classes dir>
  local d=$aars/$(basename "$1" .aar)
  [ -d "$d" ] || unzip -q -o "$1" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*' -d "$2" >/dev/null
  done
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    res+=(-S "$d/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
}
for f in "$target"/aar-files/*.aar; do unpack "$f" "$target/classes"; done
for f in "$target"/test-aar-files/*.aar; do
  [ -f "$target/aar-files/$(basename "$f")" ] || unpack "$f" "$target/test-classes"
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
  ${extra:+--extra-packages "$extra"} -J "$r" -F "$target/resources.ap_"
