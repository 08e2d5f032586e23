#!/usr/bin/env bash
# Build step (run by the pom in generate-sources): unpacks the AARs that Maven copied,
# puts their classes on the class path and makes R with Debian's aapt.
# Usage: android-prepare.sh <build dir>
set -euo pipefail
cd "$(dirname "$0")"
base=$(pwd)
out=$1

# 解开每个 AAR；编译期的 classes.jar 与 libs/*.jar 解入 classes，测试期的解入 test-aar-classes
unpack() { # <aar folder> <class folder>
    mkdir -p "$2"
    for aar in "$out/aars/$1"/*.aar; do
        [ -e "$aar" ] || continue
        dir="$out/aar/$(basename "$aar" .aar)"
        [ -d "$dir" ] && continue
        mkdir -p "$dir"
        (cd "$dir" && jar xf "$aar")
        for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -e "$j" ] && (cd "$2" && jar xf "$j")
        done
        rm -rf "$2/META-INF"
    done
}
unpack compile "$out/classes"
unpack test "$out/test-aar-classes"

# R：本应用的资源叠加各 AAR 的资源，每个带 res/values 的 AAR 各得一个 R
res=(-S "$base/src/main/res")
packages=()
for dir in "$out"/aar/*/; do
    case "$(basename "$dir")" in androidx.test.*) continue;; esac
    if ls -d "$dir"res/values* >/dev/null 2>&1; then
        res+=(-S "${dir}res")
        packages+=("$(grep -o 'package="[^"]*"' "${dir}AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done
mkdir -p "$out/generated-sources/r"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$out/generated-sources/r" -F "$out/resources.ap_"

# Robolectric 由此找到清单与资源
mkdir -p "$out/test-config/com/android/tools"
cat > "$out/test-config/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
EOF
