#!/bin/bash
# Compiles ALL of src/main/java (and stubs/), whatever build/files.txt says, and prints the errors per folder.
#   bash build/measure.sh                 errors and files with errors, per folder
#   bash build/measure.sh --files PREFIX  also each file under PREFIX (a path under src/main/java) with its error count
#   bash build/measure.sh --errors PREFIX also the error lines of the files under PREFIX
#   bash build/measure.sh --compiles      the files that compiled without error (candidates for build/files.txt)
# Kotlin first (it reads the Java sources for their declarations), then again without the Kotlin files that had
# errors (a Kotlin file that fails only then counts too), then javac with those Kotlin classes on the class path.
# Add SKIP_COMPILE=1 to re-read the last run's logs. Runs take a lock (target/.build.lock): a caller that waited
# for another run that started after it asked reads that run's results instead of compiling again.
set -uo pipefail
cd "$(dirname "$0")/.."
M=target/measure; mkdir -p $M
asked=$(date +%s.%N)
[ -n "${SKIP_COMPILE:-}" ] || { exec 9>target/.build.lock; flock 9; }
if [ -z "${SKIP_COMPILE:-}" ] && [ "$(cat $M/started 2>/dev/null || echo 0)" \< "$asked" ]; then
  date +%s.%N > $M/started
  mvn -q -B generate-sources dependency:build-classpath -Dmdep.includeScope=compile -Dmdep.outputFile=$M/cp.txt >$M/mvn.log 2>&1 \
    || { cat $M/mvn.log; exit 1; }
  mvn -q -B -f build/kotlinc/pom.xml dependency:build-classpath -Dmdep.outputFile="$PWD/$M/kcp.txt" >>$M/mvn.log 2>&1 || { cat $M/mvn.log; exit 1; }
  CP="target/classes:$(cat $M/cp.txt)"
  rm -rf $M/kotlin $M/java; mkdir -p $M/kotlin $M/java
  echo "kotlinc: $(find src/main/java stubs -name '*.kt' 2>/dev/null | wc -l) files ..." >&2
  # the tree to compile: src/main/java and stubs/ less build/left-out.txt, mirrored as links under $T
  T=$M/tree; rm -rf $T; python3 - $T <<'PY'
import os, sys
T = sys.argv[1]; out = set(l.strip() for l in open('build/left-out.txt') if l.strip() and not l.startswith('#'))
for top in ('src/main/java', 'stubs'):
    for d, _, fs in os.walk(top):
        for f in fs:
            rel = os.path.relpath(os.path.join(d, f), 'src/main/java') if top != 'stubs' else None
            if rel in out: continue
            os.makedirs(os.path.join(T, d), exist_ok=True); os.symlink(os.path.abspath(os.path.join(d, f)), os.path.join(T, d, f))
PY
  unmirror() { sed -i "s#$PWD/$T/##g; s#$T/##g" "$@"; }
  java -Xmx10g -Xss8m -cp "$(cat $M/kcp.txt)" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler -no-stdlib -no-reflect -jvm-target 17 -nowarn \
    -Xplugin=target/kotlin-plugins/compose-compiler-plugin.jar -Xplugin=target/kotlin-plugins/parcelize-compiler-plugin.jar -Xnullability-annotations=@android.annotation:warn -cp "$CP" -d $M/kotlin \
    $T/src/main/java $( [ -d stubs ] && echo $T/stubs ) target/generated-sources/r > $M/kotlin.log 2>&1
  unmirror $M/kotlin.log
  # Kotlin files with errors give javac no classes: compile the rest of the Kotlin files again, without them
  # (and without those that then fail), so that javac sees every Kotlin class that compiles
  (cd $T && find src/main/java $( [ -d stubs ] && echo stubs ) -name '*.kt') | sort > $M/kt-ok.txt; : > $M/kotlin-rounds.log
  for round in $(seq 2 30); do
    grep -oE '^(e: )?(file://)?[^ :]+\.kt:[0-9]+:[0-9]+:? error' $M/kotlin.log $M/kotlin-rounds.log 2>/dev/null \
      | sed -E 's/^[^:]*\.log://; s/^e: //; s#^file://##; s/:[0-9]+:[0-9]+:? error$//' | sed "s#^$PWD/##" | sort -u > $M/kt-bad.txt
    comm -23 $M/kt-ok.txt $M/kt-bad.txt > $M/kt-next.txt
    [ "$(wc -l < $M/kt-next.txt)" = "$(wc -l < $M/kt-ok.txt)" ] && [ $round -gt 2 ] && break
    mv $M/kt-next.txt $M/kt-ok.txt
    [ "$(wc -l < $M/kt-bad.txt)" = 0 ] && break
    echo "kotlinc round $round: the $(wc -l < $M/kt-ok.txt) Kotlin files without errors ..." >&2
    rm -rf $M/kotlin; mkdir -p $M/kotlin
    java -Xmx10g -Xss8m -cp "$(cat $M/kcp.txt)" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler -no-stdlib -no-reflect -jvm-target 17 -nowarn \
      -Xplugin=target/kotlin-plugins/compose-compiler-plugin.jar -Xplugin=target/kotlin-plugins/parcelize-compiler-plugin.jar -Xnullability-annotations=@android.annotation:warn -cp "$CP" -d $M/kotlin \
      -Xjava-source-roots=$T/src/main/java$( [ -d stubs ] && echo ,$T/stubs ),target/generated-sources/r @$M/kt-ok.txt > $M/kotlin-round.log 2>&1
    unmirror $M/kotlin-round.log
    grep -q 'error' $M/kotlin-round.log || break
    cat $M/kotlin-round.log >> $M/kotlin-rounds.log
  done
  find $T target/generated-sources/r -name '*.java' > $M/java-files.txt
  echo "javac: $(wc -l < $M/java-files.txt) files ..." >&2
  javac -J-Xmx10g -J-Xss8m -proc:none -nowarn -encoding UTF-8 -Xmaxerrs 1000000 -implicit:none --release 17 \
    -cp "$M/kotlin:$CP" -d $M/java @$M/java-files.txt > $M/javac.log 2>&1
  unmirror $M/javac.log
