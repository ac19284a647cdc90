#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AAR libraries onto the class path,
# patches their resources for Debian's aapt 1, and compiles the app's resources into R and
# target/resources.ap_ (read by Robolectric).
set -euo pipefail
base="$1"
t="$base/target"
fw=/usr/share/android-framework-res/framework-res.apk
rm -rf "$t/aar" "$t/res-app" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/test-classes" "$t/generated-sources/r"

unpack() { # $1 aar, $2 classes folder
  local d="$t/aar/$(basename "$1" .aar)"
  mkdir -p "$d" && unzip -qo "$1" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$2"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2"; done
  return 0
}
for a in "$t"/aars/*.aar; do unpack "$a" "$t/classes"; done
for a in "$t"/aars-test/*.aar; do
  [ -f "$t/aars/$(basename "$a")" ] || unpack "$a" "$t/test-classes"
done

# aapt 1 reads neither <id name=".."/> in values nor format on android: attributes in styleables,
# and needs forward id references written as @+id.
for d in "$t"/aar/*/res; do
  [ -d "$d" ] || continue
  find "$d" -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
    -e 's#(<attr name="android:[^"]*")\s+format="[^"]*"#\1#g' \
    -e 's#<attr format="[^"]*"\s+(name="android:[^"]*")#<attr \1#g' {} +
  find "$d" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
done

# The app's resources: aapt 1 has no navigation type, so graphs go to xml/.
cp -r "$base/src/main/res" "$t/res-app"
if [ -d "$t/res-app/navigation" ]; then
  mkdir -p "$t/res-app/xml" && mv "$t/res-app/navigation/"* "$t/res-app/xml/" && rmdir "$t/res-app/navigation"
fi
find "$t/res-app" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' -e 's#@navigation/#@xml/#g' {} +

res=(-S "$t/res-app")
pkgs=com.android.wechatclean:com.oblevel.sdk.news
for d in "$t"/aar/*; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then
    p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    pkgs="$pkgs:$p"
  fi
done
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$base/src/main/AndroidManifest.xml" \
  "${res[@]}" "${assets[@]}" -I "$fw" --extra-packages "$pkgs" \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"

# Strip aapt's javadoc (it makes R huge) and keep R.navigation source-compatible.
find "$t/generated-sources/r" -name R.java -exec perl -0pi -e 's#/\*.*?\*/##gs' {} +
for r in $(grep -l 'class xml' $(find "$t/generated-sources/r" -name R.java)); do
  names=$(find "$base/src/main/res/navigation" -name '*.xml' 2>/dev/null | xargs -rn1 basename | sed 's/\.xml$//')
  [ -n "$names" ] || continue
  body=""
  for n in $names; do body="$body public static final int $n = xml.$n;"; done
  perl -0pi -e "s/\}\s*\z/    public static final class navigation {$body }\n}\n/" "$r"
done
