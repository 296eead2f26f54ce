"""Build step run by Maven (exec-maven-plugin): Maven puts no AAR on a class path, so this unpacks
each AAR that dependency:copy-dependencies left in <target>/aars, puts its classes into
<target>/classes, makes R.java for the app and every AAR with resources, and the resource apk,
with Debian's aapt, and writes the test_config.properties by which Robolectric finds them."""
import io, os, re, subprocess, sys, zipfile

target = os.path.abspath(sys.argv[1])
classes = os.path.join(target, 'classes')
packages, res_dirs = [], []
for name in sorted(os.listdir(os.path.join(target, 'aars'))):
    aar = zipfile.ZipFile(os.path.join(target, 'aars', name))
    for entry in aar.namelist():
        if entry == 'classes.jar' or re.fullmatch(r'libs/[^/]+\.jar', entry):
            jar = zipfile.ZipFile(io.BytesIO(aar.read(entry)))
            jar.extractall(classes, [e for e in jar.namelist() if not e.startswith('META-INF')])
    res = [e for e in aar.namelist() if e.startswith('res/') and not e.endswith('/')]
    if res:
        folder = os.path.join(target, 'aar-res', name[:-4])
        aar.extractall(folder, res)
        res_dirs += ['-S', os.path.join(folder, 'res')]
        manifest = aar.read('AndroidManifest.xml').decode()
        packages.append(re.search(r'package="([^"]+)"', manifest).group(1))

gen = os.path.join(target, 'generated-sources', 'r')
os.makedirs(gen, exist_ok=True)
apk = os.path.join(target, 'resources.ap_')
manifest = os.path.abspath('src/main/AndroidManifest.xml')
subprocess.run(['aapt', 'package', '-f', '-m', '-J', gen, '-M', manifest, '-S', 'src/main/res', *res_dirs,
                '--auto-add-overlay', '-I', '/usr/share/android-framework-res/framework-res.apk',
                '--extra-packages', ':'.join(packages), '-F', apk], check=True)

config = os.path.join(target, 'test-classes', 'com', 'android', 'tools')
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, 'test_config.properties'), 'w') as out:
    out.write(f'android_resource_apk={apk}\nandroid_merged_manifest={manifest}\n'
              'android_custom_package=com.raldazo.app.alb32\n')
