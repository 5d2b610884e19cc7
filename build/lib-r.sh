#!/bin/bash
# lib-r.sh APP_R_TXT AARS_DIR OUT_DIR [SKIP_PACKAGES]
# Writes OUT_DIR/<package path>/R.java for every unpacked AAR package, holding only the symbols listed
# in that package's R.txt (all symbols if an AAR has no R.txt), with the final IDs from the app's
# R.txt written by 'aapt package --output-text-symbols'. AARs with an empty R.txt get no R class, nor
# do the packages in SKIP_PACKAGES (colon-separated): their R classes are sources of the project.
set -euo pipefail
app_r=$1; aars=$2; out=$3; skip=":${4:-}:"
# The framework table aapt links against predates android:lStar (0x01010647, API 31), so the pom drops it from
# androidx.core's ColorStateListItem; put it back into that styleable (sorted by id, as aapt writes them), so that
# core's ColorStateListInflaterCompat finds ColorStateListItem_android_lStar and reads it on API 31+.
fixed=$(mktemp); trap 'rm -f "$fixed"' EXIT
awk '
  function hex(s,  i, n) { n = 0; s = tolower(substr(s, 3)); for (i = 1; i <= length(s); i++) n = n * 16 + index("0123456789abcdef", substr(s, i, 1)) - 1; return n }
  /^int\[\] styleable ColorStateListItem / {
    n = split($0, a, /[{},] */); line = "int[] styleable ColorStateListItem { "; p = -1; k = 0
    for (i = 2; i < n; i++) { v = a[i]; gsub(/ /, "", v); if (v == "") continue
      if (p < 0 && hex(v) > 16844359) { p = k; line = line (k ? ", " : "") "0x01010647"; k++ }
      line = line (k ? ", " : "") v; k++ }
    if (p < 0) { p = k; line = line (k ? ", " : "") "0x01010647" }
    print line " }"; print "int styleable ColorStateListItem_android_lStar " p; next }
  /^int styleable ColorStateListItem_/ { if ($4 >= p) $4 = $4 + 1 }
  { print }' "$app_r" > "$fixed"
app_r=$fixed
declare -A lists
for d in "$aars"/*/; do
  pkg=$(grep -oE '\spackage="[^"]+"' "$d/AndroidManifest.xml" | head -1 | sed -E 's/.*"(.*)"/\1/')
  case "$skip" in *":$pkg:"*) continue;; esac
  if [ -f "$d/R.txt" ]; then [ -s "$d/R.txt" ] || continue; lists[$pkg]+=" $d/R.txt"
  else lists[$pkg]+=" $app_r"; fi
done
for pkg in "${!lists[@]}"; do
  dir="$out/${pkg//.//}"; mkdir -p "$dir"
  awk -v pkg="$pkg" '
    FNR==NR { k=$2" "$3; v=$0; sub(/^[^ ]+ [^ ]+ [^ ]+ /,"",v); jt[k]=$1; val[k]=v; next }
    { k=$2" "$3; if ((k in val) && !(k in seen)) { seen[k]=1; types[$2]=1
        body[$2]=body[$2] "    public static " jt[k] " " $3 " = " val[k] ";\n" } }
    END { print "package " pkg ";"; print "public final class R {"
          for (t in types) { print "  public static final class " t " {"; printf "%s", body[t]; print "  }" }
          print "}" }' "$app_r" ${lists[$pkg]} > "$dir/R.java"
done
