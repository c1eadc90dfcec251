#!/usr/bin/env bash
# Android build steps Maven lacks (no Android SDK here): puts the AARs' classes on the class path,
# links app and library resources with Debian's aapt into the R classes and target/resources.ap_,
# compiles the R classes, and tells Robolectric where the resources are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
APP=com.galromex.epioneercrm
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/r-src" && mkdir -p "$T/aar" "$T/r-src" "$T/classes" "$T/test-classes/com/android/tools"

runtime=$( (tr : "\n" < "$T/aar-runtime.txt"; echo) | sort -u)
resdirs=() ; packages=(com.galromex.progressbar)
i=0
while IFS= read -r aar; do
  [ -n "$aar" ] || continue
  i=$((i+1)); d="$T/aar/$i"; mkdir -p "$d"; unzip -qo "$aar" -d "$d"
  if grep -qxF "$aar" <<<"$runtime"; then out="$T/classes"; else out="$T/test-classes"; fi
  for j in "$d/classes.jar" "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$out" -x 'META-INF/*'; done
  [ "$out" = "$T/classes" ] || continue
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # what aapt v1 cannot read in newer library resources
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' \
      -e 's/\(<attr name="android:[A-Za-z]*"\) format="[^"]*"/\1/g' \
      -e 's/<attr format="[^"]*" \(name="android:\)/<attr \1/g' {} +
    find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's/"@id\//"@+id\//g' {} +
    resdirs+=(-S "$d/res")
  fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && packages+=("$p")
done <<<"$( (tr : "\n" < "$T/aar-test.txt"; echo) | sort -u)"

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${resdirs[@]}" \
  -A src/main/assets -I "$FRAMEWORK" -J "$T/r-src" -F "$T/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"
find "$T/r-src" -name R.java > "$T/r-sources.txt"
javac -nowarn -d "$T/classes" @"$T/r-sources.txt"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=$APP
PROPS
