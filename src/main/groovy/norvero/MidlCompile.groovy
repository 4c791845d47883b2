/*
 * Gradle task that runs midl.exe on one .idl file and writes the generated files into a target
 * directory. The task action sets PATH and INCLUDE to fixed tool and header directories. It then
 * builds the argument list from the source, the optional header name and the target. Finally it
 * launches the tool through project.exec and sends its console output and errors to files in the
 * task's temporary directory.
 */
package norvero

import org.gradle.api.DefaultTask
import org.gradle.api.file.DirectoryProperty
import org.gradle.api.file.RegularFileProperty
import org.gradle.api.tasks.Input
import org.gradle.api.tasks.InputFile
import org.gradle.api.tasks.Optional
import org.gradle.api.tasks.OutputDirectory
import org.gradle.api.tasks.TaskAction

class MidlCompile extends DefaultTask
{
    // the .idl file
    @InputFile
    RegularFileProperty source = newInputFile()

    // optional the name of the .h header file
    @Input @Optional
    String header
    
    // the target directory
    @OutputDirectory
    DirectoryProperty target = newOutputDirectory()

    @TaskAction
    void compile()
    {
        // These entries are passed to the process so the compiler finds its helper tools and
        // system headers in the listed folders.
        def env = new HashMap()
        env.put('PATH','C:\\Program Files (x86)\\Windows Kits\\10\\bin\\10.0.17134.0\\x64;C:\\Program Files (x86)\\Microsoft Visual Studio\\2017\\Professional\\VC\\Tools\\MSVC\\14.14.26428\\bin\\HostX64\\x64')
        env.put('INCLUDE','C:\\Program Files (x86)\\Microsoft Visual Studio\\2017\\Professional\\VC\\Tools\\MSVC\\14.14.26428\\include;C:\\Program Files (x86)\\Windows Kits\\10\\include\\10.0.17134.0\\ucrt;C:\\Program Files (x86)\\Windows Kits\\10\\include\\10.0.17134.0\\shared;C:\\Program Files (x86)\\Windows Kits\\10\\include\\10.0.17134.0\\um;C:\\Program Files (x86)\\Windows Kits\\10\\include\\10.0.17134.0\\winrt;C:\\Program Files (x86)\\Windows Kits\\10\\include\\10.0.17134.0\\cppwinrt')
        def cmd = new ArrayList()
        cmd.add('/nologo')
        // When header is null, no /header switch is passed at all.
        if(header != null) {cmd.add('/header'); cmd.add(header)}
        cmd.add('/out'); cmd.add(target.get())
        cmd.add(source.get())

        def output, error
        try { project.exec
        {
            // Opening each stream truncates the file, so the output and error files hold only the
            // latest run.
            standardOutput = output = new FileOutputStream(new File(getTemporaryDir(),'/output'))
            errorOutput = error = new FileOutputStream(new File(getTemporaryDir(), '/error'))
            environment(env)
            executable(project.file('C:/Program Files (x86)/Windows Kits/10/bin/10.0.17134.0/x64/midl.exe'))
            args(cmd)
        } } finally { output?.close(); error?.close() }
    }
}
