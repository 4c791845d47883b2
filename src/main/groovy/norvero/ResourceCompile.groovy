/*
 * Gradle task that compiles one .rc resource script into a compiled resource file with rc.exe. The
 * task action sets PATH and INCLUDE to fixed directories. It adds a /I pair for each include
 * directory, then the language and the output file, and puts the source last. It runs the tool
 * through project.exec and captures its output and errors in the task's temporary directory.
 */
package norvero

import org.gradle.api.DefaultTask
import org.gradle.api.file.ConfigurableFileCollection
import org.gradle.api.file.RegularFileProperty
import org.gradle.api.provider.Property
import org.gradle.api.tasks.Input
import org.gradle.api.tasks.InputFile
import org.gradle.api.tasks.InputFiles
import org.gradle.api.tasks.OutputFile
import org.gradle.api.tasks.TaskAction

class ResourceCompile extends DefaultTask
{
    // the .rc file
    @InputFile
    RegularFileProperty source = newInputFile()

    // the compiled resource file
    @OutputFile
    RegularFileProperty target = newOutputFile()

    // include directories, each passed with /I
    @InputFiles
    ConfigurableFileCollection includes = project.files()

    // This is a required input: language.get() throws if no value is set, and changing the value
    // makes the task out of date.
    @Input 
    Property<String> language = project.objects.property(String)

    @TaskAction
    void compile()
    {
        def env = new HashMap()
        env.put('PATH','C:\\Program Files (x86)\\Windows Kits\\10\\bin\\10.0.17134.0\\x64;C:\\Program Files (x86)\\Microsoft Visual Studio\\2017\\Professional\\VC\\Tools\\MSVC\\14.14.26428\\bin\\HostX64\\x64')
        env.put('INCLUDE','C:\\Program Files (x86)\\Microsoft Visual Studio\\2017\\Professional\\VC\\Tools\\MSVC\\14.14.26428\\include;C:\\Program Files (x86)\\Windows Kits\\10\\include\\10.0.17134.0\\ucrt;C:\\Program Files (x86)\\Windows Kits\\10\\include\\10.0.17134.0\\shared;C:\\Program Files (x86)\\Windows Kits\\10\\include\\10.0.17134.0\\um;C:\\Program Files (x86)\\Windows Kits\\10\\include\\10.0.17134.0\\winrt;C:\\Program Files (x86)\\Windows Kits\\10\\include\\10.0.17134.0\\cppwinrt')
        def cmd = new ArrayList()
        // Arguments follow the collection's iteration order, so for directories a and b the
        // command begins /I a /I b.
        includes.forEach {file -> cmd.add('/I'); cmd.add(file)}
        cmd.add('/l'); cmd.add(language.get())
        cmd.add('/fo'); cmd.add(target.get())
        cmd.add(source.get())

        def output, error
        try { project.exec
        {
            // Each run truncates these files, so they hold only the latest run's messages.
            standardOutput = output = new FileOutputStream(new File(getTemporaryDir(),'/output'))
            errorOutput = error = new FileOutputStream(new File(getTemporaryDir(), '/error'))
            environment(env)
            executable(project.file('C:/Program Files (x86)/Windows Kits/10/bin/10.0.17134.0/x64/rc.exe'))
            args(cmd)
        } } finally { output?.close(); error?.close() }
    }
}
