#!/usr/bin/env python3
"""Build tool: finds the files of src/main/java that compile with what is in the build, and writes
the others into the pom's exclude list (between EXCLUDED-BEGIN and EXCLUDED-END).

It starts from every file, drops the files that javac reports errors in, and repeats until the rest
compiles on its own, so that no included file depends on an excluded one.
Run from the project root after `mvn generate-sources`: python3 tools/update-excludes.py
"""
import os
import re
import subprocess
import sys
import tempfile

SRC = "src/main/java"
ERROR = re.compile(r"^(/\S+\.java):\d+: error:")


def java_files(root):
    out = []
    for d, _, names in os.walk(root):
        out += [os.path.abspath(os.path.join(d, n)) for n in names if n.endswith(".java")]
    return sorted(out)


def main():
    cp_file = tempfile.mktemp()
    subprocess.run(["mvn", "-q", "-B", "dependency:build-classpath", "-Dmdep.includeScope=compile",
                    "-Dmdep.outputFile=" + cp_file], check=True, stdout=subprocess.DEVNULL)
    lib_classes = tempfile.mkdtemp()
    # target/classes holds the AARs' classes, but also app classes of earlier builds: copy the libraries alone
    subprocess.run("cd target/classes && tar cf - --exclude=./com/bravano . | (cd %s && tar xf -)" % lib_classes,
                   shell=True, check=True)
    cp = lib_classes + os.pathsep + open(cp_file).read().strip()
    fixed = java_files("stubs") + java_files("target/generated-sources/r")
    included = set(java_files(SRC))
    out_dir = tempfile.mkdtemp()
    while True:
        args_file = tempfile.mktemp()
        with open(args_file, "w") as f:
            f.write("\n".join(fixed + sorted(included)))
        run = subprocess.run(["javac", "-J-Xmx3g", "--release", "17", "-encoding", "UTF-8", "-nowarn", "-proc:none",
                              "-implicit:none", "-Xmaxerrs", "100000", "-d", out_dir, "-cp", cp, "@" + args_file],
                             capture_output=True, text=True)
        bad = {m.group(1) for m in map(ERROR.match, run.stderr.splitlines()) if m}
        outside = sorted(b for b in bad if b not in included)
        if outside:
            sys.exit("errors outside src/main/java:\n" + "\n".join(outside) + "\n" + run.stderr[-3000:])
        if not bad:
            break
        included -= bad
        print("%d files compile so far" % len(included))
    excluded = sorted(set(java_files(SRC)) - included)
    base = os.path.abspath(SRC) + "/"
    lines = ["                        <exclude>%s</exclude>" % f[len(base):] for f in excluded]
    pom = open("pom.xml").read()
    begin = pom.index("<!-- EXCLUDED-BEGIN -->") + len("<!-- EXCLUDED-BEGIN -->")
    end = pom.index("                        <!-- EXCLUDED-END -->")
    pom = pom[:begin] + "\n" + "".join(l + "\n" for l in lines) + pom[end:]
    with open("pom.xml", "w") as f:
        f.write(pom)
    print("%d files in the build, %d excluded" % (len(included), len(excluded)))


if __name__ == "__main__":
    main()
