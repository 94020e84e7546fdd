#!/usr/bin/env bash
# Builds the download engine's JNI libraries (src/main/jni) for this machine into target/native:
# libmdklog.so and libmdkdownloader.so (libcurl does the HTTP), loaded by ZenraliaDownloader through
# java.library.path. The JNI header comes from javac -h (maven-compiler-plugin). Arg 1: the JDK home.
set -euo pipefail
cd "$(dirname "$0")/.."
jdk=${1:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
out=target/native; src=src/main/jni
flags=(-O2 -Wall -fPIC -shared -I"$jdk/include" -I"$jdk/include/linux" -I$out/include)
mkdir -p $out
header=$out/include/com_cyveto_zenralia_ZenraliaDownloader.h
if [ ! -f $out/libmdklog.so ] || [ $src/mdklog.c -nt $out/libmdklog.so ] || [ $src/mdklog.h -nt $out/libmdklog.so ] \
   || [ $header -nt $out/libmdklog.so ]; then
  gcc "${flags[@]}" -o $out/libmdklog.so $src/mdklog.c -lpthread
fi
if [ ! -f $out/libmdkdownloader.so ] || [ $src/mdkdownloader.c -nt $out/libmdkdownloader.so ] \
   || [ $out/libmdklog.so -nt $out/libmdkdownloader.so ]; then
  gcc "${flags[@]}" -o $out/libmdkdownloader.so $src/mdkdownloader.c -L$out -lmdklog -lcurl -lpthread \
    -Wl,-rpath,'$ORIGIN'
fi
