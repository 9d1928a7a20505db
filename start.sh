#!/bin/sh
# Starts the suite: the server stand-in on a loopback port, then MicroEmulator with the Siemens profile and the
# suite, its http proxy pointed at the stand-in. The stand-in stops when the emulator closes and keeps its
# users beside the phone's record stores. It starts the MIDlet class named (Assets, the default,
# si.galdatia.platform.games.pong.Pong or si.galdatia.platform.games.skier.Ski).
cd "$(dirname "$0")"
PORT=${PORT:-8089}
[ -f target/suite.jar ] || mvn -q package -DskipTests || exit 1
mkdir -p "$HOME/.microemulator"
java -cp "target/classes:target/lib/*" stubs.PortalServer "$PORT" "$HOME/.microemulator/portal-users.properties" &
SERVER=$!
trap 'kill $SERVER 2>/dev/null' EXIT INT TERM
java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$PORT" -cp "target/lib/*:stubs/src/main/resources" \
    org.microemu.app.Main --device siemens/device.xml --appclassloader relaxed \
    --propertiesjad "$PWD/suite/MANIFEST.MF" --appclasspath target/suite.jar "${1:-Assets}"
