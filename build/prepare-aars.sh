#!/bin/bash
# $1 = dir with main/*.aar and test/*.aar (copied by maven-dependency-plugin), $2 = target dir
# 1) unpack each AAR, put its classes.jar (+ libs/*.jar) into target/classes or target/test-classes
# 2) link app res + AAR res with Debian's aapt (API-29 framework-res.apk) -> R.java for all packages + resources.ap_
set -euo pipefail
AARS="$1"; OUT="$2"
FW=/usr/share/android-framework-res/framework-res.apk
STAMP="$OUT/.aar-stamp"
if [ -f "$STAMP" ] && [ -z "$(find pom.xml src/main/res src/main/AndroidManifest.xml build -newer "$STAMP" 2>/dev/null | head -1)" ]; then
  echo "prepare-aars: up to date"; exit 0
fi
EX="$OUT/aar-exploded"; rm -rf "$EX"; mkdir -p "$EX" "$OUT/classes" "$OUT/test-classes"
for scope in main test; do
  dest="$OUT/classes"; [ $scope = test ] && dest="$OUT/test-classes"
  for f in "$AARS/$scope"/*.aar; do
    [ -e "$f" ] || continue
    d="$EX/$scope/$(basename "$f" .aar)"; mkdir -p "$d"
    unzip -q -o "$f" 'classes.jar' 'libs/*.jar' 'res/*' 'AndroidManifest.xml' -d "$d" 2>/dev/null || true
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -e "$j" ] || continue
      unzip -q -o "$j" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'META-INF/*.kotlin_module' 'module-info.class' -d "$dest" 2>/dev/null || true
      # Kotlin finds top-level functions through META-INF/*.kotlin_module; names clash across AARs (core_release...), so prefix them
      mkdir -p "$dest/META-INF"
      for m in $(unzip -Z1 "$j" 'META-INF/*.kotlin_module' 2>/dev/null); do
        unzip -p "$j" "$m" > "$dest/META-INF/$(basename "$d")-$(basename "$j" .jar)-$(basename "$m")"
      done
    done
  done
done
RES="$OUT/aar-res"; rm -rf "$RES" "$OUT/generated-sources/r"; mkdir -p "$RES" "$OUT/generated-sources/r"
args=(-S src/main/res); pkgs=()
for d in "$EX"/main/*/; do
  [ -d "$d/res" ] || continue
  n=$(basename "$d"); cp -r "$d/res" "$RES/$n"; args+=(-S "$RES/$n")
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$p" ] && pkgs+=("$p")
done
python3 build/fix-res.py "$RES"
pkgs+=($(grep -v '^#' build/r-packages.txt))
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
# the code opens its fonts as assets (app/dialog/FontCache: "fonts/open_sans_regular.ttf"); the tree keeps them in res/font
rm -rf "$OUT/app-assets"; mkdir -p "$OUT/app-assets"; cp -r src/main/res/font "$OUT/app-assets/fonts"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -I "$FW" "${args[@]}" \
  -A "$OUT/app-assets" -J "$OUT/generated-sources/r" --extra-packages "$extra" \
  -F "$OUT/resources.ap_"
# the same package as a debug build has it (aapt's --debug-mode marks the application debuggable), for the tests
# that run the app as a debug build (src/test/.../debug/DebugBuildTestRunner)
aapt package -f --auto-add-overlay --no-version-vectors --debug-mode \
  -M src/main/AndroidManifest.xml -I "$FW" "${args[@]}" \
  -A "$OUT/app-assets" --extra-packages "$extra" \
  -F "$OUT/resources-debug.ap_"
python3 build/patch-r.py "$OUT/generated-sources/r"
echo "aapt: linked $(( ${#args[@]} / 2 )) res dirs, $(echo "$extra" | tr ':' '\n' | wc -l) extra R packages"
touch "$STAMP"
