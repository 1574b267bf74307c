/*
 * Backs a workflow condition element with nine properties: four text values (description, name,
 * script, script language), four element lists (actions, notifications, timers, transitions) and
 * one single-element handle (metadata). Each property field starts as null and is built lazily the
 * first time its getter asks for a forced refresh. refreshProperty is the only code that creates
 * or rebuilds a field from the resource bindings, and it broadcasts initialization, content,
 * validation and enablement events as needed. The setters normalize their input and write through
 * the binding, and read/write route generic property access to these typed accessors, all while
 * holding the lock on root().
 */
package com.liferay.studio.eclipse.kaleo.core.op.internal;

import com.liferay.studio.eclipse.kaleo.core.model.Action;
import com.liferay.studio.eclipse.kaleo.core.model.ActionNotification;
import com.liferay.studio.eclipse.kaleo.core.model.ScriptLanguageType;
import com.liferay.studio.eclipse.kaleo.core.model.Timer;
import com.liferay.studio.eclipse.kaleo.core.model.Transition;
import com.liferay.studio.eclipse.kaleo.core.model.WorkflowNodeMetadata;
import com.liferay.studio.eclipse.kaleo.core.op.NewNodeOp;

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
import org.eclipse.sapphire.services.ValueSerializationMasterService;

/**
 * Every accessor synchronizes on root() rather than on this, so all elements of one model tree
 * share a single lock and a refresh cannot interleave with a write elsewhere in the same tree.
 */
public final class NewNodeOp$ConditionForOpImpl extends ModelElement implements NewNodeOp.ConditionForOp
{

    /**
     * A null property field means the property has never been read or forced; refreshProperty and
     * disposeProperties both rely on this and skip null fields.
     */
    private ModelElementList<Action> pActions;
    private org.eclipse.sapphire.modeling.Value<String> pDescription;
    /**
     * A handle rather than a list, because the metadata property holds at most one child element.
     */
    private ModelElementHandle<WorkflowNodeMetadata> pMetadata;
    private org.eclipse.sapphire.modeling.Value<String> pName;
    private ModelElementList<ActionNotification> pNotifications;
    private org.eclipse.sapphire.modeling.Value<String> pScript;
    private org.eclipse.sapphire.modeling.Value<ScriptLanguageType> pScriptLanguage;
    private ModelElementList<Timer> pTimers;
    private ModelElementList<Transition> pTransitions;

    /**
     * Used for a child element: the parent particle and the property it sits under are passed to
     * the superclass along with the shared resource.
     */
    public NewNodeOp$ConditionForOpImpl( final IModelParticle parent, final ModelProperty property, final Resource resource )
    {
        super( TYPE, parent, property, resource );
    }

    /**
     * Used for a root element: no parent and no owning property, so root() resolves to this
     * instance and becomes the lock for the whole tree.
     */
    public NewNodeOp$ConditionForOpImpl( final Resource resource )
    {
        super( TYPE, null, null, resource );
    }

    /**
     * refresh(PROP_ACTIONS, true) is expected to reach refreshProperty with forced set; that is
     * the only place pActions is assigned, so after the call the list exists and is bound to the
     * resource.
     */
    public ModelElementList<Action> getActions()
    {
        synchronized( root() )
        {
            // The null check inside the lock keeps two threads from each building a list; the
            // second caller sees the field the first one set.
            if( this.pActions == null )
            {
                refresh( PROP_ACTIONS, true );
            }

            return this.pActions;
        }
    }

