#!/usr/bin/env bash
# Starts the program on the host here (Robolectric, see 001_com/src/host): the Application,
# then the launcher linking with the given access token, then the main screen, whose texts
# are printed and whose picture is written to start.png in this folder.
set -euo pipefail
cd "$(dirname "$0")/.."
token=${1-start-token}
# Further arguments go to the run as they are (e.g. -Dsip.configuration=..., see README).
[ $# -gt 0 ] && shift
mvn -B -q -ntp install -DskipTests
mvn -B -q -ntp test -pl 001_com -Dtest=StartHost -Dsurefire.failIfNoSpecifiedTests=false \
    -Dstart.token="$token" -Dstart.png="$PWD/start.png" "$@"
