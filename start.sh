#!/usr/bin/env bash
# Starts the back-end stand-in (stubs/BackendStandIn.java), then the app in Robolectric against it,
# and prints which screen shows and what each step answers.
# Usage: ./start.sh [email password [first,last,email,phone]]   (PORT sets the stand-in's port, 8080)
set -eu
cd "$(dirname "$0")"
port=${PORT:-8080}
java stubs/BackendStandIn.java "$port" &
backend=$!
trap 'kill $backend' EXIT
until (exec 3<>"/dev/tcp/localhost/$port") 2>/dev/null; do sleep 0.5; done
mvn -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false \
    -Dcynelix.api.url="http://localhost:$port/" \
    ${1:+-Dlaunch.email="$1"} ${2:+-Dlaunch.password="$2"} ${3:+-Dlaunch.customer="$3"}
