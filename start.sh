#!/bin/sh
# Starts the stand-in server (stubs/server) and the app in Robolectric from its launcher ActivityFake,
# and prints the screen it reaches.
set -e
command -v aapt >/dev/null && [ -f /usr/share/android-framework-res/framework-res.apk ] && command -v unzip >/dev/null ||
  { apt-get update -qq && apt-get install -y -qq aapt android-framework-res unzip >/dev/null; }
cd "$(dirname "$0")"
mvn -B -ntp -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false 2>&1 | sed -n '/^=== /,/^$/p'
