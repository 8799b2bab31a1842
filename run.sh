#!/bin/bash
# Starts Debian's Eclipse 4.26 IDE workbench with the built plug-in installed (run ./build.sh first).
# usage: ./run.sh [WORKSPACE] [-- more Eclipse arguments]   (default workspace: eclipse-run/ws, kept between runs)
# Without a display it starts Xvfb on :99 (1280x900) and says so; screenshots: DISPLAY=:99 import -window root x.png
set -e
cd "$(dirname "$0")"
P=/usr/lib/eclipse/plugins J=/usr/share/java RUN=$PWD/eclipse-run
WS=$RUN/ws; [ $# -gt 0 ] && [ "$1" != -- ] && { WS=$(readlink -f "$1"); shift; }; [ "$1" = -- ] && shift
JAR=$(ls target/com.brarario.jdt.j2ee-*.jar 2>/dev/null | grep -v -- -test- | head -1)
[ -n "$JAR" ] || { echo "no build: run ./build.sh first" >&2; exit 1; }
rm -rf "$RUN/config" "$RUN/plugins"; mkdir -p "$RUN/config/.settings" "$RUN/wrap" "$RUN/plugins/com.brarario.jdt.j2ee"
unzip -q "$JAR" -d "$RUN/plugins/com.brarario.jdt.j2ee"   # the plug-in is installed as a folder

# Debian ships these jars without (right) OSGi headers: wrap them as folder bundles (name version jars exports)
wrap() { local d="$RUN/wrap/$1"; mkdir -p "$d/META-INF"; local cp=""
  for j in $3; do ln -sf "$J/$j" "$d/$j"; cp="$cp,$j"; done
  printf 'Manifest-Version: 1.0\nBundle-ManifestVersion: 2\nBundle-SymbolicName: %s\nBundle-Version: %s\nBundle-ClassPath: %s\nExport-Package: %s\nDynamicImport-Package: *\n' \
    "$1" "$2" "${cp#,}" "$4" > "$d/META-INF/MANIFEST.MF"; echo "$d"; }
pkgs() { for j in $1; do unzip -Z1 "$J/$j"; done | grep '\.class$' | sed 's#/[^/]*$##' | sort -u | tr / . | sed "s/\$/;version=\"$2\"/" | paste -sd, ; }
BUNDLES=(
  $(wrap org.osgi.service.prefs 1.1.1 osgi.cmpn.jar 'org.osgi.service.prefs;version="1.1.1",org.osgi.service.event;version="1.4.0",org.osgi.service.cm;version="1.6.0",org.osgi.service.metatype;version="1.4.0",org.osgi.util.promise;version="1.1.0",org.osgi.util.function;version="1.1.0"')
  $(wrap org.bouncycastle 1.72.0 "bcprov.jar bcpg.jar" "$(pkgs 'bcprov.jar bcpg.jar' 1.72.0)")
  $(wrap org.eclipse.swt 3.122.0 swt4.jar "$(pkgs swt4.jar 3.122.0)")  # Debian's says 3.114.100, the code is 4.26's
  $J/{icu4j,atinject-jsr330-api,geronimo-annotation-1.3-spec,jna,jna-platform,xz,xml-commons-external}.jar
  $J/{batik-css,batik-util,batik-i18n,batik-gui-util,commons-jxpath,servlet-api,org.apache.felix.scr}.jar
  $(ls $P/*.jar | grep -v -e equinox.launcher_ -e /org.eclipse.osgi_ -e osgi.services_ -e jdt.debug_)
  $PWD/tp/bundles/org.apache.axis $PWD/tp/bundles/org.eclipse.jdt.debug "$RUN/plugins/com.brarario.jdt.j2ee" )
START='org.eclipse.equinox.common_|felix.scr|equinox.event_|org.eclipse.core.runtime_'
for b in "${BUNDLES[@]}"; do
  s=""; [[ $b =~ $START ]] && s="@2:start"; [[ $b =~ core.runtime_ ]] && s="@start"
  echo "reference:file:$b$s"; done | paste -sd, | sed 's/^/osgi.bundles=/' > "$RUN/config/config.ini"
echo 'osgi.bundles.defaultStartLevel=4' >> "$RUN/config/config.ini"
echo 'skipAutoRegistration=true' > "$RUN/config/.settings/org.eclipse.urischeme.prefs"   # no xdg-mime here
# Debian's jdt.launching lacks lib/javaagent-shaded.jar, which debug launches load unless this is off
echo 'org.eclipse.jdt.debug/org.eclipse.jdt.debug.enable_advanced_sourcelookup=false' > "$RUN/config/customization.ini"

if [ -z "$DISPLAY" ]; then
  export DISPLAY=:99; pgrep -f "Xvfb :99" > /dev/null || { Xvfb :99 -screen 0 1280x900x24 -nolisten tcp & sleep 1; }
  echo "no display: running under Xvfb on :99" >&2
fi
exec java -jar $P/org.eclipse.equinox.launcher_*.jar -install /usr/lib/eclipse -configuration "$RUN/config" -data "$WS" \
  -application org.eclipse.ui.ide.workbench -pluginCustomization "$RUN/config/customization.ini" -nosplash -consoleLog "$@"
