#!/usr/bin/env bash
# Starts the stand-in client (see README.md): compiles the mod and the stand-ins when a source is
# newer than the last build, then runs the launcher with the mod's mixin config, as a ForgeGradle
# dev run gives it. Arguments go to the client: --gameDir DIR (default run).
set -e
here=$(cd "$(dirname "$0")" && pwd)
stamp="$here/target/client.stamp"
if [ ! -f "$stamp" ] || [ -n "$(find "$here/src/main" "$here/stubs" "$here/pom.xml" -newer "$stamp" -print -quit)" ]; then
    log=$(mktemp)
    (cd "$here" && mvn -B -q compile >"$log" 2>&1) || { cat "$log" >&2; rm -f "$log"; exit 1; }
    rm -f "$log"
    touch "$stamp"
fi
exec java -cp "$here/target/classes:$(cat "$here/target/classpath.txt")" standin.launch.Launch \
    --mixin.config recruitsskins.mixins.json "$@"
