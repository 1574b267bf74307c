/*
 * Provides an execute body for an executable model element that ignores its context and monitor
 * and always returns an OK status.
 */
package com.liferay.studio.eclipse.kaleo.core.op.internal;

import org.eclipse.sapphire.modeling.IExecutableModelElement;
import org.eclipse.sapphire.modeling.ProgressMonitor;
import org.eclipse.sapphire.modeling.Status;

/**
 * This type contains implementations of the operation methods.
 */
public final class DefaultOpMethods
{
    public static final Status execute( final IExecutableModelElement context, final ProgressMonitor monitor )
    {
        return Status.createOkStatus();
    }
}
