#!/bin/sh
# Called by Maven (generate-sources): unzips the support AARs, runs Debian's aapt for R and the
# packaged resources, and tells Robolectric where they are. Argument: the build directory.
set -e
T=$1
V=25.3.1
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
for f in "$T"/aar-files/*.aar; do
	n=$(basename "$f" .aar)
	rm -rf "$T/aar/$n"
	mkdir -p "$T/aar/$n"
	unzip -q -o "$f" -d "$T/aar/$n"
	case $n in
	monitor-*) unzip -q -o "$T/aar/$n/classes.jar" -d "$T/test-classes" ;;
	*) unzip -q -o "$T/aar/$n/classes.jar" -d "$T/classes" ;;
	esac
done
aapt package -f -m --auto-add-overlay --extra-packages android.support.v7.appcompat \
	-M src/main/AndroidManifest.xml -S src/main/res -S "$T/aar/appcompat-v7-$V/res" \
	-A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
	-J "$T/generated-sources/r" -F "$T/resources.ap_"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.tordabex.prefixer\n' \
	"$T/resources.ap_" "$(pwd)/src/main/AndroidManifest.xml" \
	> "$T/test-classes/com/android/tools/test_config.properties"
