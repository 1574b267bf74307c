/*
 * Backs a Sapphire model element with two string values (description, name) and one child element
 * handle (metadata), all read from and written to a Resource binding. The getters lazily build
 * cached Value or handle objects by calling refreshProperty with force set, all while holding the
 * root() lock. The setters normalize their input, compare it with freshly read text, write through
 * the binding only on a change, and refresh again so listeners receive events. read and write send
 * generic property access to these typed accessors and pass any other property to the superclass.
 */
package com.liferay.studio.eclipse.kaleo.core.op.internal;

import com.liferay.studio.eclipse.kaleo.core.model.WorkflowNodeMetadata;
import com.liferay.studio.eclipse.kaleo.core.op.ChooseDiagramNode;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelElementHandle;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.PropertyContentEvent;
import org.eclipse.sapphire.modeling.PropertyEnablementEvent;
import org.eclipse.sapphire.modeling.PropertyInitializationEvent;
import org.eclipse.sapphire.modeling.PropertyValidationEvent;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.services.ValueNormalizationService;

public final class ChooseDiagramNodeImpl extends ModelElement implements ChooseDiagramNode
{
    /**
     * Cached property objects stay null until first read or a forced refresh; refreshProperty
     * replaces them as the underlying resource changes.
     */
    private Value<String> pDescription;
    private ModelElementHandle<WorkflowNodeMetadata> pMetadata;
    private Value<String> pName;
    
    public ChooseDiagramNodeImpl( final IModelParticle parent, final ModelProperty parentProperty, final Resource resource )
    {
        super( TYPE, parent, parentProperty, resource );
    }
    
    public ChooseDiagramNodeImpl( final Resource resource )
    {
        // Used for a root element: it has no parent particle or parent property.
        super( TYPE, null, null, resource );
    }
    
    public Value<String> getDescription()
    {
        // Locking on root() makes reads, writes and refreshes on elements that share the same root
        // run one at a time.
        synchronized( root() )
        {
            if( this.pDescription == null )
            {
                // Force is required here, since a non-forced refresh of a null cache does nothing.
                refresh(PROP_DESCRIPTION,true);
            }
            return this.pDescription;
        }
    }
    
    public void setDescription( String value )
    {
        synchronized( root() )
        {
            // An empty string is turned into null, so clearing the field and unsetting it store
            // the same thing.
            if(value != null && value.equals(""))
            {
                value = null;
            }
            // Decoding keywords here reverses the encodeKeywords step that refreshProperty applies
            // when reading.
            value = PROP_DESCRIPTION.decodeKeywords(value);
            value = service(PROP_DESCRIPTION,ValueNormalizationService.class).normalize(value);
            // Refreshing first makes the comparison use the resource's current text rather than a
            // stale cache, so unchanged input causes no write and no events.
            refresh(PROP_DESCRIPTION,true);
            if(!equal(this.pDescription.getText(false),value))
            {
                this.resource().binding(PROP_DESCRIPTION).write(value);
                // The cache now exists, so a non-forced refresh rereads the written text and
                // broadcasts any content, validation or enablement change.
                refresh(PROP_DESCRIPTION,false);
            }
        }
    }
    
    public ModelElementHandle<WorkflowNodeMetadata> getMetadata()
    {
        synchronized( root() )
        {
            if( this.pMetadata == null )
            {
                refresh(PROP_METADATA,true);
            }
            return this.pMetadata;
        }
    }
    
    /**
     * Only a handle that was already created is checked, and a null child element is skipped.
     */
    protected void disposeProperties()
    {
        if(this.pMetadata != null)
        {
            final IModelElement element = this.pMetadata.element(false);
            if(element != null)
            {
                element.dispose();
            }
        }
    }
    
    public Value<String> getName()
    {
        synchronized( root() )
        {
            if( this.pName == null )
            {
                refresh(PROP_NAME,true);
            }
            return this.pName;
        }
    }
    
    public void setName( String value )
    {
        synchronized( root() )
        {
            if(value != null && value.equals(""))
            {
                value = null;
            }
            value = PROP_NAME.decodeKeywords(value);
            value = service(PROP_NAME,ValueNormalizationService.class).normalize(value);
            refresh(PROP_NAME,true);
            if(!equal(this.pName.getText(false),value))
            {
                this.resource().binding(PROP_NAME).write(value);
                refresh(PROP_NAME,false);
            }
        }
    }
    
