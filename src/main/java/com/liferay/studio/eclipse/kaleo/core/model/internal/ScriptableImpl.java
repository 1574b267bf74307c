/*
 * Holds two text-backed properties for a Sapphire model element: the script body and its language,
 * the latter exposed as a typed Value of ScriptLanguageType. Each getter loads its cached Value on
 * first read by forcing a refresh; each setter normalises the incoming text, loads the current
 * Value, and writes to the resource binding only when the text differs, then reloads.
 * refreshProperty rebuilds whichever Value was asked for from its binding and compares old and new
 * to decide which events to broadcast. The language can be set from text or from the enum; the
 * enum form is encoded to text and then takes the text path. All cached state is guarded by the
 * root() lock.
 */
package com.liferay.studio.eclipse.kaleo.core.model.internal;

import com.liferay.studio.eclipse.kaleo.core.model.ScriptLanguageType;
import com.liferay.studio.eclipse.kaleo.core.model.Scriptable;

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
 * Model element for a script and its language, both loaded on first read under the
 * root() lock.
 */
public final class ScriptableImpl extends ModelElement implements Scriptable
{
    /**
     * Cached script Value; null until first read, swapped on each reload unless the new Value is
     * equal.
     */
    private Value<String> pScript;
    /**
     * Cached language Value, typed as ScriptLanguageType but built from the binding's text, so its
     * text can be compared with setter input.
     */
    private Value<ScriptLanguageType> pScriptLanguage;

    public ScriptableImpl( final IModelParticle parent, final ModelProperty parentProperty, final Resource resource )
    {
        super( TYPE, parent, parentProperty, resource );
    }

    /**
     * Constructor for a root element, with no parent or parent property.
     */
    public ScriptableImpl( final Resource resource )
    {
        super( TYPE, null, null, resource );
    }

    @Override
    public Value<String> getScript()
    {
        // Check and load share the root lock, so concurrent first reads build only one Value.
        synchronized( root() )
        {
            if( this.pScript == null )
            {
                refresh( PROP_SCRIPT, true );
            }

            return this.pScript;
        }
    }

