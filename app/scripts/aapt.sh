#!/usr/bin/env bash
# Compile Android resources with Debian's aapt (v1) for Robolectric's binary resource mode.
#   aapt.sh <src/main dir> <output dir> <framework-res.apk> <aars dir>...
# Output: <out>/resources.ap_ (resource table + compiled manifest/res + assets),
#         <out>/r/**/R.java for the app package and for every AAR package (--extra-packages),
#         <out>/AndroidManifest.xml (copy of the app manifest that Robolectric reads).
set -euo pipefail
MAIN=$1; OUT=$2; FRAMEWORK=$3; shift 3
[ -f "$FRAMEWORK" ] || { echo "aapt.sh: $FRAMEWORK missing: apt-get install aapt android-framework-res" >&2; exit 1; }
command -v aapt >/dev/null || { echo "aapt.sh: aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }

# Skip when no input changed, so R.java keeps its timestamps and kotlinc/javac can stay incremental.
stamp=$( { echo "$FRAMEWORK"; cat "$0"; { find "$MAIN/AndroidManifest.xml" "$MAIN/res" "$MAIN/assets" "$@" -type f -printf '%p %s %T@\n' 2>/dev/null || true; } | sort; } | sha1sum)
if [ -f "$OUT/.stamp" ] && [ "$(cat "$OUT/.stamp")" = "$stamp" ] && [ -f "$OUT/resources.ap_" ]; then
  echo "aapt.sh: up to date"; exit 0
fi
rm -rf "$OUT"; mkdir -p "$OUT/lib-res" "$OUT/r"
app_pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MAIN/AndroidManifest.xml" | head -1)
res_args=(-S "$MAIN/res")          # first -S wins over later ones (the app overrides libraries)
pkgs=()
for root in "$@"; do
  [ -d "$root" ] || continue
  for aar in "$root"/*/; do
    aar=${aar%/}; name=$(basename "$aar")
    if [ -f "$aar/AndroidManifest.xml" ]; then
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
      [ -n "$pkg" ] && pkgs+=("$pkg")
    fi
    if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
      cp -r "$aar/res" "$OUT/lib-res/$name"
      res_args+=(-S "$OUT/lib-res/$name")
    fi
  done
done

# aapt v1 from Android 10 (API 29) with framework-res.apk of API 29 does not know attributes added later.
# Drop the few lines that mention them from the copied library resources.
NEW_ATTRS='android:(lStar)'
grep -rlE "$NEW_ATTRS" "$OUT/lib-res" | while read -r f; do
  echo "aapt.sh: filtering $NEW_ATTRS from ${f#$OUT/lib-res/}"
  sed -i -E "/$NEW_ATTRS/d" "$f"
done

# aapt v1 rejects the aapt2-era <id name="x"/> tag ("Found tag id where item is expected"): use <item type="id">.
grep -rlE '<id name=' "$OUT/lib-res" | while read -r f; do
  echo "aapt.sh: rewriting <id> tags in ${f#$OUT/lib-res/}"
  sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' "$f"
done

extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -vx "$app_pkg" | paste -sd: -)
assets=()
[ -d "$MAIN/assets" ] && assets=(-A "$MAIN/assets")
aapt package -f -m --auto-add-overlay \
  -M "$MAIN/AndroidManifest.xml" "${res_args[@]}" "${assets[@]}" \
  -I "$FRAMEWORK" \
  -F "$OUT/resources.ap_" -J "$OUT/r" \
  --extra-packages "$extra"
# The filtered <attr name="android:lStar"/> leaves androidx.core's ColorStateListInflaterCompat without the field
# R.styleable.ColorStateListItem_android_lStar (NoSuchFieldError on API 31+). Alias it to the library's own lStar attr.
find "$OUT/r" -name R.java -exec sed -i -E \
  's#^([[:space:]]*)public static final int ColorStateListItem_lStar = ([0-9]+);#&\n\1public static final int ColorStateListItem_android_lStar = \2;#' {} +
cp "$MAIN/AndroidManifest.xml" "$OUT/AndroidManifest.xml"
echo "$stamp" > "$OUT/.stamp"
echo "aapt.sh: $OUT/resources.ap_ ($(( ${#res_args[@]} / 2 )) res dirs), R for $app_pkg + $(echo "$extra" | tr ':' '\n' | wc -l) library packages"
