/*
 * Keeps the string property PROP_RESOURCE_ACTION of a model element in a cached Value that is read
 * lazily from the resource binding. The getter performs a forced refresh the first time it is
 * called. The setter normalizes its input and writes to the binding only on a real change.
 * refreshProperty rebuilds the cache and broadcasts the matching initialization, content,
 * validation and enablement events. The read and write overrides send this property to the getter
 * and setter and leave all other properties to the superclass, with every touch of the cache made
 * under the root() lock.
 */
package com.liferay.studio.eclipse.kaleo.core.model.internal;

import com.liferay.studio.eclipse.kaleo.core.model.ResourceAction;

import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.PropertyContentEvent;
import org.eclipse.sapphire.modeling.PropertyEnablementEvent;
import org.eclipse.sapphire.modeling.PropertyInitializationEvent;
import org.eclipse.sapphire.modeling.PropertyValidationEvent;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.services.ValueNormalizationService;

public final class ResourceActionImpl extends ModelElement implements ResourceAction
{
    /**
     * Cached property value; stays null until the first read or forced refresh, and is never
     * cleared afterwards.
     */
    private Value<String> pResourceAction;
    
    public ResourceActionImpl( final IModelParticle parent, final ModelProperty parentProperty, final Resource resource )
    {
        super( TYPE, parent, parentProperty, resource );
    }

    public ResourceActionImpl( final Resource resource ) 
    {
        super( TYPE, null, null, resource );
    }

    public Value<String> getResourceAction()
    {
        synchronized( root() )
        {
            if( this.pResourceAction == null )
            {
                // A forced refresh is the only way to load it, since refreshProperty skips null
                // fields when force is false.
                refresh( PROP_RESOURCE_ACTION, true );
            }
            
            return this.pResourceAction;
        }
    }

    public void setResourceAction( String value )
    {
        synchronized( root() )
        {
            // "" is mapped to null, so an empty string removes the value instead of storing empty
            // text.
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            // After keyword decoding and normalization, the input has the same shape as getText
            // output.
            value = PROP_RESOURCE_ACTION.decodeKeywords( value );
            value = service( PROP_RESOURCE_ACTION, ValueNormalizationService.class ).normalize( value );
            
            // The field is forced to load and match the binding before it is compared, so getText
            // is never called on null.
            refresh( PROP_RESOURCE_ACTION, true );

            // If the normalized input equals the stored text, for example "view" against "view",
            // the binding is not written and no events follow.
            if( ! equal( this.pResourceAction.getText( false ), value ) )
            {
                resource().binding( PROP_RESOURCE_ACTION ).write( value );
                // Rebuilds from the binding after the write; this refresh is what sends content
                // and validation events to listeners.
                refresh( PROP_RESOURCE_ACTION, false );
            }
        }
    }
    
    @Override
    protected void refreshProperty( ModelProperty property, final boolean force )
    {
        synchronized( root() )
        {
            // Refining to this element's property variant lets the identity comparison below
            // succeed.
            property = property.refine( this );
            
            if( property == PROP_RESOURCE_ACTION )
            {
                // A never-read property is left alone unless forced, so unrelated refreshes do not
                // load it.
                if( this.pResourceAction != null || force )
                {
                    final Value<String> oldValue = this.pResourceAction;
                    String val = resource().binding( PROP_RESOURCE_ACTION ).read();
                    // Binding text is keyword-encoded and then normalized, the inverse direction
                    // of the setter's decode step.
                    this.pResourceAction = new Value<String>( this, PROP_RESOURCE_ACTION, service( PROP_RESOURCE_ACTION, ValueNormalizationService.class ).normalize( PROP_RESOURCE_ACTION.encodeKeywords( val ) ) );
                    this.pResourceAction.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_RESOURCE_ACTION );
                    
                    // A first load sends only an initialization event, with no content, validation
                    // or enablement comparison.
                    if( oldValue == null )
                    {
                        broadcast( new PropertyInitializationEvent( this, PROP_RESOURCE_ACTION ) );
                    }
                    else
                    {
                        if( this.pResourceAction.equals( oldValue ) )
                        {
                            // Restoring the earlier instance when the values are equal keeps the
                            // same object in the field and suppresses content and validation
                            // events.
                            this.pResourceAction = oldValue;
                        }
                        else
                        {
                            // A change in either the stored text or the default text counts as a
                            // content change.
                            if( ! equal( this.pResourceAction.getText( false ), oldValue.getText( false ) ) || ! equal( this.pResourceAction.getDefaultText(), oldValue.getDefaultText() ) )
                            {
                                broadcast( new PropertyContentEvent( this, PROP_RESOURCE_ACTION ) );
                            }

                            if( ! this.pResourceAction.validation().equals( oldValue.validation() ) )
                            {
                                broadcast( new PropertyValidationEvent( this, PROP_RESOURCE_ACTION, oldValue.validation(), this.pResourceAction.validation() ) );
                            }
                        }
                        
                        // Enablement changes are broadcast independently of whether the value
                        // changed.
                        if( enablementRefreshResult.changed() )
                        {
                            broadcast( new PropertyEnablementEvent( this, PROP_RESOURCE_ACTION, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                        }
                    }
                }
            }
        }
    }
    
    @Override
    public Object read( ModelProperty property )
    {
        property = property.refine( this );
        
        if( property == PROP_RESOURCE_ACTION )
        {
            return getResourceAction();
        }
        
        return super.read( property );
    }
    
    @Override
    public void write( ValueProperty property, final Object value )
    {
        property = (ValueProperty) property.refine( this );
        
        if( property == PROP_RESOURCE_ACTION )
        {
            // Casts to String, so this property accepts only String or null through the generic
            // write.
            setResourceAction( (String) value );
        }
        else
        {
            super.write( property, value );
        }
    }
    
}