fi
python3 - "$M" "$@" <<'PY'
import re, sys, os, collections
M, args = sys.argv[1], sys.argv[2:]
root = 'src/main/java/'
errs = collections.defaultdict(list)
for line in open(f'{M}/kotlin.log', errors='replace').readlines() + (open(f'{M}/kotlin-rounds.log', errors='replace').readlines() if os.path.exists(f'{M}/kotlin-rounds.log') else []):
    m = re.match(r'(?:e: )?(?:file://)?(\S+?\.kt):(\d+):(\d+):? (?:error: )?(.*)', line.rstrip())
    if m and (line.startswith('e: ') or ': error: ' in line): errs[os.path.relpath(m.group(1))].append(f'{m.group(2)}: {m.group(4)}')
for line in open(f'{M}/javac.log', errors='replace'):
    m = re.match(r'(\S+\.java):(\d+): error: (.*)', line.rstrip())
    if m: errs[os.path.relpath(m.group(1))].append(f'{m.group(2)}: {m.group(3)}')
out = set(l.strip() for l in open('build/left-out.txt') if l.strip() and not l.startswith('#'))
files = [p for p in (os.path.join(d, f)[len(root):] for d, _, fs in os.walk(root) for f in fs if f.endswith(('.java', '.kt'))) if p not in out]
stubs = [os.path.join(d, f) for d, _, fs in os.walk('stubs') for f in fs if f.endswith(('.java', '.kt'))]
def folder(p):
    parts = p.split('/')[:-1]
    depth = 3 if parts[:2] in (['com', 'melmetro'], ['com', 'microblink']) else 2 if parts[:1] == ['com'] else 1
    if parts[:3] == ['com', 'melmetro', 'app']: depth = 4
    return '/'.join(parts[:depth]) or '(root)'
tot = collections.Counter(); bad = collections.Counter(); nerr = collections.Counter()
for f in files:
    k = folder(f); tot[k] += 1
    e = errs.get(root + f)
    if e: bad[k] += 1; nerr[k] += len(e)
other = {f: e for f, e in errs.items() if not f.startswith(root)}
nstub = sum(1 for f in stubs if f in errs)
print(f'{"stubs":45} {len(stubs):6} {nstub:9} {sum(len(errs[f]) for f in stubs if f in errs):8}')
print(f'{"folder":45} {"files":>6} {"w/errors":>9} {"errors":>8}')
for k in sorted(tot):
    print(f'{k:45} {tot[k]:6} {bad[k]:9} {nerr[k]:8}')
print(f'{"TOTAL":45} {sum(tot.values()):6} {sum(bad.values()):9} {sum(nerr.values()):8}')
for f, e in sorted(other.items()): print(f'outside src/main/java: {f}: {len(e)} errors')
if '--compiles' in args:
    listed = set(l.strip() for l in open('build/files.txt') if l.strip() and not l.startswith('#'))
    for f in sorted(files):
        if root + f not in errs and f not in listed: print('compiles:', f)
    for f in sorted(stubs):
        if f not in errs and f not in listed: print('compiles:', f)
for flag in ('--files', '--errors'):
    if flag in args:
        i = args.index(flag); pre = args[i + 1] if i + 1 < len(args) else ''
        for f, k in sorted([(f, root + f) for f in files] + [(f, f) for f in stubs]):
            if f.startswith(pre) and k in errs:
                print(f'{f}: {len(errs[k])}')
                if flag == '--errors':
                    for e in errs[k]: print('    ' + e)
PY
