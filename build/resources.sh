#!/usr/bin/env bash
# Unpacks the AARs, links the resources with Debian's aapt (writes R), and prepares the stand-ins' host settings.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target; res=(-S src/main/res); pkgs=()
mkdir -p $out/classes $out/test-classes $out/generated-sources/r $out/standin
for file in $out/aar/*.aar; do
  aar=${file%.aar}; rm -rf "$aar"; unzip -qo "$file" -d "$aar"
  [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d $out/classes
  for jar in "$aar"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d $out/classes; done
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    res+=(-S "$aar/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
  fi
done
for file in $out/aar-test/*.aar; do
  [ -e "$file" ] && unzip -p "$file" classes.jar > $out/test.jar && unzip -qo $out/test.jar -d $out/test-classes
done
rm -rf $out/classes/META-INF $out/test-classes/META-INF
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors ${extra:+--extra-packages "$extra"} \
  -M src/main/AndroidManifest.xml "${res[@]}" $([ -d src/main/assets ] && echo -A src/main/assets) -I /usr/share/android-framework-res/framework-res.apk \
  -J $out/generated-sources/r -F $out/resources.ap_

# Stand-ins: every host name the code names resolves to the stand-in server's address (JVM hosts file),
# and a certificate for those names, trusted by the test JVM, lets the server answer https.
ip=${STANDIN_IP:-127.0.0.1}
sed "s/^/$ip /" build/hosts.txt > $out/standin/hosts
if [ ! -f $out/standin/server.p12 ] || [ build/hosts.txt -nt $out/standin/server.p12 ]; then
  rm -f $out/standin/server.p12 $out/standin/trust.p12 $out/standin/server.cer
  san=$(sed 's/^/dns:/' build/hosts.txt | paste -sd, -)
  keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=standin \
    -ext "SAN=$san" -keystore $out/standin/server.p12 -storetype PKCS12 -storepass standin -keypass standin >/dev/null 2>&1
  keytool -exportcert -alias standin -keystore $out/standin/server.p12 -storepass standin -file $out/standin/server.cer >/dev/null 2>&1
  keytool -importcert -noprompt -alias standin -file $out/standin/server.cer -keystore $out/standin/trust.p12 \
    -storetype PKCS12 -storepass standin >/dev/null 2>&1
fi
