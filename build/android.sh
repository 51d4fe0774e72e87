#!/bin/bash
# The Android steps Maven has no plugin for here: unpacks the support library AARs onto the class
# paths, makes R with aapt and the AIDL interfaces with aidl, and points Robolectric at the
# aapt-built resources.
set -e
cd "$(dirname "$0")/.."
T=target
GEN=$T/generated-sources/android
mkdir -p $GEN $T/classes $T/test-classes/com/android/tools

res=""
for scope in compile test; do
    out=$T/classes
    [ $scope = test ] && out=$T/test-classes
    for aar in $T/aar/$scope/*.aar; do
        [ -e "$aar" ] || continue
        dir=${aar%.aar}
        [ -d "$dir" ] || unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            # exit code 11: every entry was already there or excluded
            [ -e "$jar" ] && { unzip -q -n "$jar" -d $out -x 'META-INF/*' || [ $? = 11 ]; }
        done
        [ $scope = compile ] && [ -d "$dir/res" ] && res="$res -S $dir/res"
    done
done

assets=""
[ -d src/main/assets ] && assets="-A src/main/assets"
aapt package -f -m --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
    -M src/main/AndroidManifest.xml -S src/main/res $res $assets \
    --extra-packages com.fanzhou:android.support.v7.appcompat:android.support.v7.recyclerview:android.support.compat:android.support.coordinatorlayout:android.support.mediacompat:com.makeramen.roundedimageview \
    -J $GEN -F $T/resources.ap_

if [ -d src/main/aidl ]; then
    find src/main/aidl -name '*.aidl' -print0 | xargs -0 -r aidl --lang=java -I src/main/aidl -o $GEN
fi

echo "android_resource_apk=$(pwd)/$T/resources.ap_" > $T/test-classes/com/android/tools/test_config.properties
