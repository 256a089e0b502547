#!/bin/sh
# Builds the client, starts the game-server stand-in on 127.0.0.1:7777 and opens the MIDlet in MicroEmulator's window.
set -e
cd "$(dirname "$0")"
mvn -q package -DskipTests
java stubs/GameServer.java 7777 &
trap 'kill $!' EXIT INT TERM
java -cp "target/classes:$HOME/.m2/repository/org/microemu/microemulator/2.0.4/microemulator-2.0.4.jar" \
    org.microemu.app.Main --usesystemclassloader --propertiesjad src/main/jad/LongTinh.jad app.message.GameMidlet
