#!/bin/bash
# Mirror the files named in build/files.txt (paths under src/main/java, or stubs/PATH for stand-ins) into $1
# as symlinks, so that Maven compiles exactly the listed files.
set -euo pipefail
OUT="$1"; rm -rf "$OUT"; mkdir -p "$OUT"
n=0
while IFS= read -r f || [ -n "$f" ]; do
  case "$f" in ''|'#'*) continue;; esac
  src="src/main/java/$f"; dst="$f"
  case "$f" in stubs/*) src="$f"; dst="${f#stubs/}";; esac
  [ -f "$src" ] || { echo "build/files.txt names a missing file: $f" >&2; exit 1; }
  mkdir -p "$OUT/$(dirname "$dst")"
  ln -s "$PWD/$src" "$OUT/$dst"
  n=$((n+1))
done < build/files.txt
echo "prepare-src: $n listed files"
