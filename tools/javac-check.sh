#!/usr/bin/env bash
# Compile-checks the app's Java files in a folder of its own, leaving target/ alone, so that it can
# run beside a Maven build: R is made again from the current res/ by aapt, and javac reads
# src/main/java, stubs/java, R and Glide's generated classes as sources.
# Needs one `mvn generate-sources` (or any later phase) first.
# Usage: tools/javac-check.sh FILE...   errors of those files (and of the sources they pull in)
#        tools/javac-check.sh --all     every file; ends with the count of errors per file
#        tools/javac-check.sh --res     aapt only
set -uo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
t=$root/target
[ -f "$t/aapt-args.txt" ] || { echo "run 'mvn generate-sources' once first" >&2; exit 2; }
tmp=$(mktemp -d); trap 'rm -rf "$tmp"' EXIT
mapfile -t aapt_args < "$t/aapt-args.txt"
mkdir -p "$tmp/gen" "$tmp/out"
# R needs only the package name from the manifest
printf '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="com.elsanor.mobifitnessdemo"/>\n' > "$tmp/AndroidManifest.xml"
cache=/tmp/javac-check-last-good-R
if aapt package -f -m --auto-add-overlay -M "$tmp/AndroidManifest.xml" "${aapt_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$tmp/gen"; then
  rm -rf "$cache.new" && cp -r "$tmp/gen" "$cache.new" && rm -rf "$cache" && mv "$cache.new" "$cache"
else
  [ "${1:-}" = "--res" ] && exit 1
  echo "javac-check: aapt failed (above); using the last R that aapt made" >&2
  [ -d "$cache" ] && cp -r "$cache/." "$tmp/gen/"
fi
[ "${1:-}" = "--res" ] && { echo "aapt: ok"; exit 0; }
cp="$(cat "$t/aar-lists/jars.txt"):$t/aar/classes-main:$t/classes"
src="$root/src/main/java:$root/stubs/java:$tmp/gen:$t/generated-sources/annotations"
if [ "${1:-}" = "--all" ]; then
  find "$root/src/main/java" "$root/stubs/java" -name '*.java' > "$tmp/files"
  javac --release 8 -nowarn -proc:none -encoding UTF-8 -Xmaxerrs 100000 -Xprefer:source -implicit:none \
    -cp "$cp" -sourcepath "$src" -d "$tmp/out" @"$tmp/files" > "$tmp/log" 2>&1
  cat "$tmp/log"
  echo "== errors per file"
  grep -E '^/.*\.java:[0-9]+: error' "$tmp/log" | cut -d: -f1 | sort | uniq -c | sort -rn
  echo "== $(grep -cE '^/.*\.java:[0-9]+: error' "$tmp/log") errors in $(grep -E '^/.*\.java:[0-9]+: error' "$tmp/log" | cut -d: -f1 | sort -u | wc -l) files"
else
  javac --release 8 -nowarn -proc:none -encoding UTF-8 -Xmaxerrs 100000 -Xprefer:source -implicit:none \
    -cp "$cp" -sourcepath "$src" -d "$tmp/out" "$@"
fi
