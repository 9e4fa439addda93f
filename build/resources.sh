#!/usr/bin/env bash
# Compiles src/main/res with the AARs' res/ through Debian's aapt, writes the R classes,
# puts the AARs' classes on the class paths and tells Robolectric where the compiled package is.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes $T/generated-sources/r

# AARs: each unpacked once; main classes into target/classes, test ones into target/test-classes
unpack() { # aar file, classes folder
  local dir=$T/aar/$(basename "$1" .aar)
  if [ ! "$dir/.stamp" -nt "$1" ]; then
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$1" -d "$dir"
    [ ! -f "$dir/classes.jar" ] || unzip -qo "$dir/classes.jar" -d "$2"
    touch "$dir/.stamp"
  fi
}
for aar in $T/aar-files/*.aar; do unpack "$aar" $T/classes; done
for aar in $T/aar-test-files/*.aar; do unpack "$aar" $T/test-classes; done

# The app's own packages that import an R of their own (DECISIONS.md)
packages="com.braterix.ad:com.braterix.wifi.sdk.lib:com.braterix.wifi.detect:www.yiba.com.wifisdk"
res=(-S src/main/res)
for aar in $T/aar-files/*.aar; do
  dir=$T/aar/$(basename "$aar" .aar)
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    packages="$packages:$pkg"
  fi
done

rm -rf $T/generated-sources/r && mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I $FRAMEWORK -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$packages"

mkdir -p $T/classes/com/android/tools
assets=src/main/assets
[ -d $assets ] || { assets=$T/assets; mkdir -p $assets; }
cat > $T/classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/$assets
android_custom_package=com.braterix.sharewe.lite.activity
PROPS
