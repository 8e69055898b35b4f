#!/bin/bash
# Puts on build/files.txt every file of src/main/java that compiles together with the files already listed:
# candidates are the files that build/measure.sh found free of errors; they are compiled with the listed
# files alone (Kotlin, then javac), those with errors are dropped, and that repeats until all compile.
# Run build/measure.sh first. Prints what it added.
set -uo pipefail
cd "$(dirname "$0")/.."
M=target/measure; G=$M/grow
exec 9>target/.build.lock; flock 9
CP="target/classes:$(cat $M/cp.txt)"
grep -v '^#' build/files.txt | grep . > $M/listed.txt || true
if [ -z "${REUSE:-}" ]; then   # REUSE=1: start from the last run's remaining candidates
  SKIP_COMPILE=1 bash build/measure.sh --compiles | sed -n 's/^compiles: //p' > $M/candidates.txt
  cp $M/candidates.txt $M/try.txt
fi
nbad=1
for round in $(seq 1 30); do
  rm -rf $G; mkdir -p $G/src $G/kotlin $G/java
  cat $M/listed.txt $M/try.txt | sort -u | while read -r f; do
    src="src/main/java/$f"; dst="$f"; case "$f" in stubs/*) src="$f"; dst="${f#stubs/}";; esac
    mkdir -p "$G/src/$(dirname "$dst")"; ln -s "$PWD/$src" "$G/src/$dst"; done
  if [ -n "$(find $G/src -name '*.kt' 2>/dev/null | head -1)" ]; then
    java -Xmx10g -Xss8m -cp "$(cat $M/kcp.txt)" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler -no-stdlib -no-reflect -jvm-target 17 -nowarn \
      -Xplugin=target/kotlin-plugins/compose-compiler-plugin.jar -Xplugin=target/kotlin-plugins/parcelize-compiler-plugin.jar -Xnullability-annotations=@android.annotation:warn -cp "$CP" -d $G/kotlin $G/src target/generated-sources/r > $G/kotlin.log 2>&1
  else : > $G/kotlin.log; fi
  find -L $G/src target/generated-sources/r -name '*.java' 2>/dev/null > $G/java-files.txt
  # Kotlin errors leave no Kotlin classes, so javac's errors would then be knock-on errors: drop only the Kotlin
  # files with errors in such a round, and compile the Java files once the Kotlin files compile
  if grep -q 'error' $G/kotlin.log; then : > $G/javac.log; else
  javac -J-Xmx10g -J-Xss8m -proc:none -nowarn -encoding UTF-8 -Xmaxerrs 1000000 -implicit:none --release 17 \
    -cp "$G/kotlin:$CP" -d $G/java @$G/java-files.txt > $G/javac.log 2>&1; fi
  python3 - $G <<'PY' > $G/bad.txt
import re, sys, os
G = sys.argv[1]; bad = set()
for log, pat in (('kotlin.log', r'(?:e: )?(?:file://)?(\S+?\.(?:kt|java)):\d+:\d+:? error'), ('javac.log', r'(\S+\.java):\d+: error')):
    for line in open(f'{G}/{log}', errors='replace'):
        m = re.match(pat, line)
        if m:
            p = m.group(1); i = p.find('/src/', p.find(G)) if G in p else -1
            f = p[i + 5:] if i >= 0 else None
            bad.add('OUTSIDE:' + p if f is None else f if os.path.exists('src/main/java/' + f) else 'stubs/' + f)
print('\n'.join(sorted(bad)))
PY
  nbad=$(grep -c . $G/bad.txt || true)
  echo "round $round: $(wc -l < $M/try.txt) candidates, $nbad with errors" >&2
  [ "$nbad" = 0 ] && break
  if grep -q '^OUTSIDE:' $G/bad.txt; then
    echo "errors outside the tree (generated R?):" >&2; grep '^OUTSIDE:' $G/bad.txt >&2; : > $M/try.txt; break
  fi
  if grep -qxFf $G/bad.txt $M/listed.txt; then
    # a listed file no longer compiles (work in progress): it leaves the list until it compiles again
    echo "listed files that no longer compile, taken off the list:" >&2; grep -xFf $G/bad.txt $M/listed.txt >&2
    grep -vxFf $G/bad.txt $M/listed.txt > $M/listed2.txt; mv $M/listed2.txt $M/listed.txt; dropped=1
  fi
  grep -vxFf $G/bad.txt $M/try.txt > $M/try2.txt; mv $M/try2.txt $M/try.txt
done
if [ "$nbad" = 0 ]; then
  cat $M/listed.txt $M/try.txt | grep . | sort -u > build/files.txt
  echo "build/files.txt: $(wc -l < build/files.txt) files ($(wc -l < $M/try.txt) candidates joined)" >&2
fi
