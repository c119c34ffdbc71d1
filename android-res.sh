#!/bin/sh
# Puts the classes of every AAR that Maven resolved into target/classes, then has aapt link the app's
# resources with theirs: R classes into $1 and the resource apk that Robolectric reads.
set -e
cd "$(dirname "$0")"
aars=target/aars
rm -rf "$aars" "$1" && mkdir -p "$aars" "$1" target/classes
res="-S src/main/res"
packages=""
for aar in $(tr ':' ' ' < target/aar-paths.txt); do
    dir="$aars/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d target/classes
    done
    if [ -d "$dir/res" ]; then
        grep -rl '<id name=' "$dir/res" | xargs -r sed -i 's/<id name=\("[^"]*"\)[^>]*\/>/<item type="id" name=\1\/>/g'
        res="$res -S $dir/res"
    fi
    if [ -s "$dir/R.txt" ]; then
        packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $res \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${packages#:}" \
    -J "$1" -F target/resources.ap_
