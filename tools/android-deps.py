#!/usr/bin/env python3
"""Flatten Android (AAR) dependencies into pom.xml, Gradle-style.

androidx POMs often name AAR dependencies without <type>aar</type> (Maven then looks for a .jar that
does not exist) and pin siblings with exact ranges like [2.6.1]; Maven also picks the *nearest* version,
Gradle (what the libraries are tested with) the *highest*.  This script resolves the closure of the
coordinates listed in android-deps.txt with `mvn dependency:tree -Dverbose` (collection only, no
downloads of jars), repeats with the highest version of every group:artifact pinned until nothing
changes, then writes every artifact with its real packaging (aar/jar) and a *:* exclusion between the
ANDROID-DEPS markers of pom.xml.  Run it after changing android-deps.txt; commit the result.
org.jetbrains.kotlin:* is left to the pom (kotlin.version); the highest stdlib seen is printed.
"""
import os, re, subprocess, sys, tempfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
NODE = re.compile(r'([\w.\-]+):([\w.\-]+):(jar|aar|pom):(?:([\w.\-]+):)?([^:\s()]+):(compile|runtime|provided|test|system)')
MANAGED = re.compile(r'version managed from \[?([^;\])\s]+)')


def vkey(v):
    m = re.match(r'(\d+(?:\.\d+)*)(?:-(\D+)(\d*))?', v)
    if not m:
        return ((0,), -2, 0)
    nums = tuple(int(x) for x in m.group(1).split('.')) + (0,) * 4
    q = (m.group(2) or '').lower()
    rank = {'': 9, 'rc': 3, 'beta': 2, 'alpha': 1, 'dev': 0}.get(q, -1)
    return (nums[:5], rank, int(m.group(3) or 0))


def local_repo():
    out = subprocess.run(['mvn', '-B', '-q', 'help:evaluate', '-Dexpression=settings.localRepository', '-DforceStdout'],
                         cwd=ROOT, capture_output=True, text=True).stdout
    out = re.sub(r'\x1b\[[0-9;]*m', '', out).strip()          # Maven 3.8 may still emit colour codes
    return out.splitlines()[-1] if out else os.path.expanduser('~/.m2/repository')


def packaging(repo, g, a, v):
    pom = os.path.join(repo, *g.split('.'), a, v, f'{a}-{v}.pom')
    try:
        m = re.search(r'<packaging>\s*(\w+)\s*</packaging>', open(pom, encoding='utf-8').read())
    except OSError:
        return 'aar'
    return m.group(1) if m and m.group(1) in ('aar', 'jar') else 'jar'


def collect(top, pins, repo, work):
    dep = lambda g, a, v, t: (f'<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId>'
                              f'<version>{v}</version><type>{t}</type></dependency>\n')
    mgmt = ''.join(dep(g, a, v, t) for (g, a), v in pins.items() for t in ('jar', 'aar'))
    deps = ''.join(dep(g, a, v, packaging(repo, g, a, v)) for g, a, v in top)
    with open(os.path.join(work, 'pom.xml'), 'w') as f:
        f.write('<project xmlns="http://maven.apache.org/POM/4.0.0"><modelVersion>4.0.0</modelVersion>'
                '<groupId>x</groupId><artifactId>x</artifactId><version>1</version>'
                f'<dependencyManagement><dependencies>{mgmt}</dependencies></dependencyManagement>'
                f'<dependencies>{deps}</dependencies></project>')
    tree = os.path.join(work, 'tree.txt')
    r = subprocess.run(['mvn', '-B', '-q', f'-Dmaven.repo.local={repo}',
                        'org.apache.maven.plugins:maven-dependency-plugin:3.8.1:tree',
                        '-Dverbose', f'-DoutputFile={tree}'], cwd=work, capture_output=True, text=True)
    if r.returncode:
        # exact ranges ([2.6.1]) that disagree: pin the highest candidate and let the caller retry
        m = re.search(r'Could not resolve version conflict among \[(.*?)\] ->', r.stdout, re.S)
        if not m:
            sys.exit(r.stdout + r.stderr)
        best = {}
        for chain in re.split(r', (?=[\w.\-]+:[\w.\-]+:)', m.group(1)):
            g, a, _, v = re.match(r'([\w.\-]+):([\w.\-]+):(\w+):\[?([^,\]\s]+)', chain.split(' -> ')[-1]).groups()
            if (g, a) not in best or vkey(v) > vkey(best[(g, a)]):
                best[(g, a)] = v
        return best
    best = {}
    for line in open(tree):
        for m in list(NODE.finditer(line))[:1]:
            g, a, v = m.group(1), m.group(2), m.group(5)
            vs = [v] + MANAGED.findall(line)
            for v in vs:
                if (g, a) not in best or vkey(v) > vkey(best[(g, a)]):
                    best[(g, a)] = v
    best.pop(('x', 'x'), None)
    # Gradle constraints are published as <dependencyManagement> in androidx POMs (e.g. lifecycle-* aligned):
    # they count as candidate versions for modules that are in the graph
    for (g, a), v in list(best.items()):
        try:
            pom = open(os.path.join(repo, *g.split('.'), a, v, f'{a}-{v}.pom'), encoding='utf-8').read()
        except OSError:
            continue
        mg = re.search(r'<dependencyManagement>(.*?)</dependencyManagement>', pom, re.S)
        for d in re.findall(r'<dependency>(.*?)</dependency>', mg.group(1) if mg else '', re.S):
            k = tuple(re.search(f'<{t}>\\s*([^<]+?)\\s*</{t}>', d).group(1) for t in ('groupId', 'artifactId'))
            cv = re.search(r'<version>\[?([^,\]<]+)', d)
            if cv and k in best and vkey(cv.group(1)) > vkey(best[k]):
                best[k] = cv.group(1)
    return best


def main():
    rows = [x.split('#')[0].strip() for x in open(os.path.join(ROOT, 'android-deps.txt'))]
    top = [tuple(l.split(':')) for l in rows if l and not l.startswith('!')]
    skip = {tuple(l[1:].split(':')) for l in rows if l.startswith('!')}      # !g:a = not served, not needed
    repo = local_repo()
    pins = {(g, a): v for g, a, v in top}
    with tempfile.TemporaryDirectory() as work:
        for _ in range(30):
            best = collect(top, pins, repo, work)
            new = {k: v for k, v in best.items() if k not in pins or vkey(v) > vkey(pins[k])}
            if not new:
                break
            pins.update(new)
    kotlin = {k: v for k, v in pins.items() if k[0] == 'org.jetbrains.kotlin'}
    lines = []
    order = list(best) + [k for k in pins if k not in best]      # tree pre-order: dependents first (aapt overlay order)
    for g, a in order:
        v = pins[(g, a)]
        if g == 'org.jetbrains.kotlin' or (g, a) in skip:
            continue
        lines.append(f'    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>'
                     f'<type>{packaging(repo, g, a, v)}</type><exclusions><exclusion><groupId>*</groupId>'
                     f'<artifactId>*</artifactId></exclusion></exclusions></dependency>')
    pom = os.path.join(ROOT, 'pom.xml')
    text = open(pom).read()
    begin, end = '<!-- BEGIN ANDROID-DEPS (tools/android-deps.py) -->', '<!-- END ANDROID-DEPS -->'
    i, j = text.index(begin) + len(begin), text.index(end)
    open(pom, 'w').write(text[:i] + '\n' + '\n'.join(lines) + '\n    ' + text[j:])
    print(f'{len(lines)} artifacts written to pom.xml; highest kotlin artifacts wanted: {kotlin}')


if __name__ == '__main__':
    main()
