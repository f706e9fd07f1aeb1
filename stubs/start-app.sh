#!/usr/bin/env bash
# Starts the app: the XMPP server (prosody), then the backend stand-in and SplashActivity in Robolectric
# (com.evvovio.txds.StartApp), which prints each screen and saves target/screens/*.png.
set -euo pipefail
cd "$(dirname "$0")/.."
bash stubs/prosody/start.sh
mvn -q -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
