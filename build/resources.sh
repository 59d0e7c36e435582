#!/bin/bash
# Compiles src/main/res with Debian's aapt into <build dir>/mycellar.ap_ for Robolectric.
# R.java is committed: each resource that res/ defines is pinned to the id R.java gives it
# (a generated public.xml), and every id of R.java is declared, so the two never drift.
set -euo pipefail
cd "$(dirname "$0")/.."
out=${1:-$PWD/target}
res=src/main/res
gen="$out"/res-gen/values
mkdir -p "$gen" "$out"/test-classes/com/android/tools
awk '/static final class/ { type = $5 }
	match($0, /int [A-Za-z0-9_]+ *= *0x[0-9a-fA-F]+/) { s = substr($0, RSTART + 4, RLENGTH - 4); gsub(/ /, "", s); split(s, a, "="); print type, a[1], a[2] }' \
	src/main/java/com/solritro/android/R.java > "$out"/r-ids.txt
defined() {
	for t in layout menu drawable xml; do
		[ -d "$res/$t" ] && ls "$res/$t" | sed "s/\..*//; s/^/$t /"
	done
	cat "$res"/values/*.xml 2>/dev/null | grep -o '<\(string\|string-array\|array\) name="[^"]*"' \
		| sed 's/<string name="/string /; s/<string-array name="/array /; s/<array name="/array /; s/"$//'
	awk '$1 == "id" { print "id", $2 }' "$out"/r-ids.txt
}
{
	echo '<?xml version="1.0" encoding="utf-8"?>'
	echo '<resources>'
	awk '$1 == "id" { printf "\t<item type=\"id\" name=\"%s\"/>\n", $2 }' "$out"/r-ids.txt
	defined | sort -u | awk 'NR == FNR { want[$1 " " $2] = 1; next }
		($1 " " $2) in want { printf "\t<public type=\"%s\" name=\"%s\" id=\"%s\"/>\n", $1, $2, $3 }' - "$out"/r-ids.txt
	echo '</resources>'
} > "$gen/public.xml"
aapt package -f -M src/main/AndroidManifest.xml -S "$out"/res-gen -S "$res" --auto-add-overlay \
	-I /usr/share/android-framework-res/framework-res.apk -F "$out"/mycellar.ap_
cat > "$out"/test-classes/com/android/tools/test_config.properties <<END
android_resource_apk=$out/mycellar.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.solritro.android
END
