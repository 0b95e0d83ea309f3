#!/usr/bin/env bash
# Prepares an Android app for a plain Maven build (no Gradle, no Android SDK):
#  1. unpacks every AAR that Maven resolved (lists written by dependency:build-classpath);
#     classes.jar (+ libs/*.jar) of compile-scope AARs -> target/classes,
#     of test-scope AARs (androidx.test:monitor, ...) -> target/test-classes;
#  2. runs aapt once over the app's res/ and every library's res/:
#     R.java for the app package and for each library package (-> generated sources),
#     and a resource APK (resources.ap_) that Robolectric loads in binary resources mode;
#  3. writes com/android/tools/test_config.properties for Robolectric.
#
# Usage: android-res.sh BASEDIR BUILD_DIR APP_PACKAGE MAIN_AAR_LIST TEST_AAR_LIST FRAMEWORK_RES_APK
set -euo pipefail
trap 'echo "android-res.sh: failed at line $LINENO: $BASH_COMMAND" >&2' ERR

basedir=$1
build=$2
app_package=$3
main_list=$4
test_list=$5
framework_res=$6

manifest=$basedir/src/main/AndroidManifest.xml
app_res=$basedir/src/main/res
app_assets=$basedir/src/main/assets

aar_dir=$build/aar
gen_dir=$build/generated-sources/r
rob_dir=$build/robolectric
cfg_dir=$build/generated-test-resources/android/com/android/tools

command -v aapt >/dev/null || { echo "aapt not found (Debian: apt-get install aapt android-framework-res)" >&2; exit 1; }
[ -f "$framework_res" ] || { echo "missing $framework_res (Debian: apt-get install android-framework-res)" >&2; exit 1; }

rm -rf "$aar_dir" "$gen_dir" "$rob_dir" "$build/generated-test-resources/android"
mkdir -p "$aar_dir" "$gen_dir" "$rob_dir" "$cfg_dir" "$build/classes" "$build/test-classes"

# read a list written by dependency:build-classpath (path-separator separated, may be empty)
# (the file has no trailing newline: add one, or `read` drops the last entry)
read_list() { if [ -s "$1" ]; then { tr ':' '\n' < "$1"; echo; } | sed '/^$/d'; fi; }

# unpack one AAR into $aar_dir/<scope>/<NN>-<name>, and its jars into $2
unpack_aar() { # aar classes_out scope index
  local aar=$1 out=$2 scope=$3 i=$4
  local d
  d=$aar_dir/$scope/$(printf '%02d' "$i")-$(basename "$aar" .aar)
  mkdir -p "$d"
  unzip -q -o "$aar" -d "$d"
  local jar
  for jar in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$out" && unzip -q -o "$jar" -d "$aar_dir/classes-$scope"
  done
  echo "$d"
}

res_args=()
[ -d "$app_res" ] && res_args+=(-S "$app_res")
packages=()
i=0
# Maven's resolution order puts a library before its own dependencies, which is the
# precedence aapt wants: the first -S wins, later -S are overlays (--auto-add-overlay).
while IFS= read -r aar; do
  i=$((i + 1))
  d=$(unpack_aar "$aar" "$build/classes" main "$i")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
  if [ -n "$pkg" ] && [ "$pkg" != "$app_package" ]; then
    packages+=("$pkg")
  fi
done < <(read_list "$main_list")

i=0
while IFS= read -r aar; do
  i=$((i + 1))
  unpack_aar "$aar" "$build/test-classes" test "$i" >/dev/null
done < <(read_list "$test_list")

extra=()
if [ ${#packages[@]} -gt 0 ]; then
  extra=(--extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)")
fi
assets=()
[ -d "$app_assets" ] && assets=(-A "$app_assets")

# One aapt run gives R.java files and the resource APK with the same ids.
aapt package -f -m --auto-add-overlay \
  -M "$manifest" \
  "${res_args[@]}" \
  "${assets[@]}" \
  -I "$framework_res" \
  -J "$gen_dir" \
  "${extra[@]}" \
  -F "$rob_dir/resources.ap_"

# The project keeps its own BuildConfig.java and Manifest.java: drop aapt's Manifest.java
rm -f "$gen_dir/$(echo "$app_package" | tr . /)/Manifest.java"

# what tools/javac-check.sh needs to make R again in a folder of its own
printf '%s\n' "${res_args[@]}" "${extra[@]}" > "$build/aapt-args.txt"

{
  echo "android_merged_manifest=$manifest"
  echo "android_resource_apk=$rob_dir/resources.ap_"
  echo "android_custom_package=$app_package"
  [ -d "$app_assets" ] && echo "android_merged_assets=$app_assets"
  true
} > "$cfg_dir/test_config.properties"

echo "android-res: $(find "$gen_dir" -name R.java | wc -l) R.java files, ${#res_args[@]} -S args, $(du -h "$rob_dir/resources.ap_" | cut -f1) resource apk"
