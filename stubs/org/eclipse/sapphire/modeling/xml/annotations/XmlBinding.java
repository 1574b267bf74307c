/* Stand-in for the Eclipse Sapphire modeling framework, which no registry serves: own code, written from this project's callers. */

package org.eclipse.sapphire.modeling.xml.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.eclipse.sapphire.modeling.xml.XmlResource;

/**
 * On a property constant: where the property lives in the XML, as a path of element names below
 * the element's own XML element, matched by local name.
 * <ul>
 * <li>value property: the text of the element at the path ("" is the element's own text);</li>
 * <li>list property: the last name is the item element, the names before it its container
 * (for example assignments/roles/role);</li>
 * <li>element property: the child element at the path, made on first write.</li>
 * </ul>
 * Elements of the path are created when first written and removed when a value is cleared.
 */
@Retention( RetentionPolicy.RUNTIME )
@Target( ElementType.FIELD )
public @interface XmlBinding
{
    String path();

    /**
     * Whether a value is written as CDATA, as text holding code is.
     */
    boolean cdata() default false;

    /**
     * For an element property: the resource class of the child, made with its parent resource and
     * its XML element.
     */
    Class<? extends XmlResource> resource() default XmlResource.class;
}
