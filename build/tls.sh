#!/usr/bin/env bash
# Makes the stand-in server's certificate for the settings host and a trust store holding it.
# Arguments: <output dir> <java home>
set -euo pipefail
dir=$1; keytool=$2/bin/keytool; host=ws.mallapp.example
[ -f "$dir/truststore.p12" ] && exit 0
mkdir -p "$dir"; rm -f "$dir"/*.p12 "$dir"/server.cer
"$keytool" -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=$host" \
  -ext "SAN=dns:$host" -storetype PKCS12 -keystore "$dir/server.p12" -storepass standin -keypass standin >/dev/null 2>&1
"$keytool" -exportcert -alias server -keystore "$dir/server.p12" -storepass standin -file "$dir/server.cer" >/dev/null 2>&1
"$keytool" -importcert -noprompt -alias server -file "$dir/server.cer" -storetype PKCS12 \
  -keystore "$dir/truststore.p12" -storepass standin >/dev/null 2>&1
