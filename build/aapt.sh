#!/usr/bin/env bash
# Build step (generate-sources): builds the native stand-in (end of file), unpacks the AARs that Maven copied to target/aars, puts the classes of the unpacked AARs in target/classes and
# links src/main/res with the AARs' resources into target/resources.ap_, writing R for the app
# and for every library package into target/generated-sources/r.
set -euo pipefail
framework="$1"
out=target
mkdir -p "$out/classes" "$out/generated-sources/r"
res=(-S src/main/res)
packages=(com.fenvarex.xhw com.dorrobex.sdk.modulexhwcamera com.dorrobex.costom.observer)
for file in "$out"/aars/*.aar; do
  aar="${file%.aar}"
  [ -d "$aar" ] || unzip -qo "$file" -d "$aar"
  # Debian's aapt reads ids only as <item type="id">; newer AARs declare them as <id>.
  [ -f "$aar/res/values/values.xml" ] && sed -i 's/<id name="\([^"]*\)"\/>/<item type="id" name="\1"\/>/' "$aar/res/values/values.xml"
  [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d "$out/classes"
  [ -d "$aar/res" ] && res+=(-S "$aar/res")
  if [ -f "$aar/AndroidManifest.xml" ] && [ -d "$aar/res" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
  fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -A src/main/assets -I "$framework" "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J "$out/generated-sources/r" -F "$out/resources.ap_"
# The vendor's native library libHZCamera cannot be had: this empty one lets HZCameraEnv.setup load
# it, while the Java stand-in stubs/com/hznovi/cpdemo/CommonJNIInterface does its work.
mkdir -p "$out/native"
echo | cc -shared -x c - -o "$out/native/libHZCamera.so"
