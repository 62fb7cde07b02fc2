#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): unpacks the AARs that maven-dependency-plugin copied
# to target/aars, puts their classes.jar on the class path (target/classes), makes R for the app and
# its plug-in with Debian's aapt, and writes the file by which Robolectric finds the app's resources.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$(pwd)
t=$base/target
mkdir -p "$t/aar" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res_args=()
packages=com.tallatra.rwj.npi
declare -A res_seen
# androidx's AARs (Firebase's) last: where androidx.core repeats a class of the support library (a few
# android.support.v4 ones), the support library's is the one kept (-n), as the app's code expects
for aar in $(ls "$t"/aars/*.aar 2>/dev/null | grep -v '/androidx\.'; ls "$t"/aars/androidx.*.aar 2>/dev/null); do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dir=$t/aar/$name
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
  fi
  # the classes each time (-n keeps what is there), so an emptied target/classes gets them back
  if [ -f "$dir/classes.jar" ]; then
    case "$name" in
      androidx.test.*) unzip -qn "$dir/classes.jar" -d "$t/test-classes" ;;
      *) unzip -qn "$dir/classes.jar" -d "$t/classes" ;;
    esac
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # resources that an AAR before it already brought (androidx.core's are support-compat's) once only:
    # aapt rejects an enum attribute defined twice; the package still gets its R
    sum=$(cd "$dir/res" && find . -type f | sort | xargs md5sum | md5sum)
    [ -n "${res_seen[$sum]:-}" ] || res_args+=(-S "$dir/res")
    res_seen[$sum]=1
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages="$packages:$pkg"
  fi
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$t/generated-sources/r" --extra-packages "$packages" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=com.lormeno.mobileapp
PROPS
