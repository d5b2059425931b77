#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied into $1/aar-files: their classes (and
# libs/*.jar) go into $1/classes, their res/ is compiled by aapt2 into $1/res-zips/<name>.zip,
# and their manifests' packages are listed in $1/packages.txt for the app's aapt2 link.
set -euo pipefail
target=$1
out=$target/aars
rm -rf "$out" "$target/res-zips"; mkdir -p "$out" "$target/classes" "$target/res-zips"
: > "$target/packages.txt"
for aar in "$target"/aar-files/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$out/$name
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/classes"
  for lib in "$dir"/libs/*.jar; do
    [ -f "$lib" ] && unzip -q -o "$lib" -d "$target/classes"
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    aapt2 compile --dir "$dir/res" -o "$target/res-zips/$name.zip"
  fi
  sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1 >> "$target/packages.txt"
done
