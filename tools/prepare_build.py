#!/usr/bin/env python3
"""Prepares the Maven build (run by the pom in generate-sources).

1. Unpacks classes.jar and libs/*.jar of each AAR in target/aars into target/classes, so that
   javac and the tests see them.
2. Copies each AAR's res/ to target/aar-res/<aar>/, with the fix-ups that Debian's aapt (v1, API 29
   framework) needs, and compiles them with src/main/res and the manifest into target/res.apk,
   generating R for the app and for every AAR package into target/generated-sources/r.
3. Stages the sources that the lists in tools/sources/ select from src/main/java into
   target/build-src. Each list holds paths or globs relative to src/main/java, one a line; a line
   starting with "!" takes files out again (it wins over a plain path; among globs the last
   matching line, over the lists in file-name order, wins); "#" starts a comment.
"""
import fnmatch, io, os, re, shutil, subprocess, sys, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(ROOT, "target")
AARS = os.path.join(TARGET, "aars")
CLASSES = os.path.join(TARGET, "classes")
AAR_RES = os.path.join(TARGET, "aar-res")
GEN_R = os.path.join(TARGET, "generated-sources", "r")
STAGE = os.path.join(TARGET, "build-src")
SRC = os.path.join(ROOT, "src", "main", "java")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
# Packages whose R is a file of the tree (generating it too would clash).
OWN_R = {"com.google.android.play.corecommon"}
# The bundled SDK's classes import their own R, built from the app's resources.
SDK_R = ["ai.belmetor.library"]
MAX_API = 29


def unpack_classes(zf):
    for name in zf.namelist():
        if name == "classes.jar" or (name.startswith("libs/") and name.endswith(".jar")):
            with zipfile.ZipFile(io.BytesIO(zf.read(name))) as jar:
                for entry in jar.namelist():
                    if entry.endswith(".class") and not entry.startswith("META-INF/"):
                        jar.extract(entry, CLASSES)


def api_of(folder):
    m = re.search(r"-v(\d+)$", folder)
    return int(m.group(1)) if m else 0


def fix_values(text):
    # <id name=".."/> is <item type="id"> for aapt v1
    text = re.sub(r"<id\s+name=", '<item type="id" name=', text)
    text = re.sub(r'(<item type="id" name="[^"]*")\s*>\s*</id>', r"\1/>", text)
    # android: attributes inside declare-styleable take no format
    text = re.sub(r'(<attr\s+name="android:[^"]*")\s+format="[^"]*"', r"\1", text)
    text = re.sub(r'<attr\s+format="[^"]*"\s+(name="android:[^"]*")', r"<attr \1", text)
    # <macro name="x">value</macro>: inline @macro/x
    macros = dict(re.findall(r'<macro\s+name="([^"]+)"\s*>([^<]*)</macro>', text))
    text = re.sub(r'<macro\s+name="[^"]+"\s*>[^<]*</macro>', "", text)
    for k, v in macros.items():
        text = text.replace("@macro/" + k, v.strip())
    # percentage dimens are items of type dimen
    text = re.sub(r'<dimen\s+name="([^"]+)"\s*>([^<]*%)</dimen>',
                  r'<item name="\1" type="dimen" format="fraction">\2</item>', text)
    return text


def copy_res(aar, zf):
    out = os.path.join(AAR_RES, aar[:-4])
    shutil.rmtree(out, ignore_errors=True)
    found = False
    for name in zf.namelist():
        if not name.startswith("res/") or name.endswith("/"):
            continue
        parts = name.split("/")
        if len(parts) != 3 or api_of(parts[1]) > MAX_API:
            continue
        data = zf.read(name)
        if name.endswith(".xml"):
            text = data.decode("utf-8")
            if parts[1].startswith("values"):
                text = fix_values(text)
            else:
                text = text.replace('"@id/', '"@+id/')
            data = text.encode("utf-8")
        dest = os.path.join(out, parts[1], parts[2])
        os.makedirs(os.path.dirname(dest), exist_ok=True)
        with open(dest, "wb") as f:
            f.write(data)
        found = True
    return out if found else None


