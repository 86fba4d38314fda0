#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the support-library AARs that
# maven-dependency-plugin copied to target/aars, puts their classes in target/classes,
# runs Debian's aapt to make R for the app and each library package plus the resource APK,
# writes Robolectric's test_config.properties, and makes the market stand-in's key store and
# trust store (a certificate for every host in stubs/market/hosts).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt is missing: apt-get install aapt android-framework-res" >&2; exit 1; }
mkdir -p $T/aar $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
res_args=() packages=()
for a in $T/aars/*.aar; do
  d=$T/aar/$(basename "$a" .aar)
  [ -d "$d" ] || { mkdir -p "$d" && unzip -qo "$a" -d "$d"; }
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes
  [ -d "$d/res" ] && res_args+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
for r in stubs/*/res; do [ -d "$r" ] && res_args+=(-S "$r"); done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -S src/main/res "${res_args[@]}" "${assets[@]}" -I $FRAMEWORK -J $T/generated-sources/r \
  --extra-packages "$extra" -F $T/resources.ap_
base=$(pwd)
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_resources=$base/src/main/res
android_merged_assets=$base/src/main/assets
android_resource_apk=$base/$T/resources.ap_
android_custom_package=com.Cyritix.Area.nzx
PROPS

M=$T/market
if [ ! -f $M/truststore.p12 ] || [ stubs/market/hosts -nt $M/truststore.p12 ]; then
  rm -rf $M && mkdir -p $M
  san=$(awk '{for (i = 2; i <= NF; i++) printf "%sdns:%s", (n++ ? "," : ""), $i}' stubs/market/hosts)
  keytool -genkeypair -alias market -keyalg RSA -keysize 2048 -validity 3650 -dname CN=market \
    -ext "SAN=$san" -keystore $M/keystore.p12 -storetype PKCS12 -storepass changeit -noprompt
  keytool -exportcert -alias market -keystore $M/keystore.p12 -storepass changeit -file $M/market.cer
  keytool -importcert -alias market -file $M/market.cer -keystore $M/truststore.p12 \
    -storetype PKCS12 -storepass changeit -noprompt >/dev/null
fi
