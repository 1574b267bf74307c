/* Stand-in for the Eclipse Sapphire modeling framework, which no registry serves: own code, written from this project's callers. */

package org.eclipse.sapphire.modeling.xml.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.eclipse.sapphire.modeling.ValueBindingImpl;

/**
 * On a value property constant: the binding class that stores the value, where it is not the text
 * of an XML element. The class needs a public no-argument constructor.
 */
@Retention( RetentionPolicy.RUNTIME )
@Target( ElementType.FIELD )
public @interface CustomXmlValueBinding
{
    Class<? extends ValueBindingImpl> value();
}