    /**
     * Only lists and the metadata handle own child elements, so only they are walked; the four
     * value properties hold no children and need no disposal. A property that was never read has a
     * null field and is skipped, so disposal never forces a property into existence.
     */
    protected void disposeProperties()
    {
        if( this.pActions != null )
        {
            // The raw Iterator is cast to IModelElement because disposal needs only the common
            // element interface, whatever the concrete child type is.
            for( final Iterator iterator = this.pActions.iterator(); iterator.hasNext(); )
            {
                final IModelElement element = (IModelElement) iterator.next();
                element.dispose();
            }
        }

        if( this.pMetadata != null )
        {
            // Passing false asks for the current element without requesting that a missing one be
            // created; a null result means the handle is empty and there is nothing to dispose.
            final IModelElement element = this.pMetadata.element( false );

            if( element != null )
            {
                element.dispose();
            }
        }

        if( this.pNotifications != null )
        {
            for( final Iterator iterator = this.pNotifications.iterator(); iterator.hasNext(); )
            {
                final IModelElement element = (IModelElement) iterator.next();
                element.dispose();
            }
        }

        if( this.pTimers != null )
        {
            for( final Iterator iterator = this.pTimers.iterator(); iterator.hasNext(); )
            {
                final IModelElement element = (IModelElement) iterator.next();
                element.dispose();
            }
        }

        if( this.pTransitions != null )
        {
            for( final Iterator iterator = this.pTransitions.iterator(); iterator.hasNext(); )
            {
                final IModelElement element = (IModelElement) iterator.next();
                element.dispose();
            }
        }
    }

    /**
     * Same lazy pattern as getActions: the forced refresh reads the bound text, builds the Value
     * and broadcasts its initialization event before the field is returned.
     */
    public org.eclipse.sapphire.modeling.Value<String> getDescription()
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

