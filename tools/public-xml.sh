#!/usr/bin/env bash
# Writes src/main/res/values/public.xml: every resource that src/main/res defines, and every id,
# pinned to its value in the committed R.java, so that aapt's resource table matches the R the
# code compiles against. Run by the build before aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
res=src/main/res
out=$res/values/public.xml
{
  # defined in files: res/<type>[-qualifiers]/<name>.<ext>
  for d in "$res"/*/; do
    t=$(basename "$d"); t=${t%%-*}
    [ "$t" = values ] && continue
    for f in "$d"*; do [ -f "$f" ] && n=$(basename "$f") && echo "$t ${n%%.*}"; done
  done
  # defined in values: <string name=...>, <color ...>, <dimen ...>, <style ...>, <attr ...> ...
  find "$res" -path "*/values*" -name "*.xml" ! -name public.xml -print0 | xargs -0 -r cat |
    grep -oE '<(string|color|dimen|style|attr|bool|integer) name="[^"]+"' |
    sed -E 's/<([a-z]+) name="([^"]+)"/\1 \2/'
} | sort -u > /tmp/defined.$$
awk -v defs=/tmp/defined.$$ '
  BEGIN { while ((getline l < defs) > 0) have[l] = 1
          print "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
          print "<!-- Written by tools/public-xml.sh from R.java: do not edit. -->"
          print "<resources>" }
  /static final class/ { type = $5 }
  /static final int [A-Za-z0-9_]+=0x7f/ {
    split($5, kv, "="); sub(/;.*/, "", kv[2]); name = kv[1]
    if (type == "id") print "    <item type=\"id\" name=\"" name "\"/>"
    if (type == "id" || ((type " " name) in have))
      print "    <public type=\"" type "\" name=\"" name "\" id=\"" kv[2] "\"/>"
  }
  END { print "</resources>" }' src/main/java/com/gjsglk/gogj/R.java > "$out.$$"
rm -f /tmp/defined.$$
cmp -s "$out.$$" "$out" 2>/dev/null && rm "$out.$$" || mv "$out.$$" "$out"
