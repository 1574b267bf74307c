/* Stand-in for the Eclipse Sapphire modeling framework, which no registry serves: own code, written from this project's callers. */

package org.eclipse.sapphire.modeling;

import java.util.Objects;

/**
 * The outcome of a validation or an operation: OK, or an error with a message.
 */
public final class Status
{
    private enum Severity
    {
        OK,
        ERROR
    }

    private final Severity severity;
    private final String message;

    private Status( final Severity severity, final String message )
    {
        this.severity = severity;
        this.message = message;
    }

    public static Status createOkStatus()
    {
        return new Status( Severity.OK, "" );
    }

    public static Status createErrorStatus( final String message )
    {
        return new Status( Severity.ERROR, message );
    }

    public boolean ok()
    {
        return this.severity == Severity.OK;
    }

    @Override
    public boolean equals( final Object obj )
    {
        return obj instanceof Status && ( (Status) obj ).severity == this.severity &&
               ( (Status) obj ).message.equals( this.message );
    }

    @Override
    public int hashCode()
    {
        return Objects.hash( this.severity, this.message );
    }

    @Override
    public String toString()
    {
        return this.ok() ? "OK" : "ERROR: " + this.message;
    }
}
