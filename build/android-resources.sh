#!/usr/bin/env bash
# Prepares the Android side of the Maven build: the sources to compile, the AARs' classes on the
# class path, R classes and the compiled resource package (Debian's aapt) that Robolectric reads.
set -euo pipefail
top=$(cd "$(dirname "$0")/.." && pwd)
target="$top/target"
framework=/usr/share/android-framework-res/framework-res.apk
app_package=learn.to.draw.glow.princess
# Packages whose R the code names, besides the app's and the AARs' own.
code_packages="com.ixtafen.ads com.ixtafen.policy com.ixtafen.android.feedback com.ixtafen.ad.card com.ixtafen.billing com.ixtafen.glibrary.common"

# 1. Sources: src/main/java and stubs/java together (the R classes join them below).
rm -rf "$target/build-src"
mkdir -p "$target/build-src"
cp -r "$top/src/main/java/." "$target/build-src/"
cp -r "$top/stubs/java/." "$target/build-src/"

# 2. AARs: unpack, make their values readable for aapt v1, put their classes on the class path.
unpack() { # $1 = AAR, $2 = classes folder
  local aar=$1 out="$target/aars/$(basename "$1" .aar)"
  if [ ! -f "$out/.done" ]; then
    rm -rf "$out"; mkdir -p "$out"
    unzip -qo "$aar" -d "$out"
    for values in "$out"/res/values*/*.xml; do
      [ -f "$values" ] || continue
      python3 - "$values" <<'PY'
import re, sys
path = sys.argv[1]
text = open(path, encoding='utf-8').read()
text = re.sub(r'<id name="([^"]*)"\s*/>', r'<item type="id" name="\1"/>', text)
text = re.sub(r'<attr format="[^"]*" name="(android:[^"]*)"', r'<attr name="\1"', text)
text = re.sub(r'<attr name="(android:[^"]*)" format="[^"]*"', r'<attr name="\1"', text)
def dedupe(match):
    seen, lines = set(), []
    for line in match.group(0).split('\n'):
        m = re.match(r'\s*<attr name="([^"]*)"\s*/>\s*$', line)
        if m:
            if m.group(1) in seen:
                continue
            seen.add(m.group(1))
        lines.append(line)
    return '\n'.join(lines)
text = re.sub(r'<declare-styleable.*?</declare-styleable>', dedupe, text, flags=re.S)
open(path, 'w', encoding='utf-8').write(text)
PY
    done
    # aapt v1 wants an id declared (@+id) where a layout names it before its view.
    for layout in "$out"/res/layout*/*.xml; do
      [ -f "$layout" ] && sed -i 's/"@id\//"@+id\//g' "$layout"
    done
    touch "$out/.done"
  fi
  mkdir -p "$2"
  for jar in "$out/classes.jar" "$out"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
  done
  rm -f "$2"/module-info.class "$2"/META-INF/*.SF "$2"/META-INF/*.RSA "$2"/META-INF/*.DSA
  return 0
}
res_args=() packages=$code_packages
for aar in "$target"/libs/*.aar; do
  [ -f "$aar" ] || continue
  unpack "$aar" "$target/classes"
  out="$target/aars/$(basename "$aar" .aar)"
  [ -d "$out/res" ] && res_args+=(-S "$out/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && packages="$packages $pkg"
done
for aar in "$target"/test-libs/*.aar; do
  [ -f "$aar" ] && unpack "$aar" "$target/test-classes"
done

# 3. R classes and the resource package.
app_res=(-S "$top/src/main/res")
[ -d "$top/stubs/res" ] && app_res+=(-S "$top/stubs/res")
extra=$(echo $packages | tr ' ' '\n' | sort -u | grep -vx "$app_package" | paste -sd: -)
aapt package -f -m --auto-add-overlay -M "$top/src/main/AndroidManifest.xml" "${app_res[@]}" "${res_args[@]}" \
  -A "$top/src/main/assets" -I "$framework" -J "$target/build-src" -F "$target/resources.ap_" \
  --extra-packages "$extra"

# 4. Where Robolectric finds them.
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
PROPS
