#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml: every resource that res/ defines, pinned to its id in the
committed com.tallelor.rrsheth.R, so that aapt's table matches the R class that is compiled.
Run by the build before aapt; run it by hand after adding a resource."""
import os, re, sys

root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
res = os.path.join(root, 'src/main/res')
r_java = open(os.path.join(root, 'src/main/java/com/tallelor/rrsheth/R.java')).read()

ids = {}
for kind, body in re.findall(r'static final class (\w+) \{(.*?)\n    \}', r_java, re.S):
    for name, value in re.findall(r'int (\w+)=(0x[0-9a-f]+);', body):
        ids[(kind, name)] = value

defined = set()
VALUE_TAGS = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'style': 'style',
              'string-array': 'array', 'integer-array': 'array', 'array': 'array', 'bool': 'bool',
              'integer': 'integer', 'drawable': 'drawable'}
for folder in sorted(os.listdir(res)):
    kind = folder.split('-')[0]
    for f in sorted(os.listdir(os.path.join(res, folder))):
        path = os.path.join(res, folder, f)
        if kind == 'values':
            if f == 'public.xml':
                continue
            text = open(path, encoding='utf-8').read()
            for tag, name in re.findall(r'<([\w-]+)\s+name="([\w.]+)"', text):
                if tag == 'item':
                    continue
                if tag in VALUE_TAGS:
                    defined.add((VALUE_TAGS[tag], name.replace('.', '_')))
            for attrs in re.findall(r'<item\s+([^>]*)>', text):
                t = re.search(r'type="(\w+)"', attrs)
                n = re.search(r'name="([\w.]+)"', attrs)
                if t and n:
                    defined.add((t.group(1), n.group(1)))
        else:
            defined.add((kind, f.split('.')[0]))
            if f.endswith('.xml'):
                text = open(path, encoding='utf-8').read()
                for name in re.findall(r'@\+id/(\w+)', text):
                    defined.add(('id', name))

lines, missing = [], []
for kind, name in sorted(defined):
    value = ids.get((kind, name))
    if value is None:
        missing.append(kind + '/' + name)
        continue
    lines.append('    <public type="%s" name="%s" id="%s"/>' % (kind, name, value))
if missing:
    sys.exit('pin_resources: not in R.java, so no id to pin: ' + ', '.join(missing))
out = '<?xml version="1.0" encoding="utf-8"?>\n<resources>\n' + '\n'.join(lines) + '\n</resources>\n'
target = os.path.join(res, 'values/public.xml')
if not os.path.exists(target) or open(target, encoding='utf-8').read() != out:
    open(target, 'w', encoding='utf-8').write(out)