    @Override
    public void setScript( String value )
    {
        synchronized( root() )
        {
            // An empty string is stored as null, the same as an unset value.
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }

            // Keywords are decoded before normalising, so the text written to the binding is in
            // decoded form.
            value = PROP_SCRIPT.decodeKeywords( value );
            value = service( PROP_SCRIPT, ValueNormalizationService.class ).normalize( value );

            // Loads the field before the comparison. Unchanged text is not written again.
            refresh( PROP_SCRIPT, true );

            if( ! equal( this.pScript.getText( false ), value ) )
            {
                resource().binding( PROP_SCRIPT ).write( value );
                // A non-forced reload is enough since the field was loaded above; it picks up the
                // written text and fires content and validation events.
                refresh( PROP_SCRIPT, false );
            }
        }
    }

    @Override
    public Value<ScriptLanguageType> getScriptLanguage()
    {
        synchronized( root() )
        {
            if( this.pScriptLanguage == null )
            {
                // force true is needed because a non-forced refresh skips an unloaded property.
                refresh( PROP_SCRIPT_LANGUAGE, true );
            }

            return this.pScriptLanguage;
        }
    }

    @Override
    public void setScriptLanguage( String value )
    {
        synchronized( root() )
        {
            // As with the script, an empty string becomes null and is treated like clearing the
            // language.
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }

            value = PROP_SCRIPT_LANGUAGE.decodeKeywords( value );
            value = service( PROP_SCRIPT_LANGUAGE, ValueNormalizationService.class ).normalize( value );

            // Loads the language Value so its text can be compared; text equal to what is stored
            // causes no write and no event.
            refresh( PROP_SCRIPT_LANGUAGE, true );

            if( ! equal( this.pScriptLanguage.getText( false ), value ) )
            {
                resource().binding( PROP_SCRIPT_LANGUAGE ).write( value );
                refresh( PROP_SCRIPT_LANGUAGE, false );
            }
        }
    }

    @Override
    public void setScriptLanguage( final ScriptLanguageType value )
    {
        // The enum is turned into text by the serialization service, so both overloads end in the
        // same text path; a null enum clears the value.
        setScriptLanguage( value != null
            ? service( PROP_SCRIPT_LANGUAGE, ValueSerializationMasterService.class ).encode( value ) : null );
    }

    @Override
    protected void refreshProperty( ModelProperty property, final boolean force )
    {
        synchronized( root() )
        {
            // refine gives this element's form of the property, so the identity checks below can
            // match.
            property = property.refine( this );

            if( property == PROP_SCRIPT )
            {
                // Unread and not forced means nothing to reload, so the script stays lazy.
                if( this.pScript != null || force )
                {
                    final Value<String> oldValue = this.pScript;
                    final String val = resource().binding( PROP_SCRIPT ).read();
                    this.pScript = new Value<String>( this, PROP_SCRIPT,
                        service( PROP_SCRIPT, ValueNormalizationService.class )
                            .normalize( PROP_SCRIPT.encodeKeywords( val ) ) );
                    this.pScript.init();
                    // Enablement is recomputed on every reload because it can change while the
                    // text stays the same.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_SCRIPT );

                    // First load fires only initialisation; content, validation and enablement
                    // events are sent for later reloads.
                    if( oldValue == null )
                    {
                        broadcast( new PropertyInitializationEvent( this, PROP_SCRIPT ) );
                    }
                    else
                    {
                        // An equal Value keeps the old instance and fires no content or validation event.
                        if( this.pScript.equals( oldValue ) )
                        {
                            this.pScript = oldValue;
                        }
                        else
                        {
                            // A content event fires when the explicit text or the default text
                            // differs between the two Values.
                            if( ! equal( this.pScript.getText( false ), oldValue.getText( false ) ) ||
                                ! equal( this.pScript.getDefaultText(), oldValue.getDefaultText() ) )
                            {
                                broadcast( new PropertyContentEvent( this, PROP_SCRIPT ) );
                            }

                            // The validation event carries both the old and the new result.
                            if( ! this.pScript.validation().equals( oldValue.validation() ) )
                            {
                                broadcast( new PropertyValidationEvent( this, PROP_SCRIPT,
                                    oldValue.validation(), this.pScript.validation() ) );
                            }
                        }

                        if( enablementRefreshResult.changed() )
                        {
                            broadcast( new PropertyEnablementEvent( this, PROP_SCRIPT,
                                enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                        }
                    }
                }
            }
            else if( property == PROP_SCRIPT_LANGUAGE )
            {
                // Same reload steps as the script, applied to the language binding.
                if( this.pScriptLanguage != null || force )
                {
                    final Value<ScriptLanguageType> oldValue = this.pScriptLanguage;
                    final String val = resource().binding( PROP_SCRIPT_LANGUAGE ).read();
                    // The Value is built from the raw text of the binding; text that matches no
                    // ScriptLanguageType still yields a Value.
                    this.pScriptLanguage = new Value<ScriptLanguageType>( this, PROP_SCRIPT_LANGUAGE,
                        service( PROP_SCRIPT_LANGUAGE, ValueNormalizationService.class )
                            .normalize( PROP_SCRIPT_LANGUAGE.encodeKeywords( val ) ) );
                    this.pScriptLanguage.init();
                    final EnablementRefreshResult enablementRefreshResult =
                        refreshPropertyEnablement( PROP_SCRIPT_LANGUAGE );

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
                            if( ! equal( this.pScriptLanguage.getText( false ), oldValue.getText( false ) ) ||
                                ! equal( this.pScriptLanguage.getDefaultText(), oldValue.getDefaultText() ) )
                            {
                                broadcast( new PropertyContentEvent( this, PROP_SCRIPT_LANGUAGE ) );
                            }

                            if( ! this.pScriptLanguage.validation().equals( oldValue.validation() ) )
                            {
                                broadcast( new PropertyValidationEvent( this, PROP_SCRIPT_LANGUAGE,
                                    oldValue.validation(), this.pScriptLanguage.validation() ) );
                            }
                        }

                        // An enablement change is reported even when the language Value itself was
                        // equal.
                        if( enablementRefreshResult.changed() )
                        {
                            broadcast( new PropertyEnablementEvent( this, PROP_SCRIPT_LANGUAGE,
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
        // Other properties fall through to the superclass after refining.
        property = property.refine( this );

        if( property == PROP_SCRIPT )
        {
            return getScript();
        }
        else if( property == PROP_SCRIPT_LANGUAGE )
        {
            return getScriptLanguage();
        }

        return super.read( property );
    }

    @Override
    public void write( ValueProperty property, final Object value )
    {
        // The refined property is cast back to ValueProperty so it can be passed to super.write.
        property = (ValueProperty) property.refine( this );

        if( property == PROP_SCRIPT )
        {
            setScript( (String) value );
        }
        else if( property == PROP_SCRIPT_LANGUAGE )
        {
            // Null is not a String, so it takes the typed overload and clears the value.
            if( ! ( value instanceof String ) )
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
