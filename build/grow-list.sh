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
SKIP_COMPILE=1 bash build/measure.sh --compiles | sed -n 's/^compiles: //p' > $M/candidates.txt
grep -v '^#' build/files.txt | grep . > $M/listed.txt || true
cp $M/candidates.txt $M/try.txt
for round in $(seq 1 15); do
  rm -rf $G; mkdir -p $G/src $G/kotlin $G/java
  cat $M/listed.txt $M/try.txt | sort -u | while read -r f; do mkdir -p "$G/src/$(dirname "$f")"; ln -s "$PWD/src/main/java/$f" "$G/src/$f"; done
  if [ -n "$(find $G/src stubs -name '*.kt' 2>/dev/null | head -1)" ]; then
    java -Xmx10g -Xss8m -cp "$(cat $M/kcp.txt)" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler -no-stdlib -no-reflect -jvm-target 17 -nowarn \
      -Xplugin=target/kotlin-plugins/compose-compiler-plugin.jar -cp "$CP" -d $G/kotlin $G/src $( [ -d stubs ] && echo stubs ) target/generated-sources/r > $G/kotlin.log 2>&1
  else : > $G/kotlin.log; fi
  find $G/src stubs target/generated-sources/r -name '*.java' 2>/dev/null > $G/java-files.txt
  javac -J-Xmx10g -J-Xss8m -proc:none -nowarn -encoding UTF-8 -Xmaxerrs 1000000 -implicit:none --release 17 \
    -cp "$G/kotlin:$CP" -d $G/java @$G/java-files.txt > $G/javac.log 2>&1
  python3 - $G <<'PY' > $G/bad.txt
import re, sys, os
G = sys.argv[1]; bad = set()
for log, pat in (('kotlin.log', r'(?:e: )?(?:file://)?(\S+?\.(?:kt|java)):\d+:\d+:? error'), ('javac.log', r'(\S+\.java):\d+: error')):
    for line in open(f'{G}/{log}', errors='replace'):
        m = re.match(pat, line)
        if m:
            p = m.group(1); i = p.find('/src/', p.find(G)) if G in p else -1
            bad.add(p[i + 5:] if i >= 0 else 'OUTSIDE:' + p)
print('\n'.join(sorted(bad)))
PY
  nbad=$(grep -c . $G/bad.txt || true)
  echo "round $round: $(wc -l < $M/try.txt) candidates, $nbad with errors" >&2
  [ "$nbad" = 0 ] && break
  if grep -q '^OUTSIDE:' $G/bad.txt || grep -qxFf $G/bad.txt $M/listed.txt; then
    echo "errors in listed files or stubs:" >&2; grep -xFf $G/bad.txt $M/listed.txt >&2; grep '^OUTSIDE:' $G/bad.txt >&2
    # drop every candidate and stop: the listed files themselves must compile first
    : > $M/try.txt; break
  fi
  grep -vxFf $G/bad.txt $M/try.txt > $M/try2.txt; mv $M/try2.txt $M/try.txt
done
if [ -s $M/try.txt ]; then
  { cat build/files.txt; cat $M/try.txt; } | grep . | sort -u > $M/files.new; mv $M/files.new build/files.txt
  echo "added $(wc -l < $M/try.txt) files to build/files.txt" >&2
fi
