#!/usr/bin/env python3
"""Copies the app's sources into target/app-sources, which kotlinc and javac compile (run by exec-maven-plugin).

Usage: python3 tools/sources.py <project basedir>

Takes src/main/java and the stand-ins of stubs/android, and leaves out the first-commit files named in
build-excluded.txt (one path a line, relative to src/main/java; '#' starts a comment): those files do
not compile yet, and the README says why. A file is copied only when it changed, so that the compilers'
stale-source checks keep working; files no longer wanted are removed.
"""
import os, shutil, sys

BASE = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else ".")
OUT = os.path.join(BASE, "target", "app-sources")
ROOTS = [os.path.join(BASE, "src", "main", "java"), os.path.join(BASE, "stubs", "android")]


def excluded():
    path = os.path.join(BASE, "build-excluded.txt")
    lines = open(path, encoding="utf-8").read().splitlines() if os.path.exists(path) else []
    return {l.split("#")[0].strip() for l in lines} - {""}


def main():
    skip, wanted = excluded(), set()
    for root in ROOTS:
        for d, _, files in os.walk(root):
            for fn in files:
                if not fn.endswith((".java", ".kt")):
                    continue
                rel = os.path.relpath(os.path.join(d, fn), root)
                if root == ROOTS[0] and rel in skip:
                    continue
                wanted.add(rel)
                src, dst = os.path.join(d, fn), os.path.join(OUT, rel)
                if not (os.path.exists(dst) and os.path.getmtime(dst) == os.path.getmtime(src)
                        and os.path.getsize(dst) == os.path.getsize(src)):
                    os.makedirs(os.path.dirname(dst), exist_ok=True)
                    shutil.copy2(src, dst)
    for d, _, files in os.walk(OUT):
        for fn in files:
            if os.path.relpath(os.path.join(d, fn), OUT) not in wanted:
                os.remove(os.path.join(d, fn))
    print("[sources] %d files to compile, %d left out (build-excluded.txt)" % (len(wanted), len(skip)))


if __name__ == "__main__":
    main()
