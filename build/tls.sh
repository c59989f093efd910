#!/usr/bin/env bash
# Points the settings host at this machine for the run (a hosts file for jdk.net.hosts.file) and
# makes the stand-in server's certificate for that host and a trust store holding it.
# Arguments: <output dir> <java home> <loopback address>
set -euo pipefail
dir=$1; keytool=$2/bin/keytool; ip=$3; host=ws.mallapp.example
mkdir -p "$dir"
printf '%s %s\n127.0.0.1 localhost\n' "$ip" "$host" > "$dir/hosts"
[ -f "$dir/truststore.p12" ] && exit 0
rm -f "$dir"/*.p12 "$dir"/server.cer
"$keytool" -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=$host" \
  -ext "SAN=dns:$host" -storetype PKCS12 -keystore "$dir/server.p12" -storepass standin -keypass standin >/dev/null 2>&1
"$keytool" -exportcert -alias server -keystore "$dir/server.p12" -storepass standin -file "$dir/server.cer" >/dev/null 2>&1
"$keytool" -importcert -noprompt -alias server -file "$dir/server.cer" -storetype PKCS12 \
  -keystore "$dir/truststore.p12" -storepass standin >/dev/null 2>&1