    @SuppressWarnings(value = { "unchecked", "unused","rawtypes" })protected void refreshProperty(ModelProperty property, boolean force)
    {
        synchronized( root() )
        {
            // The identity (==) checks below rely on refine returning the matching property
            // constant for this element.
            property = property.refine(this);
            if( property == PROP_DESCRIPTION )
            {
                // With no cached value and no force, nothing happens, which keeps creation lazy
                // until the first get.
                if( this.pDescription != null || force )
                {
                    final Value<String> oldValue = this.pDescription;
                    final String val = this.resource().binding(PROP_DESCRIPTION).read();
                    this.pDescription = new Value<String>(this, PROP_DESCRIPTION,
                        service(PROP_DESCRIPTION,ValueNormalizationService.class).normalize(PROP_DESCRIPTION.encodeKeywords(val)));
                    this.pDescription.init();
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(property);
                    // First creation only announces initialization; change events need an old
                    // value to compare against.
                    if(oldValue == null)
                    {
                        broadcast(new PropertyInitializationEvent(this,PROP_DESCRIPTION));
                    }
                    else
                    {
                        // An equal replacement is discarded, so callers keep the same instance and
                        // no content or validation event fires. An enablement change is still
                        // reported.
                        if(this.pDescription.equals(oldValue))
                        {
                            this.pDescription = oldValue;
                        }
                        else
                        {
                            // A content event fires when either the text or the default text
                            // differs, for example when the default changes while the stored text
                            // stays null.
                            if(!equal(this.pDescription.getText(false),oldValue.getText(false)) || !equal(this.pDescription.getDefaultText(),oldValue.getDefaultText()))
                            {
                                broadcast(new PropertyContentEvent(this,PROP_DESCRIPTION));
                            }
                            if(!this.pDescription.validation().equals(oldValue.validation()))
                            {
                                broadcast(new PropertyValidationEvent(this,PROP_DESCRIPTION,oldValue.validation(),this.pDescription.validation()));
                            }
                        }
                        if(enablementRefreshResult.changed())
                        {
                            broadcast(new PropertyEnablementEvent(this,property,enablementRefreshResult.before(),enablementRefreshResult.after()));
                        }
                    }
                }
            }
            else if( property == PROP_METADATA )
            {
                // The handle is created only on a forced refresh; once it exists, later refreshes
                // go to the handle itself.
                if( this.pMetadata == null )
                {
                    if( force )
                    {
                        this.pMetadata = new ModelElementHandle<WorkflowNodeMetadata>(this,PROP_METADATA);
                        this.pMetadata.init();
                        refreshPropertyEnablement(property);
                        broadcast(new PropertyInitializationEvent(this,property));
                    }
                }
                else
                {
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(property);
                    final boolean notified = this.pMetadata.refresh();
                    // The enablement event is skipped when the handle's refresh returns true, and
                    // is sent only when enablement changed.
                    if(!notified && enablementRefreshResult.changed())
                    {
                        broadcast(new PropertyEnablementEvent(this,property,enablementRefreshResult.before(),enablementRefreshResult.after()));
                    }
                }
            }
            else if( property == PROP_NAME )
            {
                if( this.pName != null || force )
                {
                    final Value<String> oldValue = this.pName;
                    final String val = this.resource().binding(PROP_NAME).read();
                    // The same read, normalize and compare steps as for the description, applied
                    // to the name.
                    this.pName = new Value(this, PROP_NAME,
                        service(PROP_NAME,ValueNormalizationService.class).normalize(PROP_NAME.encodeKeywords(val)));
                    this.pName.init();
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(property);
                    if(oldValue == null)
                    {
                        broadcast(new PropertyInitializationEvent(this,PROP_NAME));
                    }
                    else
                    {
                        if(this.pName.equals(oldValue))
                        {
                            this.pName = oldValue;
                        }
                        else
                        {
                            if(!equal(this.pName.getText(false),oldValue.getText(false)) || !equal(this.pName.getDefaultText(),oldValue.getDefaultText()))
                            {
                                broadcast(new PropertyContentEvent(this,PROP_NAME));
                            }
                            if(!this.pName.validation().equals(oldValue.validation()))
                            {
                                broadcast(new PropertyValidationEvent(this,PROP_NAME,oldValue.validation(),this.pName.validation()));
                            }
                        }
                        if(enablementRefreshResult.changed())
                        {
                            broadcast(new PropertyEnablementEvent(this,property,enablementRefreshResult.before(),enablementRefreshResult.after()));
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Description and name are returned as their cached Value objects and metadata as its handle;
     * any other property goes to the superclass.
     */
    public Object read(ModelProperty property)
    {
        property = property.refine(this);
        if(property == PROP_DESCRIPTION)
        {
            return getDescription();
        }
        else if(property == PROP_METADATA)
        {
            return getMetadata();
        }
        else if(property == PROP_NAME)
        {
            return getName();
        }
        return super.read(property);
    }
    
    public void write(ValueProperty property, Object value)
    {
        property = (ValueProperty)property.refine(this);
        if(property == PROP_DESCRIPTION)
        {
            // A non-String value fails here with a ClassCastException.
            setDescription((String)value);
        }
        else if(property == PROP_NAME)
        {
            setName((String)value);
        }
        else
        {
            super.write(property,value);
        }
    }
}
