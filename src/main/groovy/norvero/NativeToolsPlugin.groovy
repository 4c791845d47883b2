/*
 * Plugin whose apply method adds nothing to the project.
 */
package norvero

import org.gradle.api.Plugin
import org.gradle.api.Project

/**
norvero plugin implementation
*/
class NativeToolsPlugin implements Plugin<Project>
{
    void apply(Project project)
    {
        
    }
}
