#!/usr/bin/env python3
"""Compile check for work in progress, without Maven and without touching target/.

  python3 tools/check.py [PATH_OR_GLOB ...]

Compiles the sources that tools/sources/*.txt select, plus the given files or globs (relative
to src/main/java), with the stand-ins in stubs/src/main/java, in a private temporary folder: aapt regenerates R from src/main/res first,
Kotlin files go through the Kotlin compiler, then javac. Prints the errors, one block a file,
and a last line "N files with errors". Needs one `mvn -o compile` before (target/classes holds
the AARs' classes, target/cp.txt the class path).
"""
import fnmatch, glob, os, shutil, subprocess, sys, tempfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
sys.path.insert(0, os.path.join(ROOT, "tools"))
import prepare_build as pb  # noqa: E402

M2 = os.path.expanduser("~/.m2/repository/org/jetbrains")


def selected(extra):
    rules, plain = pb.read_rules()
    files = set()
    for dirpath, _, names in os.walk(pb.SRC):
        for name in names:
            rel = os.path.relpath(os.path.join(dirpath, name), pb.SRC)
            if pb.matches(rel, rules, plain) or any(fnmatch.fnmatchcase(rel, g) for g in extra):
                files.add(rel)
    return sorted(files)


def kotlin_cp():
    jars = []
    for art in ["kotlin/kotlin-compiler-embeddable/2.2.0", "kotlin/kotlin-stdlib/2.2.0",
                "kotlin/kotlin-script-runtime/2.2.0", "kotlin/kotlin-reflect/1.6.10",
                "kotlin/kotlin-daemon-embeddable/2.2.0", "kotlinx/kotlinx-coroutines-core-jvm/1.8.0",
                "annotations/13.0"]:
        jars += glob.glob(os.path.join(M2, art, "*.jar"))
    return ":".join(jars)


def main():
    extra = sys.argv[1:]
    files = selected(extra)
    tmp = tempfile.mkdtemp(prefix="check-")
    r_dir = os.path.join(tmp, "r")
    os.makedirs(r_dir)
    pb.run_aapt(os.path.join(tmp, "res.apk"), r_dir)
    cp = os.path.join(pb.TARGET, "classes") + ":" + open(os.path.join(pb.TARGET, "cp.txt")).read().strip()
    out = os.path.join(tmp, "out")
    os.makedirs(out)
    stubs = os.path.join(ROOT, "stubs", "src", "main", "java")
    always = [os.path.join(d, f) for d, _, fs in os.walk(r_dir) for f in fs]
    always += [os.path.join(d, f) for d, _, fs in os.walk(stubs) for f in fs if f.endswith((".java", ".kt"))]
    java = [os.path.join(pb.SRC, f) for f in files if f.endswith(".java")]
    kt = [os.path.join(pb.SRC, f) for f in files if f.endswith(".kt")]
    errors = ""
    if kt:
        r = subprocess.run(["java", "-cp", kotlin_cp(), "org.jetbrains.kotlin.cli.jvm.K2JVMCompiler",
                            "-nowarn", "-jvm-target", "17", "-no-stdlib", "-no-reflect", "-cp", cp, "-d", out]
                           + kt + java + always, capture_output=True, text=True)
        errors += "\n".join(l for l in r.stderr.splitlines() if "error:" in l or l.startswith(" "))
    with open(os.path.join(tmp, "files.txt"), "w") as f:
        f.write("\n".join(java + always))
    r = subprocess.run(["javac", "-nowarn", "-proc:none", "-Xmaxerrs", "100000", "-encoding", "UTF-8",
                        "-d", out, "-cp", out + ":" + cp, "@" + os.path.join(tmp, "files.txt")],
                       capture_output=True, text=True)
    errors += r.stderr
    print(errors)
    bad = {l.split(":")[0] for l in errors.splitlines() if "error:" in l[:200] and l.split(":")[0].strip()}
    print("%d files checked, %d files with errors" % (len(files), len(bad)))
    shutil.rmtree(tmp)


if __name__ == "__main__":
    main()
