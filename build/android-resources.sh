#!/usr/bin/env bash
# Unpacks the support libraries' AARs that maven-dependency-plugin copied to target/aar: their
# classes go to target/classes (androidx.test's, which Robolectric needs, to target/test-classes), and Debian's aapt makes R and the resource APK from the app's resources
# and theirs.
set -eu
target=$1
root=$(pwd)
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r"
res=(-S "$root/src/main/res")
packages=()
for aar in "$target"/aar/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    classes=$target/classes
    case $(basename "$dir") in androidx.test.*) classes=$target/test-classes ;; esac
    (cd "$classes" && jar xf "$dir/classes.jar")
    if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then res+=(-S "$dir/res"); fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
    -F "$target/resources.apk" --extra-packages "$extra"
