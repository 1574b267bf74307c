/*
 * Keeps one text property, the name, for a Sapphire model element, reading it from and writing it
 * to the resource's binding. getName loads the cached Value on first use through refresh, which
 * lands in refreshProperty. setName prepares the new text, compares it with the loaded Value and
 * writes to the binding only on a difference, then reloads so listeners hear of the change.
 * refreshProperty builds a fresh Value from the binding and chooses among initialisation, content,
 * validation and enablement events by comparing it with the old one. The generic read and write
 * entry points route to these accessors, and every touch of the cached field holds the root()
 * lock.
 */
package com.liferay.studio.eclipse.kaleo.core.model.internal;

import com.liferay.studio.eclipse.kaleo.core.model.RoleName;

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

/**
 * Model element holding a single role name, loaded on first read under the root() lock.
 */
public final class RoleNameImpl extends ModelElement implements RoleName
{
    /**
     * Cached Value of the name: null until the first forced refresh, then replaced on each reload,
     * or kept when the reload yields an equal Value.
     */
    private Value<String> pName;

    public RoleNameImpl( final IModelParticle parent, final ModelProperty parentProperty, final Resource resource )
    {
        super( TYPE, parent, parentProperty, resource );
    }

    /**
     * Constructor for a root element, with no parent or parent property.
     */
    public RoleNameImpl( final Resource resource )
    {
        super( TYPE, null, null, resource );
    }

    @Override
    public Value<String> getName()
    {
        // The null check and the load run under one lock, so two threads cannot both see null and
        // each build a Value.
        synchronized( root() )
        {
            if( this.pName == null )
            {
                // force true makes refreshProperty read the binding even though the field is still
                // null; once it returns, pName is non-null.
                refresh( PROP_NAME, true );
            }

            return this.pName;
        }
    }

    @Override
    public void setName( String value )
    {
        synchronized( root() )
        {
            // An empty string is stored as null, the same as an unset value.
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }

            // Keywords are decoded before normalising, so the binding receives the decoded form;
            // the read path applies encodeKeywords instead.
            value = PROP_NAME.decodeKeywords( value );
            value = service( PROP_NAME, ValueNormalizationService.class ).normalize( value );

            // Loads the field before the comparison. Unchanged text is not written again.
            refresh( PROP_NAME, true );

            // On a match the binding is not touched and no event fires.
            if( ! equal( this.pName.getText( false ), value ) )
            {
                resource().binding( PROP_NAME ).write( value );
                // force false suffices because pName is already loaded; this reload reads back
                // what was written and fires the change events.
                refresh( PROP_NAME, false );
            }
        }
    }

    @Override
    protected void refreshProperty( ModelProperty property, final boolean force )
    {
        synchronized( root() )
        {
            // refine gives the form of the property used by this element, so the identity
            // comparison with PROP_NAME below can hold.
            property = property.refine( this );

            if( property == PROP_NAME )
            {
                // Without force, a name that was never read stays unloaded; only a loaded value is
                // reloaded.
                if( this.pName != null || force )
                {
                    final Value<String> oldValue = this.pName;
                    final String val = resource().binding( PROP_NAME ).read();
                    this.pName = new Value<String>( this, PROP_NAME,
                        service( PROP_NAME, ValueNormalizationService.class )
                            .normalize( PROP_NAME.encodeKeywords( val ) ) );
                    this.pName.init();
                    // Enablement is recomputed on every reload, even when the text is unchanged,
                    // because it can change alone.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_NAME );

                    // The first load reports only initialisation; the other events describe
                    // changes to a value that already existed.
                    if( oldValue == null )
                    {
                        broadcast( new PropertyInitializationEvent( this, PROP_NAME ) );
                    }
                    else
                    {
                        // An equal Value keeps the old instance and fires no content or validation event.
                        if( this.pName.equals( oldValue ) )
                        {
                            this.pName = oldValue;
                        }
                        else
                        {
                            // A content event fires if either the explicit text or the default
                            // text differs.
                            if( ! equal( this.pName.getText( false ), oldValue.getText( false ) ) ||
                                ! equal( this.pName.getDefaultText(), oldValue.getDefaultText() ) )
                            {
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
        }
    }

    @Override
    public Object read( ModelProperty property )
    {
        // Refined the same way as in refreshProperty; any other property goes to the superclass.
        property = property.refine( this );

        if( property == PROP_NAME )
        {
            return getName();
        }

        return super.read( property );
    }

    @Override
    public void write( ValueProperty property, final Object value )
    {
        property = (ValueProperty) property.refine( this );

        if( property == PROP_NAME )
        {
            // The cast means a non-String value for the name throws ClassCastException.
            setName( (String) value );
        }
        else
        {
            super.write( property, value );
        }
    }
}
