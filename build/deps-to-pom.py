#!/usr/bin/env python3
"""Writes build/deps.txt (from build/flatten.py) into pom.xml's flattened dependency block."""
lines = [l.strip().split(':') for l in open('build/deps.txt') if l.strip()]
out = []
for g, a, v, t in lines:
    sc = '<scope>test</scope>' if g.startswith('androidx.test') else ''
    out.append(f'    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version><type>{t}</type>{sc}'
               '<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>')
s = open('pom.xml').read()
start = s.index('\n', s.index('    <!-- flattened, transitive resolution off')) + 1
end = s.index('\n  </dependencies>', start) + 1
open('pom.xml', 'w').write(s[:start] + '\n'.join(out) + '\n' + s[end:])
