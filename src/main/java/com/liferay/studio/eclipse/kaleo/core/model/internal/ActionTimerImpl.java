/*
 * Holds an action timer's model data, loaded lazily from a backing Resource: two string values
 * (description, name), a metadata handle and three child lists (actions, notifications, timers).
 * Getters lock on root() and force a first refresh to build a property object, and refreshProperty
 * builds or re-reads it and broadcasts initialization, content, validation or enablement events.
 * Setters normalize the input, write to the resource binding only when the stored text differs,
 * then refresh without force so listeners hear of the change. read and write route generic
 * property access to these typed members, and disposeProperties tears down child elements already
 * loaded.
 */
package com.liferay.studio.eclipse.kaleo.core.model.internal;

import com.liferay.studio.eclipse.kaleo.core.model.Action;
import com.liferay.studio.eclipse.kaleo.core.model.ActionNotification;
import com.liferay.studio.eclipse.kaleo.core.model.ActionTimer;
import com.liferay.studio.eclipse.kaleo.core.model.Timer;
import com.liferay.studio.eclipse.kaleo.core.model.WorkflowNodeMetadata;

import java.util.Iterator;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ListBindingImpl;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelElementHandle;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.PropertyContentEvent;
import org.eclipse.sapphire.modeling.PropertyEnablementEvent;
import org.eclipse.sapphire.modeling.PropertyInitializationEvent;
import org.eclipse.sapphire.modeling.PropertyValidationEvent;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.services.ValueNormalizationService;

public final class ActionTimerImpl extends ModelElement implements ActionTimer
{
	/**
	 * Creates an element nested under a parent particle through parentProperty, sharing the given
	 * resource.
	 */
	public ActionTimerImpl(IModelParticle parent,
			ModelProperty parentProperty, Resource resource) {
		super(TYPE, parent, parentProperty, resource);
	}
    /**
     * Creates an element with no parent or parent property, as used for a model root over the
     * given resource.
     */
    public ActionTimerImpl( final Resource resource )
    {
        super( TYPE, null, null, resource );
    }

    /**
     * Property fields stay null until first loaded by a forced refresh; refreshProperty and
     * disposeProperties treat null as never loaded and do not create the property on a non-forced
     * pass.
     */
    private ModelElementList<Action> pActions;
    private Value<String> pDescription;
    private ModelElementHandle<WorkflowNodeMetadata> pMetadata;
    private Value<String> pName;
    private ModelElementList<ActionNotification> pNotifications;
    private ModelElementList<Timer> pTimers;

    public ModelElementList<Action> getActions()
    {
        // Locking on root() serializes this with refreshProperty and the setters under one
        // monitor, so the lazy null check and creation cannot interleave with another thread's
        // refresh.
        synchronized( root() )
        {
            if( this.pActions == null )
            {
                // The forced refresh is what fills pActions, through the PROP_ACTIONS branch of
                // refreshProperty; without force that branch would leave the field null and null
                // would be returned.
                refresh( PROP_ACTIONS, true );
            }

            return this.pActions;
        }
    }

    
    /**
     * Only properties that were loaded are touched, so disposal never creates lists or handles
     * just to discard them; the string values own no child elements and need no disposal.
     */
    protected void disposeProperties()
    {
        if( this.pActions != null )
        {
            for( Iterator iterator = this.pActions.iterator(); iterator.hasNext(); )
            {
                final IModelElement element = (IModelElement) iterator.next();
                element.dispose();
            }
        }

        if( this.pMetadata != null )
        {
            // Passing false asks for the current metadata element without creating one, and the
            // null check covers a handle that holds no element.
            final IModelElement element = this.pMetadata.element( false );

            if( element != null )
            {
                element.dispose();
            }
        }

        if( this.pNotifications != null )
        {
            for( Iterator iterator = this.pNotifications.iterator(); iterator.hasNext(); )
            {
                final IModelElement element = (IModelElement) iterator.next();
                element.dispose();
            }
        }

        if( this.pTimers != null )
        {
            for( Iterator iterator = this.pTimers.iterator(); iterator.hasNext(); )
            {
                final IModelElement element = (IModelElement) iterator.next();
                element.dispose();
            }
        }

    }

