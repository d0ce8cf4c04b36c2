#!/usr/bin/env bash
# Starts Phoenix as a user would, under Robolectric (its host here): the stand-in update server and
# sample site on 127.0.0.1:${PORT:-8765}, the update-server setting pointed at it, the app's own
# Application and MainActivity, and the URL given (default: the sample site's list) opened through
# the address bar. Prints what the screen shows.
set -euo pipefail
cd "$(dirname "$0")/.."
PORT=${PORT:-8765}
URL=${1:-http://127.0.0.1:$PORT/vod/list/all/1}
python3 stubs/server/server.py "$PORT" > /dev/null 2>&1 &
server=$!
trap 'kill $server' EXIT
mvn -B -q test -Dtest=PhoenixStart -Dsurefire.failIfNoSpecifiedTests=false \
    -Dphoenix.server="http://127.0.0.1:$PORT/" -Dphoenix.url="$URL" -DtrimStackTrace=true \
    -Dsurefire.useFile=false | grep -v '^\[' || true
