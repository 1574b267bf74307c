/*
 * Resolves a project name through the workspace root; since getProject hands back a handle for any
 * name, the exists() check is what turns an unknown name into null.
 */
package com.liferay.studio.eclipse.kaleo.core.op.internal;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.sapphire.services.ReferenceService;

/**
 * Resolves a project name to the workspace project of that name; null when there is none.
 */
public class ProjectReferenceService extends ReferenceService
{
    @Override
    public Object resolve( final String reference )
    {
        final IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject( reference );

        return project.exists() ? project : null;
    }
}
