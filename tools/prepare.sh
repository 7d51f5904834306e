#!/bin/sh
# Run by Maven (exec-maven-plugin, phase generate-sources) in the project root. Does what Maven can't:
#  1. puts the classes of the AARs (copied to target/aar by maven-dependency-plugin) into target/classes,
#  2. AIDL -> Java (target/generated-sources/aidl),
#  3. aapt -> R.java (target/generated-sources/r) + resource APK target/resources.ap_ (read by Robolectric).
set -eu
FW=/usr/share/android-framework-res/framework-res.apk
missing=""
command -v aapt >/dev/null 2>&1 || missing="$missing aapt"
command -v aidl >/dev/null 2>&1 || missing="$missing aidl"
[ -f "$FW" ] || missing="$missing android-framework-res"
if [ -n "$missing" ]; then
  echo "prepare.sh: apt-get install$missing" >&2
  apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq $missing >/dev/null
fi

T=target
mkdir -p $T/classes $T/test-classes $T/generated-sources/aidl $T/generated-sources/r
unpack() {  # unpack <dir with .aar files> <class output dir>
  for aar in "$1"/*.aar; do
    [ -f "$aar" ] || continue
    d=$T/aar/jars/$(basename "$aar" .aar)
    rm -rf "$d" && mkdir -p "$d"
    unzip -qo "$aar" 'classes.jar' 'libs/*.jar' -d "$d" 2>/dev/null || true   # libs/ is usually absent
    [ -f "$d/classes.jar" ] || { echo "prepare.sh: no classes.jar in $aar" >&2; exit 1; }
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi
    done
  done
}
unpack $T/aar/main $T/classes
unpack $T/aar/test $T/test-classes

find stubs/aidl -name "*.aidl" -exec aidl --lang=java -Istubs/aidl -o$T/generated-sources/aidl {} +

aapt package -f -m -M src/main/AndroidManifest.xml -S src/main/res -I "$FW" \
  -F $T/resources.ap_ -J $T/generated-sources/r

# Self-signed certificate of the device-id API stand-in (stubs/co/qualezo/device_id_api), and a
# trust store with it that the tests' JVM uses.
if [ ! -f $T/device-id-api-trust.p12 ]; then
  rm -f $T/device-id-api.p12 $T/device-id-api.crt
  keytool -genkeypair -alias device-id-api -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
    -ext SAN=dns:localhost -keystore $T/device-id-api.p12 -storetype PKCS12 -storepass changeit -keypass changeit
  keytool -exportcert -rfc -alias device-id-api -keystore $T/device-id-api.p12 -storepass changeit -file $T/device-id-api.crt
  keytool -importcert -noprompt -alias device-id-api -file $T/device-id-api.crt \
    -keystore $T/device-id-api-trust.p12 -storetype PKCS12 -storepass changeit
fi
