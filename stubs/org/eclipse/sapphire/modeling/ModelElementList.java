/* Stand-in for the Eclipse Sapphire modeling framework, which no registry serves: own code, written from this project's callers. */

package org.eclipse.sapphire.modeling;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The elements of a list property: one element per child resource of its binding, in the
 * binding's order. An element stays the same object while its resource stays in the list.
 */
public class ModelElementList<T extends IModelElement> implements Iterable<T>
{
    private final ModelElement parent;
    private final ListProperty property;
    private ListBindingImpl binding;
    private List<T> elements = Collections.emptyList();

    public ModelElementList( final IModelParticle parent, final ModelProperty property )
    {
        this.parent = (ModelElement) parent;
        this.property = (ListProperty) property;
    }

    public void init( final ListBindingImpl binding )
    {
        this.binding = binding;
        sync();
    }

    /**
     * Re-reads the binding; broadcasts a content event and returns true when the elements changed.
     */
    public boolean refresh()
    {
        if( sync() )
        {
            this.parent.broadcast( new PropertyContentEvent( this.parent, this.property ) );
            return true;
        }

        return false;
    }

    @SuppressWarnings( "unchecked" )
    private boolean sync()
    {
        final List<T> result = new ArrayList<T>();

        for( Resource resource : this.binding.read() )
        {
            T element = null;

            for( T old : this.elements )
            {
                if( old.resource() == resource )
                {
                    element = old;
                }
            }

            if( element == null )
            {
                element = this.binding.type( resource ).instantiate( this.parent, this.property, resource );
            }

            result.add( element );
        }

        final boolean changed = ! result.equals( this.elements );

        for( T old : this.elements )
        {
            if( ! result.contains( old ) )
            {
                old.dispose();
            }
        }

        this.elements = Collections.unmodifiableList( result );
        return changed;
    }

    public int size()
    {
        return this.elements.size();
    }

    public T get( final int index )
    {
        return this.elements.get( index );
    }

    public Iterator<T> iterator()
    {
        return this.elements.iterator();
    }

    /**
     * Adds a new element of the list's item type at the end and returns it.
     */
    @SuppressWarnings( "unchecked" )
    public T addNewElement()
    {
        synchronized( this.parent.root() )
        {
            final Resource resource = this.binding.add( ModelElementType.read( this.property.getTypeClass() ) );
            this.parent.refresh( this.property, false );

            for( T element : this.elements )
            {
                if( element.resource() == resource )
                {
                    return element;
                }
            }

            throw new IllegalStateException( "the new element of " + this.property + " did not appear" );
        }
    }

    public void remove( final T element )
    {
        synchronized( this.parent.root() )
        {
            if( this.elements.contains( element ) )
            {
                this.binding.remove( element.resource() );
                this.parent.refresh( this.property, false );
            }
        }
    }
}
