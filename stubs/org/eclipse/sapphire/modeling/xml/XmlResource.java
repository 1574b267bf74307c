/* Stand-in for the Eclipse Sapphire modeling framework, which no registry serves: own code, written from this project's callers. */

package org.eclipse.sapphire.modeling.xml;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.sapphire.modeling.BindingImpl;
import org.eclipse.sapphire.modeling.ElementBindingImpl;
import org.eclipse.sapphire.modeling.ImpliedElementProperty;
import org.eclipse.sapphire.modeling.ListBindingImpl;
import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.ValueBindingImpl;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.xml.annotations.CustomXmlValueBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The resource of an element stored in an XML element. Bindings are made from the XmlBinding
 * annotations of the properties and read and change the DOM in place, so content that the model
 * does not map stays as it is. The XML element of an implied child is made on its first write.
 */
public class XmlResource extends Resource
{
    private Element element;
    private final String path;

    public XmlResource( final XmlResource parent, final Element element )
    {
        super( parent );
        this.element = element;
        this.path = null;
    }

    /**
     * An implied child at the given path below the parent's element.
     */
    protected XmlResource( final XmlResource parent, final String path )
    {
        super( parent );
        this.path = path;
    }

    /**
     * This resource's XML element; when it does not exist yet, made if create, else null.
     */
    public Element getXmlElement( final boolean create )
    {
        if( this.element == null && this.path != null )
        {
            final Element base = ( (XmlResource) parent() ).getXmlElement( create );
            this.element = base == null ? null : find( base, this.path, create );
        }

        return this.element;
    }

    /**
     * The element at a path of local names below a base element, made if create, else null when
     * absent. The empty path is the base itself.
     */
    protected static Element find( final Element base, final String path, final boolean create )
    {
        Element current = base;

        for( String name : path.isEmpty() ? new String[ 0 ] : path.split( "/" ) )
        {
            Element next = null;

            for( Element child : children( current, name ) )
            {
                next = child;
                break;
            }

            if( next == null )
            {
                if( ! create )
                {
                    return null;
                }

                next = current.getOwnerDocument().createElementNS( current.getNamespaceURI(), name );
                next.setPrefix( current.getPrefix() );
                current.appendChild( next );
            }

            current = next;
        }

        return current;
    }

    protected static List<Element> children( final Element parent, final String localName )
    {
        final List<Element> result = new ArrayList<Element>();

        for( Node node = parent.getFirstChild(); node != null; node = node.getNextSibling() )
        {
            if( node instanceof Element )
            {
                final String name = node.getLocalName() != null ? node.getLocalName() : node.getNodeName();

                if( name.equals( localName ) )
                {
                    result.add( (Element) node );
                }
            }
        }

        return result;
    }

    /**
     * Replaces the content of an element with the text, as CDATA if asked.
     */
    protected static void setText( final Element element, final String text, final boolean cdata )
    {
        while( element.getFirstChild() != null )
        {
            element.removeChild( element.getFirstChild() );
        }

        element.appendChild( cdata ? element.getOwnerDocument().createCDATASection( text )
            : element.getOwnerDocument().createTextNode( text ) );
    }

    @Override
    protected BindingImpl createBinding( final ModelProperty property )
    {
        final XmlBinding xml = property.getAnnotation( XmlBinding.class );
        final CustomXmlValueBinding custom = property.getAnnotation( CustomXmlValueBinding.class );
        BindingImpl binding = null;

        if( custom != null )
        {
            try
            {
                binding = custom.value().getConstructor().newInstance();
            }
            catch( ReflectiveOperationException e )
            {
                throw new IllegalStateException( e );
            }
        }
        else if( xml != null && property instanceof ValueProperty )
        {
            binding = new ValueBindingImpl()
            {
                public String read()
                {
                    final Element base = getXmlElement( false );
                    final Element target = base == null ? null : find( base, xml.path(), false );
                    return target == null ? null : target.getTextContent();
                }

                public void write( final String value )
                {
                    if( value == null )
                    {
                        final Element base = getXmlElement( false );
                        final Element target = base == null ? null : find( base, xml.path(), false );

                        if( target != null && xml.path().isEmpty() )
                        {
                            setText( target, "", false );
                        }
                        else if( target != null )
                        {
                            target.getParentNode().removeChild( target );
                        }
                    }
                    else
                    {
                        setText( find( getXmlElement( true ), xml.path(), true ), value, xml.cdata() );
                    }
                }
            };
        }
        else if( xml != null && property instanceof ListProperty )
        {
            final int slash = xml.path().lastIndexOf( '/' );
            final String container = slash < 0 ? "" : xml.path().substring( 0, slash );
            final String item = xml.path().substring( slash + 1 );

            binding = new ListBindingImpl()
            {
                private final Map<Element, Resource> items = new IdentityHashMap<Element, Resource>();

                public List<Resource> read()
                {
                    final Element base = getXmlElement( false );
                    final Element parent = base == null ? null : find( base, container, false );
                    final List<Resource> result = new ArrayList<Resource>();

                    if( parent != null )
                    {
                        for( Element child : children( parent, item ) )
                        {
                            result.add( item( child ) );
                        }
                    }

                    return result;
                }

                public Resource add( final ModelElementType type )
                {
                    final Element parent = find( getXmlElement( true ), container, true );
                    final Element child = parent.getOwnerDocument().createElementNS( parent.getNamespaceURI(), item );
                    child.setPrefix( parent.getPrefix() );
                    parent.appendChild( child );
                    return item( child );
                }

                private Resource item( final Element child )
                {
                    if( ! this.items.containsKey( child ) )
                    {
                        this.items.put( child, new XmlResource( XmlResource.this, child ) );
                    }

                    return this.items.get( child );
                }

                public void remove( final Resource resource )
                {
                    final Element child = ( (XmlResource) resource ).getXmlElement( false );
                    child.getParentNode().removeChild( child );
                    this.items.remove( child );
                }
            };
        }
        else if( xml != null && property instanceof ImpliedElementProperty )
        {
            final Resource child = new XmlResource( this, xml.path() );

            binding = new ElementBindingImpl()
            {
                public Resource read()
                {
                    return child;
                }

                public Resource create( final ModelElementType type )
                {
                    return child;
                }

                public void remove()
                {
                }
            };
        }
        else if( xml != null )
        {
            binding = new ElementBindingImpl()
            {
                private Element current;
                private Resource child;

                public Resource read()
                {
                    final Element base = getXmlElement( false );
                    final Element target = base == null ? null : find( base, xml.path(), false );

                    if( target != this.current )
                    {
                        this.current = target;
                        this.child = target == null ? null : child( target );
                    }

                    return this.child;
                }

                private Resource child( final Element target )
                {
                    try
                    {
                        return xml.resource().getConstructor( XmlResource.class, Element.class )
                            .newInstance( XmlResource.this, target );
                    }
                    catch( ReflectiveOperationException e )
                    {
                        throw new IllegalStateException( e );
                    }
                }

                public Resource create( final ModelElementType type )
                {
                    find( getXmlElement( true ), xml.path(), true );
                    return read();
                }

                public void remove()
                {
                    if( read() != null )
                    {
                        this.current.getParentNode().removeChild( this.current );
                    }
                }
            };
        }

        if( binding != null )
        {
            binding.init( element(), property, null );
        }

        return binding;
    }
}
