#!/bin/sh
# Starts the console on plain Equinox from the bundles that the build copied into target/plugins.
# The console asks for the agent URL (preference default: the stand-in agent on localhost:9999).
# Exit code 23 is a restart ("Change connection..."): the console is started again.
# Extra JVM options via JAVA_OPTS, extra Eclipse arguments as "$@".
cd "$(dirname "$0")"
P=$PWD/target/plugins
R=$PWD/target/run
mkdir -p "$R/configuration"
{
  printf 'osgi.bundles='
  ls "$P" | grep -v -e '^org\.eclipse\.osgi-' -e '^org\.eclipse\.equinox\.launcher-' | sed \
    -e 's/^org\.apache\.felix\.scr-.*/&@2:start/' \
    -e 's/^org\.eclipse\.core\.runtime-.*/&@start/' \
    -e 's/^/reference:file:/' | paste -sd, -
  echo 'eclipse.application=org.ow2.sirocco.vmm.console.application'
  echo 'eclipse.product=org.ow2.sirocco.vmm.console.product'
} > "$R/configuration/config.ini"
while :; do
  # -clean keeps the extension registry cache here; a stale one stops the start after a rebuild
  rm -rf "$R/configuration/org.eclipse.core.runtime"
  java -Duser.home="$R/home" $JAVA_OPTS -Dosgi.framework="file:$(ls "$P"/org.eclipse.osgi-*.jar)" \
    -jar "$P"/org.eclipse.equinox.launcher-*.jar \
    -configuration "$R/configuration" -data "$R/workspace" -consoleLog -clean -clearPersistedState "$@"
  rc=$?
  [ $rc -eq 23 ] || exit $rc
done
