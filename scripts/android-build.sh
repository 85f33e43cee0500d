#!/usr/bin/env bash
# The Android part of the Maven build (run by exec-maven-plugin at generate-sources):
# the AARs that maven-dependency-plugin unpacked give their classes to the classpath,
# Debian's aapt compiles src/main/res with every AAR's res/ into R.java and a resource APK,
# and Robolectric is told where the manifest, resources and assets are.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$PWD
target=${1:-$base/target}
framework=/usr/share/android-framework-res/framework-res.apk

# AAR classes (maven-dependency-plugin copied the AARs): app AARs into target/classes, test AARs into target/test-classes
unpack_classes() { # $1: folder of the AAR files, $2: where their classes go
  mkdir -p "$2"
  for file in "$1"/*.aar; do
    aar=${file%.aar}/
    rm -rf "$aar" && unzip -qo "$file" -d "$aar"
    for jar in "$aar"classes.jar "$aar"libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -d "$2"; fi
    done
  done
}
unpack_classes "$target/aars" "$target/classes"
if [ -d "$target/test-aars" ]; then unpack_classes "$target/test-aars" "$target/test-classes"; fi

# aapt: the app's res/ over every AAR's res/, R.java for the app and each AAR package
res_args=() packages=()
for aar in "$target"/aars/*/; do
  case $aar in */androidx.*) continue;; esac # AndroidX beside android.support: classes only
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    res_args+=(-S "$aar/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
rm -rf "$target/generated-sources/r"
mkdir -p "$target/generated-sources/r"
assets=() && [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay \
  -J "$target/generated-sources/r" \
  -M src/main/AndroidManifest.xml \
  -S src/main/res "${res_args[@]}" \
  "${assets[@]}" \
  -I "$framework" \
  --extra-packages "$extra" \
  -F "$target/resources.ap_"

# Robolectric finds the app's resources through this file on the test classpath
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=com.belrimex.www
EOF
