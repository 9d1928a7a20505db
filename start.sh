#!/bin/sh
# Starts the suite: the server stand-in on a loopback port, then MicroEmulator with the Siemens profile and the
# suite, its http proxy pointed at the stand-in. The stand-in stops when the emulator closes.
# Without an argument the emulator opens its launcher on the suite jar; with a MIDlet class name (Assets,
# si.galdatia.platform.games.pong.Pong, si.galdatia.platform.games.skier.Ski) it starts that game directly.
cd "$(dirname "$0")"
PORT=${PORT:-8089}
[ -f target/suite.jar ] || mvn -q package -DskipTests || exit 1
if [ -n "$1" ]; then
    set -- --propertiesjad "$PWD/suite/MANIFEST.MF" --appclasspath target/suite.jar "$1"
else
    set -- target/suite.jar
fi
java -cp "target/classes:target/lib/*" stubs.PortalServer "$PORT" &
SERVER=$!
trap 'kill $SERVER 2>/dev/null' EXIT INT TERM
java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$PORT" -cp "target/lib/*:stubs/src/main/resources" \
    org.microemu.app.Main --device siemens/device.xml --appclassloader relaxed "$@"
