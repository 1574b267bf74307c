/*
 * Implements the Sapphire role element over a resource: auto-create flag, name, role id and role
 * type. Each property has a cached Value field, which its getter fills through a forced refresh.
 * Its setter normalizes the text and writes it to the resource binding only when it differs. Its
 * branch in refreshProperty rebuilds the Value and broadcasts events. read and write route the
 * generic property API to these accessors. Auto-create and role id are typed and also take Boolean
 * and Integer values; name and role type are text only.
 */
package com.liferay.studio.eclipse.kaleo.core.model.internal;

import com.liferay.studio.eclipse.kaleo.core.model.Role;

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
import org.eclipse.sapphire.services.ValueSerializationMasterService;

/**
 * Model element for a role: its id, name, role type and auto-create flag. Each value is
 * loaded on first read and cached, and all access holds the root() lock.
 */
public final class RoleImpl extends ModelElement implements Role
{
    /**
     * Each field is null until its property is first read or written. A non-forced refresh leaves
     * a null field alone.
     */
    private Value<Boolean> pAutoCreate;
    private Value<String> pName;
    private Value<Integer> pRoleId;
    private Value<String> pRoleType;

    /**
     * Constructor for a role held by a parent element under parentProperty.
     */
    public RoleImpl( final IModelParticle parent, final ModelProperty parentProperty, final Resource resource )
    {
        super( TYPE, parent, parentProperty, resource );
    }

    /**
     * Constructor for a root element, with no parent or parent property.
     */
    public RoleImpl( final Resource resource )
    {
        super( TYPE, null, null, resource );
    }

    @Override
    public Value<Boolean> isAutoCreate()
    {
        synchronized( root() )
        {
            if( this.pAutoCreate == null )
            {
                // The forced refresh is what sets pAutoCreate. It fires the initialization event,
                // since there was no previous value.
                refresh( PROP_AUTO_CREATE, true );
            }

            return this.pAutoCreate;
        }
    }

