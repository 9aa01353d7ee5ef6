import java.util.zip.ZipFile
import javax.tools.ToolProvider

def base      = project.basedir
def target    = new File(project.build.directory)
def classes   = new File(project.build.outputDirectory)
def testClasses = new File(project.build.testOutputDirectory)
def aarRoot   = new File(target, 'aar')
def genR      = new File(target, 'generated-sources/r')
def apk       = new File(target, 'resources.ap_')
def manifest  = new File(base, 'src/main/AndroidManifest.xml')
def appRes    = new File(base, 'src/main/res')
def assets    = new File(base, 'src/main/assets')
def props     = project.properties
def appPkg    = props['android.package']

if (!new File(props['framework.res']).file)
  throw new org.apache.maven.plugin.MojoExecutionException("${props['framework.res']} missing: apt-get install -y aapt android-framework-res")
// Library classes are unpacked into target/classes and target/test-classes: start those clean so that no
// class of a dependency that was removed or changed version lingers (all Kotlin is recompiled anyway).
classes.deleteDir(); testClasses.deleteDir()

def unzip = { File zip, File dest, Closure<Boolean> accept = { true } ->
  new ZipFile(zip).withCloseable { zf ->
    zf.entries().each { e ->
      if (e.directory || !accept(e.name)) return
      def out = new File(dest, e.name)
      out.parentFile.mkdirs()
      zf.getInputStream(e).withCloseable { ins -> out.withOutputStream { it << ins } }
    }
  }
}

// AARs were built with aapt2; rewrite the few value forms that aapt 1 rejects.
def fixValues = { File res ->
  if (!res.directory) return
  res.eachDir { d ->                                   // -v30+ folders need a newer framework than aapt links against
    def v = d.name =~ /-v(\d+)(-|$)/
    if (v.find() && (v.group(1) as int) > 29) d.deleteDir()
  }
  res.eachFileMatch(~/values.*/) { d ->
    d.eachFileMatch(~/.*\.xml/) { f ->
      def t = f.getText('UTF-8')
      def u = t.replaceAll(/<id name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')        // <id/> is aapt2-only
               .replaceAll(/<attr format="[^"]*" name="(android:[^"]+)"/, '<attr name="$1"')     // format on android: attr
               .replaceAll(/<attr name="(android:[^"]+)" format="[^"]*"/, '<attr name="$1"')     //  = redefinition for aapt 1
               .replaceAll(/<dimen name="([^"]+)">([-0-9.]+%p?)<\/dimen>/,                      // fraction-valued dimen
                           '<item name="$1" type="dimen" format="fraction">$2</item>')
      if (u != t) f.setText(u, 'UTF-8')
    }
  }
  res.eachDir { d ->                                   // aapt 1 needs an id created (@+id) before use
    if (d.name.startsWith('values')) return
    d.eachFileMatch(~/.*\.xml/) { f ->
      def t = f.getText('UTF-8')
      def u = t.replace('"@id/', '"@+id/')
      if (u != t) f.setText(u, 'UTF-8')
    }
  }
}

// project.artifacts is in Maven's resolution order: a library comes before its dependencies,
// so with aapt's "first -S wins" rule a library overrides the libraries it depends on.
def aars = project.artifacts.findAll { it.type == 'aar' }
def resArgs = []
def pkgs = new LinkedHashSet<String>()
aars.each { a ->
  def dir = new File(aarRoot, "${a.groupId}-${a.artifactId}-${a.version}")
  if (!dir.directory) {                               // unpacked once per version, then reused
    def tmp = new File(aarRoot, dir.name + '.tmp')
    tmp.deleteDir()
    unzip(a.file, tmp)
    fixValues(new File(tmp, 'res'))
    tmp.renameTo(dir)
  }
  def out = a.scope == 'test' ? testClasses : classes
  def jars = [new File(dir, 'classes.jar')] + (new File(dir, 'libs').listFiles()?.findAll { it.name.endsWith('.jar') } ?: [])
  jars.findAll { it.exists() }.each { unzip(it, out) { n -> n != 'META-INF/MANIFEST.MF' } }
  if (a.scope != 'test') {
    def res = new File(dir, 'res')
    if (res.directory) resArgs += ['-S', res.path]
    def m = new File(dir, 'AndroidManifest.xml').text =~ /package\s*=\s*"([^"]+)"/
    if (m.find()) pkgs << m.group(1)
  }
}
pkgs.remove(appPkg)
log.info("android: ${aars.size()} AARs, ${pkgs.size()} library R packages")