    public Value<String> getDescription()
    {
        synchronized( root() )
        {
            if( this.pDescription == null )
            {
                refresh( PROP_DESCRIPTION, true );
            }

            return this.pDescription;
        }
    }

    public void setDescription( String value )
    {
        synchronized( root() )
        {
            // An empty string is treated as null, so setting "" clears the value just as null
            // does.
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }

            // Keywords are decoded and the text normalized here, while refreshProperty encodes
            // keywords then normalizes when reading, so the comparison below works on the same raw
            // form that the binding stores.
            value = PROP_DESCRIPTION.decodeKeywords( value );
            value = service( PROP_DESCRIPTION, ValueNormalizationService.class ).normalize( value );

            // Forcing the refresh guarantees pDescription is loaded and current before getText is
            // called on it below.
            refresh( PROP_DESCRIPTION, true );

            // getText(false) gives the stored text without substituting a default; when it already
            // equals the new value, e.g. storing "x" over "x", nothing is written and no event
            // fires.
            if( ! equal( this.pDescription.getText( false ), value ) )
            {
                resource().binding( PROP_DESCRIPTION ).write( value );
                // A non-forced refresh re-reads the written text and broadcasts content or
                // validation events by comparing against the previous Value.
                refresh( PROP_DESCRIPTION, false );
            }
        }
    }

    public ModelElementHandle<WorkflowNodeMetadata> getMetadata()
    {
        synchronized( root() )
        {
            if( this.pMetadata == null )
            {
                refresh( PROP_METADATA, true );
            }

            return this.pMetadata;
        }
    }

    public Value<String> getName()
    {
        synchronized( root() )
        {
            if( this.pName == null )
            {
                refresh( PROP_NAME, true );
            }

            return this.pName;
        }
    }

    public void setName( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }

            value = PROP_NAME.decodeKeywords( value );
            value = service( PROP_NAME, ValueNormalizationService.class ).normalize( value );

            refresh( PROP_NAME, true );

            if( ! equal( this.pName.getText( false ), value ) )
            {
                resource().binding( PROP_NAME ).write( value );
                refresh( PROP_NAME, false );
            }
        }
    }

    public ModelElementList<ActionNotification> getNotifications()
    {
        synchronized( root() )
        {
            if( this.pNotifications == null )
            {
                refresh( PROP_NOTIFICATIONS, true );
            }

            return this.pNotifications;
        }
    }

    public ModelElementList<Timer> getTimers()
    {
        synchronized( root() )
        {
            if( this.pTimers == null )
            {
                refresh( PROP_TIMERS, true );
            }

            return this.pTimers;
        }
    }

    
    protected void refreshProperty( ModelProperty property, final boolean force )
    {
        synchronized( root() )
        {
            // Refining resolves the property against this element first, so the identity
            // comparisons with the PROP_ constants below match the refined form.
            property = property.refine( this );

            if( property == PROP_ACTIONS )
            {
                // An unloaded list is created only on a forced refresh; a non-forced pass leaves
                // it unloaded and sends nothing.
                if( this.pActions == null )
                {
                    if( force )
                    {
                        this.pActions = new ModelElementList( this, PROP_ACTIONS );
                        final ListBindingImpl binding = resource().binding( PROP_ACTIONS );
                        // The list is bound to the resource's list binding before any
                        // initialization event, so listeners see its contents from the start.
                        this.pActions.init( binding );
                        refreshPropertyEnablement( PROP_ACTIONS );
                        broadcast( new PropertyInitializationEvent( this, PROP_ACTIONS ) );
                    }
                }
                else
                {
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_ACTIONS );
                    // The list's own refresh reports whether it already notified listeners; an
                    // enablement event is broadcast only when it did not, so one change does not
                    // produce two notifications.
                    final boolean notified = this.pActions.refresh();

                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        broadcast( new PropertyEnablementEvent( this, PROP_ACTIONS, 
                            enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                    }
                }
            }
            else if( property == PROP_DESCRIPTION )
            {
                // A value property is re-read when already loaded or when forced; otherwise it
                // stays unloaded.
                if(this.pDescription != null || force )
                {
                    final Value<String> oldValue = this.pDescription;

                    final String val = resource().binding( PROP_DESCRIPTION ).read();

                    // A fresh Value is built from the binding text with keywords encoded and then
                    // normalized, the reverse of the steps in setDescription.
                    this.pDescription = new Value( this, PROP_DESCRIPTION, 
                        service( PROP_DESCRIPTION, ValueNormalizationService.class ).normalize( PROP_DESCRIPTION.encodeKeywords( val ) ) );

                    this.pDescription.init();
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_DESCRIPTION );

                    // A null old value means this is the first load, so only an initialization
                    // event is sent and no content, validation or enablement comparison is made.
                    if( oldValue == null )
                    {
                        broadcast( new PropertyInitializationEvent( this, PROP_DESCRIPTION ) );
                    }
                    else
                    {
                        if( this.pDescription.equals( oldValue ) )
                        {
                            // When the new Value equals the old one, the old instance is kept, so
                            // holders of the previous object keep a current reference and no
                            // events fire.
                            this.pDescription = oldValue;
                        }
                        else
                        {
                            // A content event fires when either the stored text or the default
                            // text differs, e.g. stored text staying null while the default
                            // changes still counts as a content change.
                            if( ! equal( this.pDescription.getText( false ), oldValue.getText( false ) ) || 
                                ! equal( this.pDescription.getDefaultText(), oldValue.getDefaultText() ) )
                            {
                                broadcast( new PropertyContentEvent( this, PROP_DESCRIPTION ) );
                            }

                            // Validation results are compared separately, so a content change that
                            // leaves validation equal sends no validation event.
                            if( ! this.pDescription.validation().equals( oldValue.validation() ) )
                            {
                                broadcast
                                (
                                    new PropertyValidationEvent
                                    (
                                        this, PROP_DESCRIPTION, 
                                        oldValue.validation(), 
                                        this.pDescription.validation()
                                    )
                                );
                            }
                        }

                        // Enablement is checked even when the value itself is unchanged, since
                        // enablement can change on its own.
                        if( enablementRefreshResult.changed() )
                        {
                            broadcast
                            (
                                new PropertyEnablementEvent
                                (
                                    this, PROP_DESCRIPTION, 
                                    enablementRefreshResult.before(), 
                                    enablementRefreshResult.after()
                                )
                            );
                        }
                    }
                }
            }
            else if( property == PROP_METADATA )
            {
                if( this.pMetadata == null )
                {
                    if( force )
                    {
                        // The metadata handle is initialized without a binding argument, unlike
                        // the lists, and otherwise follows the same create-once-on-force path.
                        this.pMetadata = new ModelElementHandle( this, PROP_METADATA );

                        this.pMetadata.init();
                        refreshPropertyEnablement( PROP_METADATA );
                        broadcast( new PropertyInitializationEvent( this, PROP_METADATA ) );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_METADATA );
                    // As with the lists, the handle's refresh result decides whether a separate
                    // enablement event is still needed.
                    final boolean notified = this.pMetadata.refresh();

                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        broadcast( new PropertyEnablementEvent( this, PROP_METADATA, 
                            enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                    }
                }
            }
            else if( property == PROP_NAME )
            {
                // Same load-or-force rule as the description branch, applied to the name value.
                if( this.pName != null || force )
                {
                    final Value<String> oldValue = this.pName;

                    final String val = resource().binding( PROP_NAME ).read();

                    this.pName = new Value( this, PROP_NAME, 
                        service( PROP_NAME, ValueNormalizationService.class ).normalize( PROP_NAME.encodeKeywords( val ) ) );

                    this.pName.init();
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_NAME );

                    if( oldValue == null )
                    {
                        broadcast( new PropertyInitializationEvent( this, PROP_NAME ) );
                    }
                    else
                    {
                        // An equal re-read keeps the previous name Value instance and sends no
                        // content or validation event.
                        if( this.pName.equals( oldValue ) )
                        {
                            this.pName = oldValue;
                        }
                        else
                        {
                            if( ! equal( this.pName.getText( false ), oldValue.getText( false ) ) || 
                                ! equal( this.pName.getDefaultText(), oldValue.getDefaultText() ) )
                            {
                                broadcast( new PropertyContentEvent( this, PROP_NAME ) );
                            }

                            if( ! this.pName.validation().equals( oldValue.validation() ) )
                            {
                                broadcast
                                (
                                    new PropertyValidationEvent
                                    (
                                        this, PROP_NAME, 
                                        oldValue.validation(), 
                                        this.pName.validation()
                                    )
                                );
                            }
                        }

                        if( enablementRefreshResult.changed() )
                        {
                            broadcast
                            (
                                new PropertyEnablementEvent
                                (
                                    this, PROP_NAME, 
                                    enablementRefreshResult.before(), 
                                    enablementRefreshResult.after()
                                )
                            );
                        }
                    }
                }
            }
            else if( property == PROP_NOTIFICATIONS )
            {
                if( this.pNotifications == null )
                {
                    if( force )
                    {
                        this.pNotifications = new ModelElementList( this, PROP_NOTIFICATIONS );
                        final ListBindingImpl binding = resource().binding( PROP_NOTIFICATIONS );
                        this.pNotifications.init( binding );
                        refreshPropertyEnablement( PROP_NOTIFICATIONS );
                        broadcast( new PropertyInitializationEvent( this, PROP_NOTIFICATIONS ) );
                    }
                }
                else
                {
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_NOTIFICATIONS );
                    final boolean notified = this.pNotifications.refresh();

                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        broadcast( new PropertyEnablementEvent( this, PROP_NOTIFICATIONS, 
                            enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                    }
                }
            }
            else if( property == PROP_TIMERS )
            {
                if( this.pTimers == null )
                {
                    if( force )
                    {
                        this.pTimers = new ModelElementList( this, PROP_TIMERS );
                        final ListBindingImpl binding = resource().binding( PROP_TIMERS );
                        this.pTimers.init( binding );
                        refreshPropertyEnablement( PROP_TIMERS );
                        broadcast( new PropertyInitializationEvent( this, PROP_TIMERS ) );
                    }
                }
                else
                {
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_TIMERS );
                    final boolean notified = this.pTimers.refresh();

                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        broadcast( new PropertyEnablementEvent( this, PROP_TIMERS, 
                            enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                    }
                }
            }
        }
    }

    
    public Object read( ModelProperty property )
    {
        // The property is refined before dispatch so it can match the constants; unknown
        // properties fall through to the superclass.
        property = property.refine( this );

        if( property == PROP_ACTIONS )
        {
            // Reading through the getter means a generic read also triggers lazy loading of an
            // unloaded property.
            return getActions();
        }
        else if( property == PROP_DESCRIPTION )
        {
            return getDescription();
        }
        else if( property == PROP_METADATA )
        {
            return getMetadata();
        }
        else if( property == PROP_NAME )
        {
            return getName();
        }
        else if( property == PROP_NOTIFICATIONS )
        {
            return getNotifications();
        }
        else if( property == PROP_TIMERS )
        {
            return getTimers();
        }

        return super.read( property );
    }

    
    public void write( ValueProperty property, Object value )
    {
        // Only the two string value properties are handled here; the value is cast to String, so a
        // non-String argument raises ClassCastException.
        property = (ValueProperty) property.refine( this );

        if( property == PROP_DESCRIPTION )
        {
            setDescription( (String) value );
        }
        else if( property == PROP_NAME )
        {
            setName( (String) value );
        }
        else
        {
            // Any other value property is delegated to the superclass.
            super.write( property, value );
        }
    }
}
