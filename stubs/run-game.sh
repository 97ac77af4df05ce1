#!/usr/bin/env bash
# Starts the game: AppActivity under Robolectric with the engine stand-in's Lua console on stdin/stdout.
# Builds first when needed. Usage: bash stubs/run-game.sh < lines.txt   (or interactively)
set -e
cd "$(dirname "$0")/.."
if [ ! -f target/cp.txt ] || [ -n "$(find src stubs pom.xml -newer target/cp.txt -print -quit)" ]; then
    mvn -B -q -o test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=test </dev/null >&2 \
        || mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=test </dev/null >&2
    touch target/cp.txt # the plugin keeps an unchanged file's time; a second console must not rebuild under the first
fi
exec java -cp "target/test-classes:target/classes:$(cat target/cp.txt):target/monitor/classes.jar" \
    -Drobolectric.usePreinstrumentedJars=false -Djdk.net.hosts.file=stubs/hosts -Djava.library.path=target/native \
    -Drobolectric.logging=stderr \
    org.cocos2dx.lib.GameConsole
