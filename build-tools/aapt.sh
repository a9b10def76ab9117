#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, generate-sources) after maven-dependency-plugin has copied the
# support library's AARs to target/aars/<scope>/. Unpacks each AAR's classes.jar into
# target/classes (compile scope) or target/test-classes (test scope), then links the app's
# resources with the libraries' through Debian's aapt: R.java for the app and every library
# package, and target/bambooslip.ap_, the resource package Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target
gen=$out/generated-sources/r
mkdir -p "$gen" "$out/classes" "$out/test-classes"
res=()
packages=()
for scope in compile test; do
    dest=$out/classes
    [ "$scope" = test ] && dest=$out/test-classes
    for aar in "$out/aars/$scope"/*.aar; do
        [ -e "$aar" ] || continue
        dir=$out/aar/$(basename "$aar" .aar)
        rm -rf "$dir"
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        if [ -f "$dir/classes.jar" ]; then
            unzip -q -o "$dir/classes.jar" -d "$dest"
        fi
        if [ "$scope" = compile ] && [ -s "$dir/R.txt" ]; then
            if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
                res+=(-S "$dir/res")
            fi
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        fi
    done
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$extra" \
    -J "$gen" \
    -F "$out/bambooslip.ap_"
