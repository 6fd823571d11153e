#!/bin/bash
# Run by Maven in generate-sources: puts the classes of the AARs that Maven copied to
# target/dependency on the class path (test and runtime scope into target/test-classes, the rest
# into target/classes), then makes R.java and the resource package with Debian's aapt.
set -e
cd "$(dirname "$0")/.."
res=() packages=()
for aar in target/dependency/*/*.aar; do
    case $(basename "$(dirname "$aar")") in test|runtime) out=target/test-classes ;; *) out=target/classes ;; esac
    dir=target/aar/$(basename "$aar" .aar)
    rm -rf "$dir" && mkdir -p "$dir" "$out" && unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$out"; fi
    done
    if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then res+=(-S "$dir/res"); fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
mkdir -p target/generated-sources/aapt target/android
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" -A src/test/assets \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -J target/generated-sources/aapt -F target/android/resources.ap_