    /**
     * An empty string is turned into null, so clearing a field and never setting it are stored the
     * same way. Keywords are decoded before normalization, which is the reverse of the order
     * refreshProperty uses when it reads the value back.
     */
    public void setDescription( String value )
    {
        synchronized( root() )
        {
            if( value != null )
            {
                value = value.equals( "" ) ? null : value;
            }

            value = PROP_DESCRIPTION.decodeKeywords( value );
            value = service( PROP_DESCRIPTION, ValueNormalizationService.class ).normalize( value );
            // Forces pDescription to exist and to match the resource, because the comparison below
            // dereferences it and must compare against the stored text, not a stale copy.
            refresh( PROP_DESCRIPTION, true );

            // Writing only when the text differs avoids a resource write and a round of events for
            // a no-op set; for example, if the stored text is "Approve", setting "Approve" again
            // does nothing, while setting "" becomes null, differs, and writes null.
            if( !equal( this.pDescription.getText( false ), value ) )
            {
                resource().binding( PROP_DESCRIPTION ).write( value );
                // A non-forced refresh rebuilds pDescription from what the binding now holds and
                // broadcasts the content or validation change to listeners.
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

    public org.eclipse.sapphire.modeling.Value<String> getName()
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

    /**
     * Same sequence as setDescription: "" becomes null, keywords are decoded, the value is
     * normalized, then it is written and refreshed only if it differs from the current text.
     */
    public void setName( String value )
    {
        synchronized( root() )
        {
            if( value != null )
            {
                value = value.equals( "" ) ? null : value;
            }

            value = PROP_NAME.decodeKeywords( value );
            value = service( PROP_NAME, ValueNormalizationService.class ).normalize( value );
            refresh( PROP_NAME, true );

            if( !equal( this.pName.getText( false ), value ) )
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

    public org.eclipse.sapphire.modeling.Value<String> getScript()
    {
        synchronized( root() )
        {
            if( this.pScript == null )
            {
                refresh( PROP_SCRIPT, true );
            }

            return this.pScript;
        }
    }

    /**
     * Same write path as setDescription, applied to the script text.
     */
    public void setScript( String value )
    {
        synchronized( root() )
        {
            if( value != null )
            {
                value = value.equals( "" ) ? null : value;
            }

            value = PROP_SCRIPT.decodeKeywords( value );
            value = service( PROP_SCRIPT, ValueNormalizationService.class ).normalize( value );
            refresh( PROP_SCRIPT, true );

            if( !equal( this.pScript.getText( false ), value ) )
            {
                resource().binding( PROP_SCRIPT ).write( value );
                refresh( PROP_SCRIPT, false );
            }
        }
    }

    public org.eclipse.sapphire.modeling.Value<ScriptLanguageType> getScriptLanguage()
    {
        synchronized( root() )
        {
            if( this.pScriptLanguage == null )
            {
                refresh( PROP_SCRIPT_LANGUAGE, true );
            }

            return this.pScriptLanguage;
        }
    }

    /**
     * The string form of the script language setter; it is stored as text, so an enum value must
     * first be encoded by the overload below. An empty string clears the property just as null
     * does.
     */
    public void setScriptLanguage( String value )
    {
        synchronized( root() )
        {
            if( value != null )
            {
                value = value.equals( "" ) ? null : value;
            }

            value = PROP_SCRIPT_LANGUAGE.decodeKeywords( value );
            value = service( PROP_SCRIPT_LANGUAGE, ValueNormalizationService.class ).normalize( value );
            refresh( PROP_SCRIPT_LANGUAGE, true );

            if( !equal( this.pScriptLanguage.getText( false ), value ) )
            {
                resource().binding( PROP_SCRIPT_LANGUAGE ).write( value );
                refresh( PROP_SCRIPT_LANGUAGE, false );
            }
        }
    }

    /**
     * Converts the enum to its stored text through the property's serialization service and then
     * delegates to the string setter; null is passed through unchanged and so clears the property.
     */
    public void setScriptLanguage( final ScriptLanguageType value )
    {
        this.setScriptLanguage( value != null ? this.service( PROP_SCRIPT_LANGUAGE, ValueSerializationMasterService.class ).encode( value ) : null );
    }

    /**
     * Lazily creates the timer list bound to the resource, the same way getActions does.
     */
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

    /**
     * Lazily creates the transition list bound to the resource, the same way getActions does.
     */
    public ModelElementList<Transition> getTransitions()
    {
        synchronized( root() )
        {
            if( this.pTransitions == null )
            {
                refresh( PROP_TRANSITIONS, true );
            }

            return this.pTransitions;
        }
    }

    /**
     * Handles three property kinds: lists and the handle are created only on a forced refresh and
     * otherwise refreshed in place, while values are rebuilt from the binding on every refresh
     * once they exist. Refining first matters because the branches compare by identity against the
     * PROP_ constants.
     */
    protected void refreshProperty( ModelProperty property, final boolean forced )
    {
        synchronized( root() )
        {
            property = property.refine( this );

            // Creation path: the list is built, bound to the resource's list binding, given its
            // enablement state and announced with an initialization event. Without forced, a list
            // that was never read stays null.
            if( property == PROP_ACTIONS )
            {
                if( this.pActions == null )
                {
                    if( forced )
                    {
                        this.pActions = new ModelElementList<Action>( this, PROP_ACTIONS );
                        final ListBindingImpl binding = resource().binding( PROP_ACTIONS );
                        this.pActions.init( binding );
                        refreshPropertyEnablement( PROP_ACTIONS );
                        broadcast( new PropertyInitializationEvent( this, PROP_ACTIONS ) );
                    }
                }
                else
                {
                    // For an existing list, enablement is recomputed before the list refreshes.
                    // The list's refresh reports whether it already notified listeners, and a
                    // separate enablement event is sent only when it did not and the enablement
                    // actually changed, so listeners do not get two notifications for one refresh.
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ACTIONS );
                    final boolean notified = this.pActions.refresh();

                    if( !notified && enablementRefreshResult.changed() )
                    {
                        broadcast( new PropertyEnablementEvent( this, PROP_ACTIONS, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                    }
                }
            }
            else if( property == PROP_DESCRIPTION )
            {
                // A value that has never been read is left alone unless forced; once it exists,
                // any refresh re-reads it so external resource changes are picked up.
                if( this.pDescription != null || forced )
                {
                    final org.eclipse.sapphire.modeling.Value<String> oldValue = this.pDescription;

                    // The raw text is keyword-encoded and then normalized, so the Value holds the
                    // same form a setter compares against.
                    String val = resource().binding( PROP_DESCRIPTION ).read();
                    this.pDescription = new org.eclipse.sapphire.modeling.Value<String>( this, PROP_DESCRIPTION, service( PROP_DESCRIPTION, ValueNormalizationService.class ).normalize( PROP_DESCRIPTION.encodeKeywords( val ) ) );
                    this.pDescription.init();

                    final ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_DESCRIPTION );

                    // No previous value means this is the first read, so only an initialization
                    // event is sent, with no content, validation or enablement events.
                    if( oldValue == null )
                    {
                        broadcast( new PropertyInitializationEvent( this, PROP_DESCRIPTION ) );
                    }
                    else
                    {
                        // When the rebuilt value equals the old one, the old instance is kept so
                        // that code holding a reference to it still holds the current value.
                        if( this.pDescription.equals( oldValue ) )
                        {
                            this.pDescription = oldValue;
                        }
                        else
                        {
                            // A content event is sent if either the stored text or the default
                            // text changed; for example, a default changing while the stored text
                            // stays null still counts as a content change.
                            if( !equal( this.pDescription.getText( false ), oldValue.getText( false ) ) || !equal( this.pDescription.getDefaultText(), oldValue.getDefaultText() ) )
                            {
                                broadcast( new PropertyContentEvent( this, PROP_DESCRIPTION ) );
                            }

                            // Validation is compared separately, since the text can stay the same
                            // while its validation result changes.
                            if( !this.pDescription.validation().equals( oldValue.validation() ) )
                            {
                                broadcast( new PropertyValidationEvent( this, PROP_DESCRIPTION, oldValue.validation(), this.pDescription.validation() ) );
                            }
                        }

                        // The enablement event is sent whether or not the value changed, since
                        // enablement can change on its own.
                        if( enablementRefreshResult.changed() )
                        {
                            broadcast( new PropertyEnablementEvent( this, PROP_DESCRIPTION, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                        }
                    }
                }
            }
            else if( property == PROP_METADATA )
            {
                // The metadata handle follows the list pattern: it is created only when forced and
                // otherwise refreshes itself and reports whether it already notified listeners.
                if( this.pMetadata == null )
                {
                    if( forced )
                    {
                        this.pMetadata = new ModelElementHandle<WorkflowNodeMetadata>( this, PROP_METADATA );
                        this.pMetadata.init();
                        refreshPropertyEnablement( PROP_METADATA );
                        broadcast( new PropertyInitializationEvent( this, PROP_METADATA ) );
                    }
                }
                else
                {
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_METADATA );
                    final boolean notified = this.pMetadata.refresh();

                    if( !notified && enablementRefreshResult.changed() )
                    {
                        broadcast( new PropertyEnablementEvent( this, PROP_METADATA, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                    }
                }
            }
            else if( property == PROP_NAME )
            {
                // Same value-rebuild logic as the description branch: a value that has never been
                // read is skipped unless forced, and an equal rebuild keeps the old instance.
                if( this.pName != null || forced )
                {
                    final org.eclipse.sapphire.modeling.Value<String> oldValue = this.pName;

                    String val = resource().binding( PROP_NAME ).read();
                    this.pName = new org.eclipse.sapphire.modeling.Value<String>( this, PROP_NAME, service( PROP_NAME, ValueNormalizationService.class ).normalize( PROP_NAME.encodeKeywords( val ) ) );
                    this.pName.init();

                    final ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_NAME );

                    if( oldValue == null )
                    {
                        broadcast( new PropertyInitializationEvent( this, PROP_NAME ) );
                    }
                    else
                    {
                        if( this.pName.equals( oldValue ) )
                        {
                            this.pName = oldValue;
                        }
                        else
                        {
                            if( !equal( this.pName.getText( false ), oldValue.getText( false ) ) || !equal( this.pName.getDefaultText(), oldValue.getDefaultText() ) )
                            {
                                broadcast( new PropertyContentEvent( this, PROP_NAME ) );
                            }

                            if( !this.pName.validation().equals( oldValue.validation() ) )
                            {
                                broadcast( new PropertyValidationEvent( this, PROP_NAME, oldValue.validation(), this.pName.validation() ) );
                            }
                        }

                        if( enablementRefreshResult.changed() )
                        {
                            broadcast( new PropertyEnablementEvent( this, PROP_NAME, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                        }
                    }
                }
            }
            else if( property == PROP_NOTIFICATIONS )
            {
                // Same create-or-refresh logic as the actions branch, applied to notifications.
                if( this.pNotifications == null )
                {
                    if( forced )
                    {
                        this.pNotifications = new ModelElementList<ActionNotification>( this, PROP_NOTIFICATIONS );
                        final ListBindingImpl binding = resource().binding( PROP_NOTIFICATIONS );
                        this.pNotifications.init( binding );
                        refreshPropertyEnablement( PROP_NOTIFICATIONS );
                        broadcast( new PropertyInitializationEvent( this, PROP_NOTIFICATIONS ) );
                    }
                }
                else
                {
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_NOTIFICATIONS );
                    final boolean notified = this.pNotifications.refresh();

                    if( !notified && enablementRefreshResult.changed() )
                    {
                        broadcast( new PropertyEnablementEvent( this, PROP_NOTIFICATIONS, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                    }
                }
            }
            else if( property == PROP_SCRIPT )
            {
                // Same value-rebuild logic as the description branch, applied to the script text.
                if( this.pScript != null || forced )
                {
                    final org.eclipse.sapphire.modeling.Value<String> oldValue = this.pScript;

                    String val = resource().binding( PROP_SCRIPT ).read();
                    this.pScript = new org.eclipse.sapphire.modeling.Value<String>( this, PROP_SCRIPT, service( PROP_SCRIPT, ValueNormalizationService.class ).normalize( PROP_SCRIPT.encodeKeywords( val ) ) );
                    this.pScript.init();

                    final ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_SCRIPT );

                    if( oldValue == null )
                    {
                        broadcast( new PropertyInitializationEvent( this, PROP_SCRIPT ) );
                    }
                    else
                    {
                        if( this.pScript.equals( oldValue ) )
                        {
                            this.pScript = oldValue;
                        }
                        else
                        {
                            if( !equal( this.pScript.getText( false ), oldValue.getText( false ) ) || !equal( this.pScript.getDefaultText(), oldValue.getDefaultText() ) )
                            {
                                broadcast( new PropertyContentEvent( this, PROP_SCRIPT ) );
                            }

                            if( !this.pScript.validation().equals( oldValue.validation() ) )
                            {
                                broadcast( new PropertyValidationEvent( this, PROP_SCRIPT, oldValue.validation(), this.pScript.validation() ) );
                            }
                        }

                        if( enablementRefreshResult.changed() )
                        {
                            broadcast( new PropertyEnablementEvent( this, PROP_SCRIPT, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                        }
                    }
                }
            }
            else if( property == PROP_SCRIPT_LANGUAGE )
            {
                // Same value-rebuild logic as the description branch; the binding still yields
                // text, and the Value is typed as ScriptLanguageType.
                if( this.pScriptLanguage != null || forced )
                {
                    final org.eclipse.sapphire.modeling.Value<ScriptLanguageType> oldValue = this.pScriptLanguage;

                    String val = resource().binding( PROP_SCRIPT_LANGUAGE ).read();
                    this.pScriptLanguage = new org.eclipse.sapphire.modeling.Value<ScriptLanguageType>( this, PROP_SCRIPT_LANGUAGE, service( PROP_SCRIPT_LANGUAGE, ValueNormalizationService.class ).normalize( PROP_SCRIPT_LANGUAGE.encodeKeywords( val ) ) );
                    this.pScriptLanguage.init();

                    final ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_SCRIPT_LANGUAGE );

                    if( oldValue == null )
                    {
                        broadcast( new PropertyInitializationEvent( this, PROP_SCRIPT_LANGUAGE ) );
                    }
                    else
                    {
                        if( this.pScriptLanguage.equals( oldValue ) )
                        {
                            this.pScriptLanguage = oldValue;
                        }
                        else
                        {
                            if( !equal( this.pScriptLanguage.getText( false ), oldValue.getText( false ) ) || !equal( this.pScriptLanguage.getDefaultText(), oldValue.getDefaultText() ) )
                            {
                                broadcast( new PropertyContentEvent( this, PROP_SCRIPT_LANGUAGE ) );
                            }

                            if( !this.pScriptLanguage.validation().equals( oldValue.validation() ) )
                            {
                                broadcast( new PropertyValidationEvent( this, PROP_SCRIPT_LANGUAGE, oldValue.validation(), this.pScriptLanguage.validation() ) );
                            }
                        }

                        if( enablementRefreshResult.changed() )
                        {
                            broadcast( new PropertyEnablementEvent( this, PROP_SCRIPT_LANGUAGE, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                        }
                    }
                }
            }
            else if( property == PROP_TIMERS )
            {
                // Same create-or-refresh logic as the actions branch, applied to timers.
                if( this.pTimers == null )
                {
                    if( forced )
                    {
                        this.pTimers = new ModelElementList<Timer>( this, PROP_TIMERS );
                        final ListBindingImpl binding = resource().binding( PROP_TIMERS );
                        this.pTimers.init( binding );
                        refreshPropertyEnablement( PROP_TIMERS );
                        broadcast( new PropertyInitializationEvent( this, PROP_TIMERS ) );
                    }
                }
                else
                {
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_TIMERS );
                    final boolean notified = this.pTimers.refresh();

                    if( !notified && enablementRefreshResult.changed() )
                    {
                        broadcast( new PropertyEnablementEvent( this, PROP_TIMERS, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                    }
                }
            }
            else if( property == PROP_TRANSITIONS )
            {
                // Same create-or-refresh logic as the actions branch, applied to transitions.
                if( this.pTransitions == null )
                {
                    if( forced )
                    {
                        this.pTransitions = new ModelElementList<Transition>( this, PROP_TRANSITIONS );
                        final ListBindingImpl binding = resource().binding( PROP_TRANSITIONS );
                        this.pTransitions.init( binding );
                        refreshPropertyEnablement( PROP_TRANSITIONS );
                        broadcast( new PropertyInitializationEvent( this, PROP_TRANSITIONS ) );
                    }
                }
                else
                {
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_TRANSITIONS );
                    final boolean notified = this.pTransitions.refresh();

                    if( !notified && enablementRefreshResult.changed() )
                    {
                        broadcast( new PropertyEnablementEvent( this, PROP_TRANSITIONS, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                    }
                }
            }
        }
    }

    /**
     * Generic read entry point: each known property goes to its getter, so reading through here
     * also triggers lazy creation. Any property not matched is passed to the superclass.
     */
    public Object read( ModelProperty property )
    {
        // Refinement must come first because the branches below compare by identity against the
        // PROP_ constants.
        property = property.refine( this );

        if( property == PROP_ACTIONS )
        {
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
        else if( property == PROP_SCRIPT )
        {
            return getScript();
        }
        else if( property == PROP_SCRIPT_LANGUAGE )
        {
            return getScriptLanguage();
        }
        else if( property == PROP_TIMERS )
        {
            return getTimers();
        }
        else if( property == PROP_TRANSITIONS )
        {
            return getTransitions();
        }
        else
        {
            return super.read( property );
        }
    }

    /**
     * Only the four value properties are writable here; the lists and the metadata handle are not
     * ValueProperty instances, and any property not matched is passed to the superclass.
     */
    public void write( ValueProperty property, final Object value )
    {
        property = (ValueProperty) property.refine( this );

        if( property == PROP_DESCRIPTION )
        {
            setDescription( (String) value );
        }
        else if( property == PROP_NAME )
        {
            setName( (String) value );
        }
        else if( property == PROP_SCRIPT )
        {
            setScript( (String) value );
        }
        else if( property == PROP_SCRIPT_LANGUAGE )
        {
            // Script language accepts both stored text and the enum. Anything that is not a
            // String, including null, goes to the enum overload, which maps null to a null string
            // and so clears the property.
            if( ! ( value instanceof String )  )
            {
                setScriptLanguage( (ScriptLanguageType) value );
            }
            else
            {
                setScriptLanguage( (String) value );
            }
        }
        else
        {
            super.write( property, value );
        }
    }

}
