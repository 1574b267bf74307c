/*
 * Keeps the diagram data of one transition as a Sapphire model element: a name Value and a list of
 * ConnectionBendpoint children. getName and getBendpoints load lazily by forcing refresh, which
 * ends in refreshProperty; setName prepares text, compares it with the loaded Value, writes to the
 * binding only on a difference, then reloads. refreshProperty treats the two kinds apart: the list
 * is created once and bound to a list binding, then refreshes itself and reports its own changes,
 * while the name is rebuilt from the binding on each reload and compared with the old Value to
 * choose events. disposeProperties releases loaded bendpoint elements, and every access to the
 * cached fields otherwise holds the root() lock.
 */
package com.liferay.studio.eclipse.kaleo.core.model.internal;

import com.liferay.studio.eclipse.kaleo.core.model.ConnectionBendpoint;
import com.liferay.studio.eclipse.kaleo.core.model.TransitionMetadata;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ListBindingImpl;
import org.eclipse.sapphire.modeling.ModelElement;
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

/**
 * Diagram metadata of one transition: its name and its list of bendpoints. Both are
 * loaded on first read under the root() lock.
 */
public final class TransitionMetadataImpl extends ModelElement implements TransitionMetadata
{
    /**
     * Cached list of bendpoints; null until first read, after which the same list instance is kept
     * and only refreshed.
     */
    private ModelElementList<ConnectionBendpoint> pBendpoints;
    /**
     * Cached name Value; null until loaded, replaced on each reload unless the new Value is equal.
     */
    private Value<String> pName;

    public TransitionMetadataImpl( final IModelParticle parent, final ModelProperty parentProperty,
                                   final Resource resource )
    {
        super( TYPE, parent, parentProperty, resource );
    }

    /**
     * Constructor for a root element, with no parent or parent property.
     */
    public TransitionMetadataImpl( final Resource resource )
    {
        super( TYPE, null, null, resource );
    }

    @Override
    public ModelElementList<ConnectionBendpoint> getBendpoints()
    {
        // The null check and the creation of the list happen under one lock, so only one list is
        // ever bound.
        synchronized( root() )
        {
            if( this.pBendpoints == null )
            {
                refresh( PROP_BENDPOINTS, true );
            }

            return this.pBendpoints;
        }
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
            // reads apply encodeKeywords.
            value = PROP_NAME.decodeKeywords( value );
            value = service( PROP_NAME, ValueNormalizationService.class ).normalize( value );

            // Loads the field before the comparison. Unchanged text is not written again.
            refresh( PROP_NAME, true );

            if( ! equal( this.pName.getText( false ), value ) )
            {
                resource().binding( PROP_NAME ).write( value );
                // The field is already loaded here, so a non-forced reload suffices to pick up the
                // written text and fire events.
                refresh( PROP_NAME, false );
            }
        }
    }

    /**
     * Disposes the child elements of lists that were loaded. Unloaded lists are skipped.
     */
    @Override
    protected void disposeProperties()
    {
        if( this.pBendpoints != null )
        {
            // Each loaded bendpoint element is disposed; the list itself is left in place.
            for( final IModelElement element : this.pBendpoints )
            {
                element.dispose();
            }
        }
    }

    @Override
    protected void refreshProperty( ModelProperty property, final boolean force )
    {
        synchronized( root() )
        {
            property = property.refine( this );

            if( property == PROP_BENDPOINTS )
            {
                // An unloaded list is created only on a forced refresh; without force nothing
                // happens, so the list stays lazy.
                if( this.pBendpoints == null )
                {
                    if( force )
                    {
                        this.pBendpoints = new ModelElementList<ConnectionBendpoint>( this, PROP_BENDPOINTS );
                        final ListBindingImpl binding = resource().binding( PROP_BENDPOINTS );
                        // The list draws its elements from the resource's list binding for
                        // PROP_BENDPOINTS.
                        this.pBendpoints.init( binding );
                        // The enablement result is not used on first load; only the initialisation
                        // event is sent.
                        refreshPropertyEnablement( PROP_BENDPOINTS );
                        broadcast( new PropertyInitializationEvent( this, PROP_BENDPOINTS ) );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult =
                        refreshPropertyEnablement( PROP_BENDPOINTS );
                    // The list reports its own changes; enablement is sent only if it did not.
                    final boolean notified = this.pBendpoints.refresh();

                    // Example: if the bendpoints changed and enablement changed too, only the
                    // list's own event is sent; if nothing in the list changed but enablement did,
                    // the enablement event is sent.
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        broadcast( new PropertyEnablementEvent( this, PROP_BENDPOINTS,
                            enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                    }
                }
            }
            else if( property == PROP_NAME )
            {
                // Without force, a name that was never read is not loaded.
                if( this.pName != null || force )
                {
                    final Value<String> oldValue = this.pName;
                    final String val = resource().binding( PROP_NAME ).read();
                    this.pName = new Value<String>( this, PROP_NAME,
                        service( PROP_NAME, ValueNormalizationService.class )
                            .normalize( PROP_NAME.encodeKeywords( val ) ) );
                    this.pName.init();
                    // Enablement is recomputed on each reload, since it can change without the
                    // text changing.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_NAME );

                    // A first load fires only initialisation; later reloads fire content,
                    // validation or enablement events as they differ.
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
                            // A content event fires if the explicit text or the default text
                            // differs.
                            if( ! equal( this.pName.getText( false ), oldValue.getText( false ) ) ||
                                ! equal( this.pName.getDefaultText(), oldValue.getDefaultText() ) )
                            {
                                broadcast( new PropertyContentEvent( this, PROP_NAME ) );
                            }

                            // The validation event carries both the old and the new result.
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
        // Bendpoints and name go to their getters after refining; any other property goes to the
        // superclass.
        property = property.refine( this );

        if( property == PROP_BENDPOINTS )
        {
            return getBendpoints();
        }
        else if( property == PROP_NAME )
        {
            return getName();
        }

        return super.read( property );
    }

    @Override
    public void write( ValueProperty property, final Object value )
    {
        property = (ValueProperty) property.refine( this );

        // Only the name is written here; the bendpoints are a list, changed through the list that
        // getBendpoints returns.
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
