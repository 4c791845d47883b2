/*
 * Runs Debian's gradle on the example build and on small builds written into a temporary folder,
 * each applying the plug-in by its id and the Windows-drive stand-in.
 */
package norvero

import org.junit.Test

import static org.junit.Assert.*

class NativeToolsPluginTest
{
    // Absolute working directory, so tests must run from the project root; the example folder and
    // target/classes are resolved against it.
    static final File root = new File('').absoluteFile
    // JUnit makes a new instance per test method, so each test gets its own empty folder, while
    // repeated build calls within one test reuse it and keep earlier outputs.
    File dir = File.createTempDir()

    // runs the tasks, checks gradle's exit code and returns its output
    String gradle(File project, int exit, String... tasks)
    {
        // --no-daemon starts a fresh Gradle each time, so a rebuilt target/classes is always
        // picked up.
        def process = (['gradle', '--no-daemon', '-p', project.path] + tasks.toList()).execute()
        def text = new StringBuffer()
        // Stdout and stderr share one buffer, and the call waits for the process to end, which
        // exitValue needs.
        process.waitForProcessOutput(text, text)
        // The whole log is the failure message, so a wrong exit code shows Gradle's output.
        assertEquals(text.toString(), exit, process.exitValue())
        text.toString()
    }

    // writes build.gradle with the given tasks and the given files into dir, then runs the tasks
    String build(String tasks, Map<String, String> files, int exit, String... names)
    {
        // An empty settings.gradle makes dir a root build, so Gradle does not look for settings in
        // parent folders.
        new File(dir, 'settings.gradle').text = ''
        // The plug-in classes come from target/classes, so they must be compiled before these
        // tests run.
        new File(dir, 'build.gradle').text = """
buildscript { dependencies { classpath files('$root/target/classes') } }
apply plugin: 'norvero'
apply from: '$root/stubs/windows.gradle'
$tasks"""
        // Parent folders are created so nested names such as a/hello.h work.
        files.each { name, text -> def file = new File(dir, name); file.parentFile.mkdirs(); file.text = text }
        gradle(dir, exit, names)
    }

    String example(String name)
    {
        new File(root, "example/$name").text
    }

    @Test
    void exampleMidlWritesNamedHeaderAndInterfaceIds()
    {
        // Old output is deleted first so the assertions see only files from this run.
        new File(root, 'example/build/midl').deleteDir()
        gradle(new File(root, 'example'), 0, 'midl')
        assertTrue(example('build/midl/hello_h.h').contains('IHello'))
        assertTrue(example('build/midl/hello_i.c').contains('IID_IHello'))
    }

    @Test
    void exampleRcCompilesStringFromIncludedHeader()
    {
        new File(root, 'example/build/hello.res').delete()
        gradle(new File(root, 'example'), 0, 'rc')
        // String resources in a .res file are stored as UTF-16LE text.
        def res = new String(new File(root, 'example/build/hello.res').bytes, 'UTF-16LE')
        assertTrue(res.contains('Hello from include'))
    }

    @Test
    void midlWithoutHeaderNamesItAfterTheIdlRerunsOnNewHeaderAndKeepsErrors()
    {
        def task = "task midl(type: norvero.MidlCompile) { source.set(file(idl + '.idl')); target.set(file('out')); " +
            "if (project.hasProperty('h')) header = h }"
        def files = ['hello.idl': example('hello.idl'), 'bad.idl': 'interface {\n']
        build(task, files, 0, 'midl', '-Pidl=hello')
        assertTrue(new File(dir, 'out/hello.h').text.contains('IHello'))
        assertTrue(new File(dir, 'out/hello_i.c').exists())

        // a new header name alone makes the task run again
        build(task, files, 0, 'midl', '-Pidl=hello', '-Ph=named.h')
        assertTrue(new File(dir, 'out/named.h').exists())

        // bad.idl has a syntax error, so the run fails with exit 1, but the error file must still
        // be written.
        build(task, files, 1, 'midl', '-Pidl=bad')
        assertTrue(new File(dir, 'build/tmp/midl/error').text.contains('syntax error'))
    }

    @Test
    void rcPassesIncludesInOrderAndRequiresLanguage()
    {
        def task = "task rc(type: norvero.ResourceCompile) { source.set(file('hello.rc')); includes.from('a', 'b'); " +
            "if (project.hasProperty('lang')) language.set(lang); target.set(file('hello.res')) }"
        def files = ['hello.rc': example('hello.rc'), 'a/hello.h': '#define HELLO_TEXT "from a"',
            'b/hello.h': '#define HELLO_TEXT "from b"']
        // Both folders define HELLO_TEXT, and a is listed first, so only "from a" should appear.
        build(task, files, 0, 'rc', '-Plang=0x409')
        def res = new String(new File(dir, 'hello.res').bytes, 'UTF-16LE')
        assertTrue(res.contains('from a'))
        assertFalse(res.contains('from b'))

        // Without -Plang the language property is left unset, and Gradle's validation fails the
        // build.
        def out = build(task, files, 1, 'rc')
        assertTrue(out, out.contains("No value has been specified for property 'language'"))
    }
}
