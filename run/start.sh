#!/bin/sh
# Starts the stand-in game server (stubs/gameserver) and GameMidlet in MicroEmulator's window,
# with run/gameroom.jad, whose GC-Server-URL gives the server's port.
# The display is 176x208, the full-screen canvas size the game and the gameroom draw for.
# Keys: F1/F2 soft keys, arrows, Enter (fire), digits, * and #.
# On a machine without a screen: xvfb-run run/start.sh
set -e
cd "$(dirname "$0")/.."
BUILD=${BUILD_DIR:-target}
mvn -B -q compile dependency:build-classpath -DbuildDir="$BUILD" \
	-Dmdep.includeScope=runtime -Dmdep.outputFile="$BUILD/classpath.txt"
CP="$BUILD/classes:$(cat "$BUILD/classpath.txt")"
PORT=$(sed -n 's#^GC-Server-URL: http://localhost:\([0-9]*\)/.*#\1#p' run/gameroom.jad)
java -cp "$CP" gameserver.GameServer "$PORT" stubs/gameserver/scores.csv &
SERVER=$!
trap 'kill $SERVER' EXIT
java -cp "$CP" org.microemu.app.Main --usesystemclassloader --resizableDevice 176 208 --propertiesjad run/gameroom.jad GameMidlet