def package_of(zf):
    manifest = zf.read("AndroidManifest.xml").decode("utf-8")
    return re.search(r'package="([^"]+)"', manifest).group(1)


def read_rules():
    rules = []
    lists = os.path.join(ROOT, "tools", "sources")
    for name in sorted(os.listdir(lists)):
        with open(os.path.join(lists, name)) as f:
            for line in f:
                line = line.split("#", 1)[0].strip()
                if line:
                    rules.append((not line.startswith("!"), line.lstrip("!")))
    plain = {p for inc, p in rules if inc and not any(c in p for c in "*?[")}
    return [(inc, p) for inc, p in rules if not inc or p not in plain], plain


def matches(rel, rules, plain):
    keep = rel in plain
    for include, pattern in rules:
        if fnmatch.fnmatchcase(rel, pattern):
            keep = include
    return keep


def stage_sources():
    rules, plain = read_rules()
    wanted = set()
    for dirpath, _, files in os.walk(SRC):
        for name in files:
            rel = os.path.relpath(os.path.join(dirpath, name), SRC)
            if matches(rel, rules, plain):
                wanted.add(rel)
    for dirpath, _, files in os.walk(STAGE):
        for name in files:
            rel = os.path.relpath(os.path.join(dirpath, name), STAGE)
            if rel not in wanted:
                os.remove(os.path.join(dirpath, name))
    for rel in wanted:
        src, dest = os.path.join(SRC, rel), os.path.join(STAGE, rel)
        if not os.path.exists(dest) or os.path.getmtime(dest) != os.path.getmtime(src):
            os.makedirs(os.path.dirname(dest), exist_ok=True)
            shutil.copy2(src, dest)
    print("prepare_build: %d sources staged" % len(wanted))


def aar_resources():
    """Unpacks the AARs (again when their set changes); returns their res folders and packages."""
    res_dirs, packages = [], list(SDK_R)
    aars = sorted(a for a in os.listdir(AARS) if a.endswith(".aar"))
    stamp = os.path.join(TARGET, "aars.done")
    fresh = not os.path.exists(stamp) or open(stamp).read() != "\n".join(aars)
    for aar in aars:
        with zipfile.ZipFile(os.path.join(AARS, aar)) as zf:
            if fresh:
                unpack_classes(zf)
                res = copy_res(aar, zf)
            else:
                res = os.path.join(AAR_RES, aar[:-4])
                res = res if os.path.isdir(res) else None
            if res:
                res_dirs.append(res)
                pkg = package_of(zf)
                if pkg not in OWN_R and pkg not in packages:
                    packages.append(pkg)
    if fresh:
        with open(stamp, "w") as f:
            f.write("\n".join(aars))
    return res_dirs, packages


def run_aapt(apk, r_dir):
    res_dirs, packages = aar_resources()
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", os.path.join(ROOT, "src", "main", "AndroidManifest.xml"),
           "-S", os.path.join(ROOT, "src", "main", "res")]
    for res in res_dirs:
        cmd += ["-S", res]
    cmd += ["--extra-packages", ":".join(packages), "-I", FRAMEWORK, "-F", apk, "-J", r_dir]
    assets = os.path.join(ROOT, "src", "main", "assets")
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    r = subprocess.run(cmd, capture_output=True, text=True)
    if r.returncode:
        sys.exit("aapt failed:\n" + "\n".join(l for l in (r.stdout + r.stderr).splitlines()
                                                if "nothing matches overlay" not in l))


def main():
    os.makedirs(CLASSES, exist_ok=True)
    shutil.rmtree(GEN_R, ignore_errors=True)
    os.makedirs(GEN_R)
    run_aapt(os.path.join(TARGET, "res.apk"), GEN_R)
    stage_sources()


if __name__ == "__main__":
    main()
