/* Stand-in for the Eclipse workspace of the host IDE, which is not rebuilt here: a project is a folder of the workspace root. */

package org.eclipse.core.resources;

import java.io.File;

/**
 * Gives the workspace: its root is the folder that the system property workspace.root names (the
 * current folder when unset), and each of its sub-folders is a project.
 */
public final class ResourcesPlugin
{
    /**
     * Eclipse has no such property; this stub reads the workspace root from it.
     */
    public static final String WORKSPACE_ROOT = "workspace.root";

    public static IWorkspace getWorkspace()
    {
        // A new workspace is built on every call and the property is read afresh, unlike Eclipse,
        // which returns one workspace for the running platform.
        final File root = new File( System.getProperty( WORKSPACE_ROOT, "." ) );

        return new IWorkspace()
        {
            public IWorkspaceRoot getRoot()
            {
                return new IWorkspaceRoot()
                {
                    public IProject getProject( final String name )
                    {
                        return new IProject()
                        {
                            public String getName()
                            {
                                return name;
                            }

                            public boolean exists()
                            {
                                // Only a name that is a direct sub-folder of the root counts, so
                                // "a/b" or "../x" gives false.
                                return root.getAbsoluteFile().toPath().normalize().equals( getLocation().getAbsoluteFile().toPath().normalize().getParent() )
                                    && getLocation().isDirectory();
                            }

                            public File getLocation()
                            {
                                return new File( root, name );
                            }
                        };
                    }
                };
            }
        };
    }
}
