/* Stand-in for the Eclipse workspace of the host IDE, which is not rebuilt here: a project is a folder of the workspace root. */

package org.eclipse.core.resources;

/**
 * The workspace the IDE works in.
 */
public interface IWorkspace
{
    IWorkspaceRoot getRoot();
}
