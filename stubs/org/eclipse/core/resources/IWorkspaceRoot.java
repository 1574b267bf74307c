/* Stand-in for the Eclipse workspace of the host IDE, which is not rebuilt here: a project is a folder of the workspace root. */

package org.eclipse.core.resources;

/**
 * The root of the workspace, holding its projects.
 */
public interface IWorkspaceRoot
{
    /**
     * The project of the given name, whether or not it exists.
     */
    IProject getProject( String name );
}
