#!/bin/sh
# one command from a clean checkout: Debian tools (aapt + API 29 framework-res + unzip), then Maven builds and tests
set -e
command -v aapt >/dev/null && [ -f /usr/share/android-framework-res/framework-res.apk ] && command -v unzip >/dev/null ||
  { apt-get update -qq && apt-get install -y -qq aapt android-framework-res unzip >/dev/null; }
cd "$(dirname "$0")" && exec mvn -B -ntp test "$@"
