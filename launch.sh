#!/bin/bash
# Starts the built bundle (target/, from `mvn package`) in Equinox; needs DISPLAY. Builds nothing.
# Restarts while the program exits with the restart code 23 (BRAMETIXApplication.restart()).
set -euo pipefail; cd "$(dirname "$0")"
export PATH="$PWD/stubs/bin:$PATH"   # stand-ins for Windows host programs (see README)
T=$PWD/target; P=$T/plugins; CFG=$T/configuration; WR=$T/wrapped
wrap() {  # wrap BSN VERSION JAR... -> exploded dir bundle exporting all packages of the jars
  local bsn=$1 ver=$2; shift 2; local d=$WR/${bsn}_$ver; mkdir -p "$d/META-INF"; cp "$@" "$d/"
  local cp pk; cp=$(cd "$d" && ls *.jar | paste -sd, -)
  pk=$(cd "$d" && for j in *.jar; do { unzip -Z1 "$j" '*.class' 2>/dev/null || true; } | sed 's#/[^/]*$##'; done | sort -u | tr / . \
       | sed -E 's/^(org\.w3c\.css\.sac.*)$/\1;version="1.3.0"/; s/^(org\.apache\.commons\.jxpath.*)$/\1;version="1.3.0"/' | paste -sd, -)
  printf 'Manifest-Version: 1.0\nBundle-ManifestVersion: 2\nBundle-SymbolicName: %s\nBundle-Version: %s\nBundle-ClassPath: %s\nExport-Package: %s\nDynamicImport-Package: *\n\n' \
    "$bsn" "$ver" "$cp" "$pk" > "$d/META-INF/MANIFEST.MF"; }
configure() {
  rm -rf "$CFG" "$WR"; mkdir -p "$CFG" "$WR"
  wrap org.apache.batik.css 1.17.0 $P/batik-*.jar $P/xmlgraphics-commons-*.jar $P/xml-apis-ext-*.jar $P/commons-logging-*.jar
  wrap org.apache.commons.jxpath 1.3.0 $P/commons-jxpath-*.jar
  local F=$WR/org.eclipse.collections.api.fix_1.0.0; mkdir -p "$F/META-INF"
  printf 'Manifest-Version: 1.0\nBundle-ManifestVersion: 2\nBundle-SymbolicName: org.eclipse.collections.api.fix\nBundle-Version: 1.0.0\nFragment-Host: org.eclipse.collections.api\nDynamicImport-Package: org.eclipse.collections.impl.*\n\n' > "$F/META-INF/MANIFEST.MF"
  declare -A START=( [org.apache.felix.scr]=2 [org.eclipse.equinox.common]=2 [org.eclipse.equinox.event]=2 [org.eclipse.core.runtime]=4 [org.eclipse.equinox.p2.core]=4 )
  local entries=() j bsn
  for j in $P/*.jar $T/com.brametix.app-*.jar $WR/*; do
    case "$(basename "$j")" in org.eclipse.osgi-[0-9]*|org.eclipse.equinox.launcher-*|commons-jxpath-*) continue;; esac
    if [[ -f $j ]]; then
      bsn=$( { unzip -p "$j" META-INF/MANIFEST.MF 2>/dev/null || true; } | tr -d '\r' | sed -n 's/^Bundle-SymbolicName: *\([^;]*\).*/\1/p')
      [[ -z $bsn ]] && continue
    else bsn=$(basename "$j" | sed -E 's/_[0-9.]+$//'); fi
    if [[ -n "${START[$bsn]:-}" ]]; then entries+=("reference:file:$j@${START[$bsn]}:start"); else entries+=("reference:file:$j"); fi
  done
  printf 'osgi.bundles=%s\nosgi.bundles.defaultStartLevel=4\neclipse.product=com.brametix.app.product\nosgi.clean=true\n' \
    "$(IFS=,; echo "${entries[*]}")" > "$CFG/config.ini"
}
# brametix.ini in the install folder (target/) holds the program arguments, as for the native
# launcher: the "-nl <code>" pair that the language preference rewrites. Lines from -vmargs on are not read.
[[ -f $T/brametix.ini ]] || printf -- '-nl\nko\n' > "$T/brametix.ini"
while true; do
  configure
  mapfile -t INI < <(sed '/^-vmargs$/,$d' "$T/brametix.ini")
  rc=0
  java -Dosgi.framework=file:$(ls $P/org.eclipse.osgi-[0-9]*.jar) -Declipse.e4.inject.javax.warning=false "$@" \
    -jar $P/org.eclipse.equinox.launcher-*.jar -configuration "$CFG" -data "$T/workspace" -consoleLog "${INI[@]}" || rc=$?
  [[ $rc -eq 23 ]] || exit $rc
done