// The app's own res gets the same aapt-1 rewrites, on a copy.
def appResFixed = new File(target, 'res-app')
appResFixed.deleteDir()
if (appRes.directory) {
  appRes.eachFileRecurse { f ->
    if (f.file) { def o = new File(appResFixed, appRes.toPath().relativize(f.toPath()).toString()); o.parentFile.mkdirs(); o.bytes = f.bytes }
  }
  fixValues(appResFixed)
}

genR.deleteDir(); genR.mkdirs()
def cmd = [props['aapt'], 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', manifest.path, '-S', appResFixed.path] + resArgs +
          (assets.directory ? ['-A', assets.path] : []) +
          ['-I', props['framework.res'], '-J', genR.path, '-F', apk.path]
def proc
try { proc = new ProcessBuilder(cmd.collect { it.toString() }).redirectErrorStream(true).start() }
catch (IOException e) { throw new org.apache.maven.plugin.MojoExecutionException("cannot run ${props['aapt']}: apt-get install -y aapt android-framework-res", e) }
def aaptOut = proc.inputStream.text
if (proc.waitFor() != 0) {
  throw new org.apache.maven.plugin.MojoExecutionException("aapt failed (" + cmd.join(' ') + "):\n" + aaptOut)
}
if (aaptOut.trim()) log.info(aaptOut.trim())

// R: aapt writes the app's R.java with every resource. Each library package gets an R whose nested
// classes extend the app's (made non-final), so library bytecode's getstatic androidx/x/R$attr.foo
// resolves through the superclass: one R.java to compile instead of one full copy per package.
def appR = new File(genR, appPkg.replace('.', '/') + '/R.java')
def rText = appR.getText('UTF-8').replace('public static final class ', 'public static class ')
appR.setText(rText, 'UTF-8')
def types = (rText =~ /public static class (\w+) \{/).collect { it[1] }
pkgs.each { pkg ->
  def f = new File(genR, pkg.replace('.', '/') + '/R.java')
  f.parentFile.mkdirs()
  f.setText("package ${pkg};\npublic final class R {\n  private R() {}\n" +
      types.collect { t -> "  public static final class ${t} extends ${appPkg}.R.${t} { private ${t}() {} }\n" }.join('') +
      "}\n", 'UTF-8')
}
def rFiles = []
genR.eachFileRecurse { if (it.name == 'R.java') rFiles << it.path }
classes.mkdirs()
def rc = ToolProvider.systemJavaCompiler.run(null, null, null,
    (['-nowarn', '-encoding', 'UTF-8', '--release', '8', '-d', classes.path] + rFiles) as String[])
if (rc != 0) throw new org.apache.maven.plugin.MojoExecutionException("javac of R.java failed")

def cfg = new File(testClasses, 'com/android/tools/test_config.properties')
cfg.parentFile.mkdirs()
cfg.text = """android_merged_manifest=${manifest.absolutePath}
android_resource_apk=${apk.absolutePath}
android_custom_package=${appPkg}
"""

// The app's sources that are in the build: src/main/java less the prefixes in ${app.exclude}.
def appSrc = new File(target, 'app-src')
def javaSrc = new File(base, 'src/main/java')
def excluded = (session.userProperties['app.exclude'] ?: props['app.exclude'] ?: '').split(/\s+/).findAll { it }
appSrc.deleteDir()
javaSrc.eachFileRecurse { f ->
  if (!f.file) return
  def rel = javaSrc.toPath().relativize(f.toPath()).toString()
  if (excluded.any { rel.startsWith(it) }) return
  def o = new File(appSrc, rel); o.parentFile.mkdirs(); o.bytes = f.bytes
}