    @Override
    public void setAutoCreate( String value )
    {
        synchronized( root() )
        {
            // An empty string is stored as null, the same as an unset value.
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }

            // Keywords are decoded before normalizing, mirroring encodeKeywords on the read side.
            // The text compared below therefore has the same form as the cached Value's text.
            value = PROP_AUTO_CREATE.decodeKeywords( value );
            value = service( PROP_AUTO_CREATE, ValueNormalizationService.class ).normalize( value );

            // Loads the field before the comparison. Unchanged text is not written again.
            refresh( PROP_AUTO_CREATE, true );

            // getText(false) leaves out any default, so only the stored text is compared. Setting
            // null when nothing is stored writes nothing.
            if( ! equal( this.pAutoCreate.getText( false ), value ) )
            {
                resource().binding( PROP_AUTO_CREATE ).write( value );
                // Rereads what was just written. The field is already loaded, so this refresh runs
                // and reports the change.
                refresh( PROP_AUTO_CREATE, false );
            }
        }
    }

    @Override
    public void setAutoCreate( final Boolean value )
    {
        // A Boolean becomes text through the serialization service and then takes the String path.
        // Null clears the flag.
        setAutoCreate( value != null
            ? service( PROP_AUTO_CREATE, ValueSerializationMasterService.class ).encode( value ) : null );
    }

    @Override
    public Value<String> getName()
    {
        synchronized( root() )
        {
            if( this.pName == null )
            {
                refresh( PROP_NAME, true );
            }

            // CurrentAssignmentsDerivedValueService shows this text and falls back to the role id
            // when it is null.
            return this.pName;
        }
    }

    /**
     * Name is text only, so there is no typed overload, and write() casts straight to String for
     * it.
     */
    @Override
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

            // Without this forced refresh, pName could be null on a first write, and the
            // comparison below would fail.
            refresh( PROP_NAME, true );

            if( ! equal( this.pName.getText( false ), value ) )
            {
                resource().binding( PROP_NAME ).write( value );
                refresh( PROP_NAME, false );
            }
        }
    }

    @Override
    public Value<Integer> getRoleId()
    {
        synchronized( root() )
        {
            if( this.pRoleId == null )
            {
                refresh( PROP_ROLE_ID, true );
            }

            // Its text is what the assignment summary falls back to for a role without a name.
            return this.pRoleId;
        }
    }

    @Override
    public void setRoleId( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }

            value = PROP_ROLE_ID.decodeKeywords( value );
            value = service( PROP_ROLE_ID, ValueNormalizationService.class ).normalize( value );

            refresh( PROP_ROLE_ID, true );

            // The test compares text, so two spellings of one number count as different unless
            // normalization maps them to the same text.
            if( ! equal( this.pRoleId.getText( false ), value ) )
            {
                resource().binding( PROP_ROLE_ID ).write( value );
                refresh( PROP_ROLE_ID, false );
            }
        }
    }

    @Override
    public void setRoleId( final Integer value )
    {
        // Converts the Integer to text through the serialization service, then takes the text
        // path. Null clears the id.
        setRoleId( value != null
            ? service( PROP_ROLE_ID, ValueSerializationMasterService.class ).encode( value ) : null );
    }

    @Override
    public Value<String> getRoleType()
    {
        synchronized( root() )
        {
            if( this.pRoleType == null )
            {
                refresh( PROP_ROLE_TYPE, true );
            }

            return this.pRoleType;
        }
    }

    @Override
    public void setRoleType( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }

            // Decode, normalize, load, compare, write: the same order as the other setters, which
            // keeps the stored text in normalized form.
            value = PROP_ROLE_TYPE.decodeKeywords( value );
            value = service( PROP_ROLE_TYPE, ValueNormalizationService.class ).normalize( value );

            // Forced load, as for the other properties, so pRoleType is non-null for the
            // comparison.
            refresh( PROP_ROLE_TYPE, true );

            if( ! equal( this.pRoleType.getText( false ), value ) )
            {
                resource().binding( PROP_ROLE_TYPE ).write( value );
                refresh( PROP_ROLE_TYPE, false );
            }
        }
    }

    @Override
    protected void refreshProperty( ModelProperty property, final boolean force )
    {
        synchronized( root() )
        {
            // Refinement makes the identity comparisons below match this element's property
            // objects.
            property = property.refine( this );

            if( property == PROP_AUTO_CREATE )
            {
                // Skips an unloaded property unless forced, so a plain refresh never loads values
                // nobody has asked for.
                if( this.pAutoCreate != null || force )
                {
                    final Value<Boolean> oldValue = this.pAutoCreate;
                    // Raw text from the binding goes through encodeKeywords and normalization
                    // before becoming the new Value. This matches the form setAutoCreate compares
                    // against.
                    final String val = resource().binding( PROP_AUTO_CREATE ).read();
                    this.pAutoCreate = new Value<Boolean>( this, PROP_AUTO_CREATE,
                        service( PROP_AUTO_CREATE, ValueNormalizationService.class )
                            .normalize( PROP_AUTO_CREATE.encodeKeywords( val ) ) );
                    this.pAutoCreate.init();
                    // Enablement is recomputed on every reload so its before and after states are
                    // at hand. Its event is sent only when an old value existed.
                    final EnablementRefreshResult enablementRefreshResult =
                        refreshPropertyEnablement( PROP_AUTO_CREATE );

                    if( oldValue == null )
                    {
                        // First load fires only the initialization event, with no content,
                        // validation or enablement events.
                        broadcast( new PropertyInitializationEvent( this, PROP_AUTO_CREATE ) );
                    }
                    else
                    {
                        // An equal Value keeps the old instance and fires no content or validation event.
                        if( this.pAutoCreate.equals( oldValue ) )
                        {
                            this.pAutoCreate = oldValue;
                        }
                        else
                        {
                            // A content event needs the stored text or the default text to differ.
                            // For example, stored text going from null to "true" fires one.
                            if( ! equal( this.pAutoCreate.getText( false ), oldValue.getText( false ) ) ||
                                ! equal( this.pAutoCreate.getDefaultText(), oldValue.getDefaultText() ) )
                            {
                                broadcast( new PropertyContentEvent( this, PROP_AUTO_CREATE ) );
                            }

                            // Validation results are compared separately. A content change with
                            // unchanged validation sends no validation event, and the reverse also
                            // holds.
                            if( ! this.pAutoCreate.validation().equals( oldValue.validation() ) )
                            {
                                broadcast( new PropertyValidationEvent( this, PROP_AUTO_CREATE,
                                    oldValue.validation(), this.pAutoCreate.validation() ) );
                            }
                        }

                        // This sits outside the equality test, so an enablement change is reported
                        // even when the Value kept its old instance.
                        if( enablementRefreshResult.changed() )
                        {
                            broadcast( new PropertyEnablementEvent( this, PROP_AUTO_CREATE,
                                enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                        }
                    }
                }
            }
            else if( property == PROP_NAME )
            {
                if( this.pName != null || force )
                {
                    final Value<String> oldValue = this.pName;
                    final String val = resource().binding( PROP_NAME ).read();
                    this.pName = new Value<String>( this, PROP_NAME,
                        service( PROP_NAME, ValueNormalizationService.class )
                            .normalize( PROP_NAME.encodeKeywords( val ) ) );
                    this.pName.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_NAME );

                    if( oldValue == null )
                    {
                        broadcast( new PropertyInitializationEvent( this, PROP_NAME ) );
                    }
                    else
                    {
                        // Keeping the old instance means callers holding the earlier Value still
                        // hold the current one.
                        if( this.pName.equals( oldValue ) )
                        {
                            this.pName = oldValue;
                        }
                        else
                        {
                            if( ! equal( this.pName.getText( false ), oldValue.getText( false ) ) ||
                                ! equal( this.pName.getDefaultText(), oldValue.getDefaultText() ) )
                            {
                                // Fires when the stored name text or its default text changed
                                // since the last load.
                                broadcast( new PropertyContentEvent( this, PROP_NAME ) );
                            }

                            if( ! this.pName.validation().equals( oldValue.validation() ) )
                            {
                                broadcast( new PropertyValidationEvent( this, PROP_NAME,
                                    oldValue.validation(), this.pName.validation() ) );
                            }
                        }

                        if( enablementRefreshResult.changed() )
                        {
                            broadcast( new PropertyEnablementEvent( this, PROP_NAME,
                                enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                        }
                    }
                }
            }
            else if( property == PROP_ROLE_ID )
            {
                // Same load-and-compare steps as the auto-create branch, here for the role id.
                if( this.pRoleId != null || force )
                {
                    final Value<Integer> oldValue = this.pRoleId;
                    final String val = resource().binding( PROP_ROLE_ID ).read();
                    // The typed Integer content comes from the normalized text, and only the text
                    // enters the content-event check.
                    this.pRoleId = new Value<Integer>( this, PROP_ROLE_ID,
                        service( PROP_ROLE_ID, ValueNormalizationService.class )
                            .normalize( PROP_ROLE_ID.encodeKeywords( val ) ) );
                    this.pRoleId.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ROLE_ID );

                    if( oldValue == null )
                    {
                        broadcast( new PropertyInitializationEvent( this, PROP_ROLE_ID ) );
                    }
                    else
                    {
                        if( this.pRoleId.equals( oldValue ) )
                        {
                            this.pRoleId = oldValue;
                        }
                        else
                        {
                            if( ! equal( this.pRoleId.getText( false ), oldValue.getText( false ) ) ||
                                ! equal( this.pRoleId.getDefaultText(), oldValue.getDefaultText() ) )
                            {
                                broadcast( new PropertyContentEvent( this, PROP_ROLE_ID ) );
                            }

                            if( ! this.pRoleId.validation().equals( oldValue.validation() ) )
                            {
                                broadcast( new PropertyValidationEvent( this, PROP_ROLE_ID,
                                    oldValue.validation(), this.pRoleId.validation() ) );
                            }
                        }

                        if( enablementRefreshResult.changed() )
                        {
                            broadcast( new PropertyEnablementEvent( this, PROP_ROLE_ID,
                                enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                        }
                    }
                }
            }
            else if( property == PROP_ROLE_TYPE )
            {
                // Role type is plain text, handled the same way as the name.
                if( this.pRoleType != null || force )
                {
                    final Value<String> oldValue = this.pRoleType;
                    final String val = resource().binding( PROP_ROLE_TYPE ).read();
                    this.pRoleType = new Value<String>( this, PROP_ROLE_TYPE,
                        service( PROP_ROLE_TYPE, ValueNormalizationService.class )
                            .normalize( PROP_ROLE_TYPE.encodeKeywords( val ) ) );
                    this.pRoleType.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ROLE_TYPE );

                    if( oldValue == null )
                    {
                        broadcast( new PropertyInitializationEvent( this, PROP_ROLE_TYPE ) );
                    }
                    else
                    {
                        if( this.pRoleType.equals( oldValue ) )
                        {
                            this.pRoleType = oldValue;
                        }
                        else
                        {
                            // For example, a role type changing from null to some stored text
                            // fires a content event, while rereading the same text fires nothing.
                            if( ! equal( this.pRoleType.getText( false ), oldValue.getText( false ) ) ||
                                ! equal( this.pRoleType.getDefaultText(), oldValue.getDefaultText() ) )
                            {
                                broadcast( new PropertyContentEvent( this, PROP_ROLE_TYPE ) );
                            }

                            if( ! this.pRoleType.validation().equals( oldValue.validation() ) )
                            {
                                broadcast( new PropertyValidationEvent( this, PROP_ROLE_TYPE,
                                    oldValue.validation(), this.pRoleType.validation() ) );
                            }
                        }

                        if( enablementRefreshResult.changed() )
                        {
                            broadcast( new PropertyEnablementEvent( this, PROP_ROLE_TYPE,
                                enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                        }
                    }
                }
            }
        }
    }

    @Override
    public Object read( ModelProperty property )
    {
        // Refined first so the identity checks pick the matching getter. Unknown properties go to
        // the base class.
        property = property.refine( this );

        if( property == PROP_AUTO_CREATE )
        {
            // Goes through the getter, so reading an unloaded value loads it and fires its
            // initialization event.
            return isAutoCreate();
        }
        else if( property == PROP_NAME )
        {
            return getName();
        }
        else if( property == PROP_ROLE_ID )
        {
            return getRoleId();
        }
        else if( property == PROP_ROLE_TYPE )
        {
            return getRoleType();
        }

        return super.read( property );
    }

    @Override
    public void write( ValueProperty property, final Object value )
    {
        // The value must be a String, the property's typed value or null. Otherwise the casts
        // below throw ClassCastException.
        property = (ValueProperty) property.refine( this );

        if( property == PROP_AUTO_CREATE )
        {
            // Null is not a String, so it takes the typed overload and clears the value.
            if( ! ( value instanceof String ) )
            {
                // Non-String values, including null, take the Boolean overload. Null then clears
                // the flag.
                setAutoCreate( (Boolean) value );
            }
            else
            {
                setAutoCreate( (String) value );
            }
        }
        else if( property == PROP_NAME )
        {
            // Null passes the String cast and clears the name.
            setName( (String) value );
        }
        else if( property == PROP_ROLE_ID )
        {
            // Non-String values, including null, take the Integer overload. Null then clears the
            // id.
            if( ! ( value instanceof String ) )
            {
                setRoleId( (Integer) value );
            }
            else
            {
                setRoleId( (String) value );
            }
        }
        else if( property == PROP_ROLE_TYPE )
        {
            // As for the name, only a String or null is accepted here.
            setRoleType( (String) value );
        }
        else
        {
            // Properties not handled above go to the base class.
            super.write( property, value );
        }
    }
}
