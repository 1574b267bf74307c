/* Stand-in for the Eclipse workspace of the host IDE, which is not rebuilt here: a project is a folder of the workspace root. */

package org.eclipse.core.resources;

import java.io.File;

/**
 * A project of the workspace.
 */
public interface IProject
{
    String getName();

    /**
     * Here exists() only checks for a folder on disk; Eclipse checks whether the project is in the
     * workspace.
     */
    boolean exists();

    /**
     * The project's folder on disk.
     */
    File getLocation();
}
