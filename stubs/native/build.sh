#!/bin/bash
# Builds the native stand-ins: every stubs/native/<lib>/*.c into target/native/lib<lib>.so, with
# the JDK's JNI headers and the link flags listed in stubs/native/<lib>/ldflags (if any).
# Usage: bash stubs/native/build.sh [java.home]   (run from the project root; Maven runs it in compile)
set -e
cd "$(dirname "$0")/../.."
jdk=${1:-${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}}
mkdir -p target/native
for dir in stubs/native/*/; do
  lib=$(basename "$dir")
  out=target/native/lib$lib.so
  ls "$dir"*.c >/dev/null 2>&1 || continue
  # up to date when no file of the folder is newer than the library
  [ -f "$out" ] && [ -z "$(find "$dir" -newer "$out")" ] && continue
  flags=$( [ -f "$dir/ldflags" ] && cat "$dir/ldflags" || true )
  gcc -shared -fPIC -O2 -Wall -I"$jdk/include" -I"$jdk/include/linux" "$dir"*.c -o "$out" $flags
done
