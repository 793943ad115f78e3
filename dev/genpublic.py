#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml: every resource that exists in src/main/res and that one of the
first commit's R.java files names keeps that R's numeric id. Run after adding resources: python3 dev/genpublic.py"""
import os, re, glob
ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
RS = ['cn/mivetro/fxusercenter/R.java', 'com/github/mikephil/charting/R.java', 'com/rey/slidelayout/R.java']
RES = os.path.join(ROOT, 'src/main/res')
pins = {}
for r in RS:
    typ = None
    for line in open(os.path.join(ROOT, 'src/main/java', r), encoding='utf-8'):
        m = re.search(r'class (\w+) \{', line)
        if m:
            typ = m.group(1)
            continue
        m = re.search(r'int (\w+) = (0x[0-9a-fA-F]+|\d+);', line)
        if m and typ != 'styleable':
            pins.setdefault((typ, m.group(1)), int(m.group(2), 0))
have = set()
for f in glob.glob(RES + '/*/*'):
    d = os.path.basename(os.path.dirname(f)).split('-')[0]
    name = os.path.splitext(os.path.basename(f))[0].split('.')[0]
    if d != 'values':
        have.add((d, name))
    text = open(f, encoding='utf-8', errors='ignore').read()
    for i in re.findall(r'@\+id/(\w+)', text):
        have.add(('id', i))
    if d == 'values' and not f.endswith('public.xml'):
        for t, n in re.findall(r'<(string|color|dimen|style|attr|item type="\w+"|integer|bool|array|string-array|integer-array|declare-styleable)\s+name="([\w.]+)"', text):
            t = {'string-array': 'array', 'integer-array': 'array'}.get(t, t)
            if t.startswith('item'):
                t = t.split('"')[1]
            have.add((t, n.replace('.', '_')))
            if t == 'style':
                have.add((t, n))
out = ['<?xml version="1.0" encoding="utf-8"?>', '<!-- made by dev/genpublic.py: ids the first commit\'s R.java files name -->', '<resources>']
for (t, n), v in sorted(pins.items()):
    if (t, n) in have:
        real = n
        if t == 'style':
            for (t2, n2) in have:
                if t2 == 'style' and n2.replace('.', '_') == n:
                    real = n2
        out.append('  <public type="%s" name="%s" id="0x%08x"/>' % (t, real, v))
out.append('</resources>')
open(os.path.join(RES, 'values/public.xml'), 'w').write('\n'.join(out) + '\n')
