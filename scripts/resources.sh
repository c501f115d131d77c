#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs Maven copied, puts each unpacked AAR's classes into
# target/classes, links the app's and the AARs' resources with Debian's aapt into R classes and
# target/resources.ap_, writes BuildConfig and Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
root=$(pwd)
target=${1:-$root/target}
aars=$target/aars
gen=$target/generated-sources/r
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$gen/com/axprint/app"

res_args=(-S src/main/res)
packages=()
for file in "$aars"/*.aar; do
  aar=${file%.aar}
  if [ ! -d "$aar" ] || [ "$file" -nt "$aar" ]; then
    rm -rf "$aar" && unzip -qo "$file" -d "$aar"
  fi
  [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d "$target/classes"
  for jar in "$aar"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes"
  done
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
  # The support libraries are here only for the classes Glide's overloads name.
  case "$pkg" in android.support.*|android.arch.*) continue ;; esac
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    # framework-res is API 29: it has no android:lStar (androidx.core 1.9.0 declares it).
    sed -i '/<attr name="android:lStar"\/>/d' "$aar/res/values/values.xml" 2>/dev/null || true
    res_args+=(-S "$aar/res")
    packages+=("$pkg")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")

aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${res_args[@]}" \
  $([ -d src/main/assets ] && echo -A src/main/assets) \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" -J "$gen" -F "$target/resources.ap_"

cat > "$gen/com/axprint/app/BuildConfig.java" <<JAVA
package com.axprint.app;

public final class BuildConfig {
    public static final boolean DEBUG = true;
    public static final String APPLICATION_ID = "com.axprint.app";
    public static final int VERSION_CODE = 436;
    public static final String VERSION_NAME = "4.3.6";
}
JAVA

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$root/src/main/assets
android_custom_package=com.axprint.app
PROPS
