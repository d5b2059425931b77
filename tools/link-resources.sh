#!/usr/bin/env bash
# Links the app's resources (src/main/res, src/main/AndroidManifest.xml) with the AARs' compiled
# resources: writes R.java for the app and every library package, the resource apk, and the
# test_config.properties through which Robolectric finds them.
# Arguments: project root, android-libs target folder, this module's target folder.
set -euo pipefail
root=$1; libs=$2; target=$3
framework=/usr/share/android-framework-res/framework-res.apk
gen=$target/generated-sources/r
rm -rf "$gen"; mkdir -p "$gen" "$target/res"
aapt2 compile --dir "$root/src/main/res" -o "$target/res/app.zip"
packages=$(grep -v '^si.welvevio' "$libs/packages.txt" | sort -u | paste -sd: -)
aapt2 link -I "$framework" --manifest "$root/src/main/AndroidManifest.xml" --auto-add-overlay \
  --java "$gen" --extra-packages "$packages" -o "$target/resources.apk" \
  "$libs"/res-zips/*.zip -R "$target/res/app.zip"
mkdir -p "$target/assets" "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.apk
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$target/assets
android_custom_package=si.welvevio.allhours_pro
PROPS
