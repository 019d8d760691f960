#!/usr/bin/env bash
# Build step (generate-sources): unpacks the AARs Maven copied, puts their classes in
# target/classes, makes R for the app, com.lorvera and every library package with Debian's aapt,
# and the resource APK and test_config.properties Robolectric reads. It also writes the hosts file
# and the certificate that point the ad server's names at the stand-in on this machine.
set -euo pipefail
base=$1 target=$2 framework=$3
work=$target/aar-unpacked gen=$target/generated-sources/r
rm -rf "$work" "$gen"
mkdir -p "$work" "$gen" "$target/classes" "$target/test-classes/com/android/tools"

res=(-S "$base/src/main/res") packages=com.lorvera
for aar in "$target"/aar/*.aar; do
    dir=$work/$(basename "$aar" .aar)
    mkdir -p "$dir" && (cd "$dir" && jar xf "$aar")
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && (cd "$target/classes" && jar xf "$jar")
    done
    if [ -d "$dir/res" ]; then
        # aapt v1 does not know the short form <id name="x"/>.
        find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' {} +
        res+=(-S "$dir/res")
    fi
    packages=$packages:$(sed -n -E 's/.*package="([^"]*)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
done

aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res[@]}" \
    -I "$framework" --extra-packages "$packages" -J "$gen" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=wifipassword.manager.app
PROPS

echo "127.0.0.1 localhost adserver.example stats.example" > "$target/hosts"
[ -f "$target/stub-tls.p12" ] || keytool -genkeypair -alias adserver -keyalg RSA -keysize 2048 \
    -validity 3650 -dname CN=adserver.example -ext SAN=dns:adserver.example,dns:stats.example \
    -keystore "$target/stub-tls.p12" -storetype PKCS12 -storepass changeit -keypass changeit 2>/dev/null
