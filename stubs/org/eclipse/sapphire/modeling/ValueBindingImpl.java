/* Stand-in for the Eclipse Sapphire modeling framework, which no registry serves: own code, written from this project's callers. */

package org.eclipse.sapphire.modeling;

/**
 * The binding of a value property: reads and writes its text; null is no value.
 */
public abstract class ValueBindingImpl extends BindingImpl
{
    public abstract String read();

    public abstract void write( String value );
}
