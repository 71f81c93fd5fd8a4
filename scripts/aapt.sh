#!/bin/bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aar, gathers their classes in
# target/aar-classes (the compiler's boot class path and the tests' class path), and runs Debian's
# aapt over the app's and the AARs' resources to make R for every package the code imports.
set -e
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/aar-classes $T/generated-sources/r
res=() pkgs=()
for aar in $T/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar/$name
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
        rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $T/aar-classes
        for j in "$dir"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/aar-classes; done
    fi
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res+=(-S "$dir/res")
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && [ -d "$dir/res" ] && pkgs+=("$p")
done
extra=$(IFS=:; echo "${pkgs[*]}"):com.syvilor.library:com.thl.waterframe:com.fh.amap:com.ixlato.camera:com.thl.thl_advertlibrary
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
# aapt refuses non-ASCII asset names (the 站酷 fonts): it skips them, and the JDK's jar adds them
# under UTF-8 names, which Robolectric's asset manager reads.
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk \
    --ignore-assets '!.svn:!.git:!.ds_store:!*.scc:.*:<dir>_*:!CVS:!thumbs.db:!picasa.ini:!*~:!站酷*' \
    -F $T/resources.ap_ -J $T/generated-sources/r --extra-packages "$extra"
(cd src/main && LC_ALL=C.UTF-8 jar uMf ../../$T/resources.ap_ assets/fonts/站酷*)
