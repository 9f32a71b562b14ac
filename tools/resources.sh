#!/usr/bin/env bash
# Does the Android build's part that Maven lacks: puts the AARs' classes on the classpaths (test-only
# AARs on the test one) and compiles the app's and the AARs' resources in one run of Debian's aapt
# (v1), which generates R for the libraries and the resource apk that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf "$t/aar-x" "$t/generated-sources/r"
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res=()
packages=()
for aar in "$t"/aar/all/*.aar; do
    name=$(basename "$aar" .aar)
    x="$t/aar-x/$name"
    mkdir -p "$x"
    unzip -qo "$aar" -d "$x"
    out="$t/classes"
    [ -e "$t/aar/main/$name.aar" ] || out="$t/test-classes"
    for jar in "$x"/classes.jar "$x"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
    done
    [ "$out" = "$t/classes" ] || continue
    if [ -d "$x/res" ]; then
        # Two aapt2-only forms that aapt v1 refuses.
        find "$x/res" -path '*values*' -name '*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
            -e '/<declare-styleable/,/<\/declare-styleable>/ s#(<attr name="android:[^"]+")[[:space:]]+format="[^"]*"#\1#g' \
            -e '/<declare-styleable/,/<\/declare-styleable>/ s#<attr format="[^"]*"[[:space:]]+(name="android:[^"]+")#<attr \1#g' {} +
        res+=(-S "$x/res")
    fi
    if [ -s "$x/R.txt" ]; then
        packages+=("$(grep -o 'package="[^"]*"' "$x/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res[@]}" -J "$t/generated-sources/r" --extra-packages "$extra" -F "$t/resources.ap_"
# The app's R.java is given, with ids that res/values/public.xml pins.
rm "$t/generated-sources/r/com/valdavio/bhairavarkavasam/R.java"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<CONFIG
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.valdavio.bhairavarkavasam
CONFIG
