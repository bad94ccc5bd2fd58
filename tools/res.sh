#!/usr/bin/env bash
# Maven runs this in generate-sources: it compiles the app's and the libraries' resources with
# Debian's aapt (R.java for every package, target/resources.ap_), puts the AARs' classes on the
# class path (target/classes) and tells Robolectric where the app is (test_config.properties).
set -e
cd "$(dirname "$0")/.."
T=$PWD/target
res=(); pkgs=()
for a in "$T"/aars/*.aar; do
  d="$T/aars/$(basename "$a" .aar)/"
  [ -d "$d" ] || unzip -qo "$a" -d "$d"
  for j in "$d"classes.jar "$d"libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$T/classes"
  done
  if [ -d "$d"res ] && [ -n "$(ls -A "$d"res)" ]; then
    # aapt 1 does not read <id name="x"/>
    [ -f "$d"res/values/values.xml ] && sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' "$d"res/values/values.xml
    res+=(-S "${d}res")
    pkgs+=("$(grep -o 'package="[^"]*"' "$d"AndroidManifest.xml | head -1 | cut -d'"' -f2)")
  fi
done
mkdir -p "$T/generated-sources/r" "$T/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" \
  -F "$T/resources.ap_" --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.ixsario.kanghubao
P
