#!/usr/bin/env bash
# Builds the JNI stand-in of the beacon parser library (stubs/native) with the machine's gcc.
# Arguments: <basedir> <target dir> <java home>
set -euo pipefail
base=$1; target=$2; jhome=$3
src="$base/stubs/native/beacon_cube_parser.c"
[ -f "$src" ] || exit 0
mkdir -p "$target/native/include"
gcc -shared -fPIC -O2 -I"$jhome/include" -I"$jhome/include/linux" -I"$target/native/include" \
  -o "$target/native/libBeaconCubeParserV101.so" "$src"
