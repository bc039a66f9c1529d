#!/bin/sh
# Starts mydemo.MainFrame with the stand-ins from stubs/: the box stand-in follows the device file
# given as $1, and the phone service stand-in answers on loopback port $PHONE_SERVICE_PORT (18080
# if unset) until the program ends.
set -e
device=$(realpath "$1")
port=${PHONE_SERVICE_PORT:-18080}
cd "$(dirname "$0")"
mvn -q -B package -DskipTests
java stubs/phone-service/PhoneService.java "$port" &
trap "kill $!" EXIT
cd target/run
UBOX_SCRIPT="$device" java -Dfile.encoding=UTF-8 -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$port" \
	-cp ../classes mydemo.MainFrame
