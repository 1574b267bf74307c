/* Stand-in for the Eclipse Sapphire modeling framework, which no registry serves: own code, written from this project's callers. */

package org.eclipse.sapphire.modeling;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;

import org.eclipse.sapphire.modeling.annotations.Type;

/**
 * A property of an element type, declared as a constant of the element interface. Its annotations
 * are those of the constant's field.
 */
public abstract class ModelProperty
{
    private final ModelElementType type;
    private final String name;
    Field field;

    protected ModelProperty( final ModelElementType type, final String name )
    {
        this.type = type;
        this.name = name;
    }

    public String getName()
    {
        return this.name;
    }

    public <A extends Annotation> A getAnnotation( final Class<A> annotation )
    {
        this.type.properties();
        return this.field == null ? null : this.field.getAnnotation( annotation );
    }

    /**
     * The content type of a value property (String when not annotated), or the item type of a list
     * or element property.
     */
    public Class<?> getTypeClass()
    {
        final Type type = getAnnotation( Type.class );
        return type == null ? String.class : type.value();
    }

    /**
     * The property of the given element's type that has this name: the one the element's Impl
     * compares with. A property the element's type does not hold is returned as it is.
     */
    public ModelProperty refine( final IModelElement element )
    {
        final ModelProperty refined = element.type().property( this.name );
        return refined == null ? this : refined;
    }

    @Override
    public String toString()
    {
        return this.type.getModelElementClass().getSimpleName() + "." + this.name;
    }
}
