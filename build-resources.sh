#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs that copy-dependencies left in TARGET/aars,
# puts their classes on the class paths (app AARs into TARGET/classes, test-only ones into
# TARGET/test-classes), and makes R for the app and every library package, and TARGET/app.apk,
# with Debian's aapt against Debian's framework-res.apk.
# Usage: build-resources.sh TARGET R_DIRECTORY
set -euo pipefail
target=$1
gen=$2
cd "$(dirname "$0")"

resources=()
packages=()
for kind in app test; do
  classes="$target/classes"
  [ "$kind" = test ] && classes="$target/test-classes"
  mkdir -p "$classes"
  for aar in "$target/aars/$kind"/*/*.aar; do
    [ -e "$aar" ] || continue
    dir=$(dirname "$aar")
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes"
    [ "$kind" = app ] || continue
    if [ -d "$dir/res" ]; then
      # aapt v1 knows no <id name="x"/>, the form that aapt2 takes
      find "$dir/res" -path '*/values*/*.xml' -exec sed -i 's|<id name="\([^"]*\)"[^/]*/>|<item type="id" name="\1"/>|g' {} +
      resources+=(-S "$dir/res")
    fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  done
done

mkdir -p "$gen"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${resources[@]}" \
  --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$gen" -F "$target/app.apk"
