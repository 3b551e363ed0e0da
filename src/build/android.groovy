// Build step that Gradle's Android plugin would do: unpack the AARs' classes, package the app's and the
// libraries' resources with Debian's aapt (R classes + the .ap_ Robolectric reads), and write BuildConfig.
import java.util.zip.ZipFile

def target = new File(project.build.directory)
def gen = new File(target, 'generated-sources/android')
def classes = new File(target, 'classes')
def testClasses = new File(target, 'test-classes')

def unzip = { File zip, File dest, Closure accept ->
    new ZipFile(zip).withCloseable { z ->
        z.entries().each { e ->
            if (e.directory || !accept(e.name)) return
            def out = new File(dest, e.name)
            out.parentFile.mkdirs()
            out.withOutputStream { os -> os << z.getInputStream(e) }
        }
    }
}

def resDirs = []
def packages = []
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    def dir = new File(target, "aars/${a.groupId}-${a.artifactId}-${a.version}")
    if (!dir.exists()) unzip(a.file, dir) { true }
    def dest = a.scope == 'test' ? testClasses : classes
    dir.eachFileRecurse { f ->
        if (f.name.endsWith('.jar') && (f.name == 'classes.jar' || f.parentFile.name == 'libs'))
            unzip(f, dest) { !it.startsWith('META-INF/') || it.startsWith('META-INF/services/') || it.endsWith('.kotlin_module') }
    }
    def res = new File(dir, 'res')
    if (res.exists() && res.list().length > 0) {
        // aapt v1 rejects <id name="x"/> and knows no android:lStar (API 31).
        res.eachFileRecurse { f ->
            if (f.name.endsWith('.xml') && f.parentFile.name.startsWith('values')) {
                def text = f.getText('UTF-8')
                def fixed = text.replaceAll(/<id name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
                        .replaceAll(/<attr name="android:lStar"\s*\/>/, '')
                if (fixed != text) f.setText(fixed, 'UTF-8')
            }
        }
        resDirs << res
    }
    def manifest = new File(dir, 'AndroidManifest.xml')
    if (manifest.exists()) {
        def m = manifest.text =~ /package="([^"]+)"/
        if (m.find() && m.group(1) != 'com.example') packages << m.group(1)
    }
}

gen.mkdirs()
def cmd = ['aapt', 'package', '-f', '--auto-add-overlay', '-M', "${project.basedir}/src/main/AndroidManifest.xml",
           '-I', project.properties['framework.res'], '-S', "${project.basedir}/src/main/res"]
resDirs.each { cmd += ['-S', it.path] }
cmd += ['-F', new File(target, 'app.ap_').path, '-m', '-J', gen.path, '--extra-packages', packages.unique().join(':')]
def proc = cmd.execute()
def err = new StringBuffer()
proc.consumeProcessErrorStream(err)
proc.inputStream.text
if (proc.waitFor() != 0) throw new IllegalStateException("aapt failed:\n" + err)

// The committed R.java is the app's own; library R classes keep android:lStar at the index of lStar.
new File(gen, 'com/example/R.java').delete()
gen.eachFileRecurse { f ->
    if (f.name != 'R.java') return
    def text = f.text
    def fixed = text.replaceAll(/(public static (?:final )?int (\w+)_lStar\s*=\s*(\w+);)/) { all, decl, name, idx ->
        text.contains("${name}_android_lStar") ? decl : "${decl}\n        public static final int ${name}_android_lStar=${idx};"
    }
    if (fixed != text) f.text = fixed
}

new File(gen, 'com/example/BuildConfig.java').text = """package com.example;

public final class BuildConfig {
    public static final boolean DEBUG = ${project.properties['build.debug']};
    public static final String BASE_URL = "${project.properties['backend.url']}";
}
"""
project.addCompileSourceRoot(gen.path)

testClasses.mkdirs()
new File(testClasses, 'com/android/tools').mkdirs()
new File(testClasses, 'com/android/tools/test_config.properties').text =
        "android_resource_apk=${new File(target, 'app.ap_').path}\n"
