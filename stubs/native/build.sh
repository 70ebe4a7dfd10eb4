#!/usr/bin/env bash
# Builds each stubs/native/<name>.c into <target>/native/lib<name>.so, the plain stand-ins for the
# app's native libraries, so that System.loadLibrary finds them on java.library.path.
set -euo pipefail
out=$(realpath -m "${1:-target}")/native
mkdir -p "$out"
jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
for c in "$(dirname "$0")"/*.c; do
  [ -f "$c" ] || continue
  name=$(basename "$c" .c)
  gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" -o "$out/lib$name.so" "$c"
done
