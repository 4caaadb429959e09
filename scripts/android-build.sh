#!/usr/bin/env bash
# Run by Maven in generate-sources. Maven puts no AAR on a class path and Android's R class comes
# from aapt, so: unpack each AAR that maven-dependency-plugin copied to target/aar, put its classes
# into target/classes, then let aapt make R (for this library and for each AAR's package) and the
# resource apk that Robolectric loads.
set -euo pipefail
aars=target/aar
work=target/aar-unpacked
classes=target/classes
mkdir -p "$work" "$classes" target/generated-sources/r target/robolectric
res_args=()
packages=()
for aar in "$aars"/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$work/$name"
    rm -rf "$dir" && mkdir -p "$dir"
    (cd "$dir" && jar xf "$OLDPWD/$aar")
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && (cd "$classes" && jar xf "$OLDPWD/$jar")
    done
    rm -rf "$classes/META-INF"
    if [ -d "$dir/res" ]; then
        res_args+=(-S "$dir/res")
    fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -m --auto-add-overlay --non-constant-id \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J target/generated-sources/r -F target/robolectric/resources.ap_
