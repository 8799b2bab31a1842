#!/bin/bash
# Builds the plug-in with Maven/Tycho against Debian's Eclipse 4.26 and runs its tests inside the workbench.
# usage: ./build.sh [extra Maven arguments, e.g. -Dtest=SomeTest]
set -e
cd "$(dirname "$0")"
ROOT=$PWD TP=$PWD/tp M2=${M2_REPO:-$HOME/.m2/repository}
ARCH=$(uname -m)   # x86_64 or aarch64: the SWT fragment and environment follow the machine

# Tycho 4 needs Maven 3.9: fetched from Maven Central by its coordinates
MVN=$ROOT/.mvn-dist/apache-maven-3.9.9/bin/mvn
[ -x "$MVN" ] || (cd /tmp && mvn -q org.apache.maven.plugins:maven-dependency-plugin:3.6.1:unpack -Dmdep.overWriteReleases=true \
  -Dartifact=org.apache.maven:apache-maven:3.9.9:zip:bin -DoutputDirectory="$ROOT/.mvn-dist")

fetch() { # group:artifact:version dest-dir [name]
  local g=${1%%:*} rest=${1#*:}; local a=${rest%%:*} v=${rest#*:}
  local jar=$M2/${g//.//}/$a/$v/$a-$v.jar
  [ -f "$jar" ] || (cd /tmp && "$MVN" -q org.apache.maven.plugins:maven-dependency-plugin:3.6.1:get -Dartifact="$1" -Dtransitive=false)
  mkdir -p "$2"; cp "$jar" "$2/${3:-$a.jar}"; }

# Libraries the plug-in carries on its Bundle-ClassPath
fetch org.apache.ant:ant:1.10.14 lib
fetch org.apache.ant:ant-launcher:1.10.14 lib
fetch javax.servlet:jsp-api:2.0 lib
fetch javax.servlet:servlet-api:2.4 lib
# XDoclet for the EJB modules' build files (their taskdef loads lib/xdoclet/*.jar; javax.ejb is needed to run it)
for a in xdoclet:xdoclet:1.2.3 xdoclet:xdoclet-ejb-module:1.2.3 xdoclet:xjavadoc:1.1 \
  commons-collections:commons-collections:2.1 commons-logging:commons-logging:1.0.4 javax.ejb:ejb-api:3.0; do
  fetch $a lib/xdoclet; done

# The target servers, unpacked from Maven Central where the shipped definitions (servers/*.server) say they are
home() { sed -n 's/.*id="classPath".*value="\([^"]*\)".*/\1/p' "servers/$1"; }
unpack() { [ -d "$1" ] || (cd /tmp && "$MVN" -q org.apache.maven.plugins:maven-dependency-plugin:3.6.1:unpack -Dmdep.overWriteReleases=true \
  -Dartifact="$2" -DoutputDirectory="$(dirname "$1")"); }
unpack "$(home tomcat9.server)" org.apache.tomcat:tomcat:9.0.98:zip
unpack "$(home tomee8.server)" org.apache.tomee:apache-tomee:8.0.13:zip:webprofile

# Target platform: Debian's third-party jars (symlinks), the Axis folder bundle, the target file for this machine
rm -rf "$TP"; mkdir -p "$TP/debian-tp"
for j in icu4j atinject-jsr330-api geronimo-annotation-1.3-spec jna jna-platform xz xml-commons-external batik-css \
  batik-util batik-i18n batik-gui-util commons-jxpath servlet-api org.apache.felix.scr; do
  ln -s "/usr/share/java/$j.jar" "$TP/debian-tp/$j.jar"; done
# Debian's jdt.debug jar says Bundle-ClassPath: jdimodel.jar but holds its classes at its root: no Java launch works.
# A folder copy with Bundle-ClassPath "." (and a higher micro version, so it is chosen) repairs it.
DBG=$TP/bundles/org.eclipse.jdt.debug; mkdir -p "$DBG"; unzip -q /usr/lib/eclipse/plugins/org.eclipse.jdt.debug_3.20.0.jar -d "$DBG"
sed -i -e 's/^Bundle-ClassPath: .*/Bundle-ClassPath: ./' -e 's/^Bundle-Version: 3.20.0.*/Bundle-Version: 3.20.1/' "$DBG/META-INF/MANIFEST.MF"
AX=$TP/bundles/org.apache.axis
fetch axis:axis:1.4 "$AX" axis.jar
fetch org.apache.axis:axis-jaxrpc:1.4 "$AX" jaxrpc.jar
fetch org.apache.axis:axis-saaj:1.4 "$AX" saaj.jar
fetch axis:axis-wsdl4j:1.5.1 "$AX" wsdl4j.jar
fetch commons-discovery:commons-discovery:0.2 "$AX" commons-discovery.jar
fetch commons-logging:commons-logging:1.0.4 "$AX" commons-logging.jar
zip -qd "$AX/jaxrpc.jar" "javax/xml/namespace/*"   # the JDK's java.xml has QName: a second copy breaks compiling on Java 9+
JARS="axis.jar jaxrpc.jar saaj.jar wsdl4j.jar commons-discovery.jar commons-logging.jar"
PKGS=$(cd "$AX" && for j in $JARS; do unzip -Z1 $j; done | grep '\.class$' | sed 's#/[^/]*$##' | sort -u | tr / . \
  | sed 's/$/;version="1.4.0"/' | paste -sd,)
mkdir -p "$AX/META-INF"
printf 'Manifest-Version: 1.0\nBundle-ManifestVersion: 2\nBundle-SymbolicName: org.apache.axis\nBundle-Version: 1.4.0\nBundle-ClassPath: %s\nExport-Package: %s\nEclipse-BundleShape: dir\n' \
  "$(echo $JARS | tr ' ' ,)" "$PKGS" | while IFS= read -r l; do echo "$l" | fold -w 70 | sed '2,$s/^/ /'; done > "$AX/META-INF/MANIFEST.MF"
sed -e "s#@TP@#$TP#g" -e "s#@ARCH@#$ARCH#g" debian-eclipse.target > "$TP/debian-eclipse.target"

RUN=(); [ -n "$DISPLAY" ] || RUN=(xvfb-run -a -s "-screen 0 1280x900x24")
"${RUN[@]}" "$MVN" -B -Dosgi.arch="$ARCH" -Dosgi.platform=gtk.linux."$ARCH" clean verify "$@"
