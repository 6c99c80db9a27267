#!/bin/bash
# Run by Maven in generate-sources. Unpacks the AARs listed in target/aar-*.txt: their classes go to
# target/classes (test-only ones to target/test-classes), their res/ folders go to aapt beside the
# app's own. aapt writes R for the app and the libraries, and target/resources.ap_ for Robolectric.
set -e
cd target
mkdir -p aar classes test-classes generated-sources/aapt
res=() packages=()
for aar in $(tr ':' ' ' < aar-test.txt); do
    dir=aar/$(basename "$aar" .aar)
    out=test-classes
    grep -q "$aar" aar-main.txt && out=classes
    rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d $out
    done
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    [ -s "$dir/R.txt" ] && packages+=($(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2))
done
packages="${packages[*]}"
aapt package -f -m --auto-add-overlay --no-version-vectors -M ../src/main/AndroidManifest.xml \
    -S ../src/main/res "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk \
    -J generated-sources/aapt --extra-packages "${packages// /:}" -F resources.ap_
