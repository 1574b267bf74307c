/*
 * Implements a Sapphire model element for an operation that changes a task's assignments. It holds
 * two writable enum values (assignment type and default script language), one derived string value
 * (current assignments), five element handles and three element lists. Every getter creates its
 * property object lazily by calling refresh with force set, which lands in refreshProperty.
 * refreshProperty reads the binding or derived-value service, builds the Value, handle or list,
 * and broadcasts initialization, content, validation or enablement events. Setters normalize the
 * text, compare it with the stored text and write the binding only on a difference, while read and
 * write route generic property access to these typed methods.
 */
package com.liferay.studio.eclipse.kaleo.core.op.internal;

import com.liferay.studio.eclipse.kaleo.core.model.AssignmentType;
import com.liferay.studio.eclipse.kaleo.core.model.ResourceAction;
import com.liferay.studio.eclipse.kaleo.core.model.Role;
import com.liferay.studio.eclipse.kaleo.core.model.RoleName;
import com.liferay.studio.eclipse.kaleo.core.model.ScriptLanguageType;
import com.liferay.studio.eclipse.kaleo.core.model.Scriptable;
import com.liferay.studio.eclipse.kaleo.core.model.User;
import com.liferay.studio.eclipse.kaleo.core.op.ChangeTaskAssignmentsOp;

import java.util.Iterator;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ListBindingImpl;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelElementHandle;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.ProgressMonitor;
import org.eclipse.sapphire.modeling.PropertyContentEvent;
import org.eclipse.sapphire.modeling.PropertyEnablementEvent;
import org.eclipse.sapphire.modeling.PropertyInitializationEvent;
import org.eclipse.sapphire.modeling.PropertyValidationEvent;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Status;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.services.DerivedValueService;
import org.eclipse.sapphire.services.ValueNormalizationService;
import org.eclipse.sapphire.services.ValueSerializationMasterService;

/**
 * The implementation for the ChangeTaskAssignmentsOp model element.
 *
 * @see ChangeTaskAssignmentsOp
 */

public final class ChangeTaskAssignmentsOpImpl extends ModelElement
    implements ChangeTaskAssignmentsOp
{
    /**
     * Creates an instance of the model element.
     *
     * @param parent the parent of the element or <code>null</code> if the
     *   element is the root element
     * @param property the property that points to this element or
     *   <code>null</code> if the element is the root element
     * @param resource the underlying resource
     */

    public ChangeTaskAssignmentsOpImpl( IModelParticle parent,
                                        ModelProperty property,
                                        Resource resource )
    {
        // Every property field stays null after construction. The first getter call for a property
        // fills its field, so building the element reads nothing from the resource.
        super( TYPE, parent, property, resource );

        // initialized in getters
    }

    /**
     * Creates an instance of the root model element.
     *
     * @param resource the underlying resource
     */

    public ChangeTaskAssignmentsOpImpl( final Resource resource )
    {
        // Root variant: with a null parent and null property, this element sits at the top of its
        // model tree.
        super( TYPE, null, null, resource );

        // initialized in getters
    }

    // *** AssignmentType ***

    private Value<AssignmentType> pAssignmentType;

    /**
     * Returns the cached Value, creating it on the first call through refresh with force set. Only
     * refreshProperty assigns pAssignmentType, so the field is non-null by the return. Locking on
     * root() makes the null check and the creation one step for every caller that locks the same
     * root.
     */
    @Override
    public Value<AssignmentType> getAssignmentType()
    {
        synchronized( root() )
        {
            if( this.pAssignmentType == null )
            {
                refresh( PROP_ASSIGNMENT_TYPE, true );
            }

            return this.pAssignmentType;
        }
    }

    @Override
    public void setAssignmentType( String value )
    {
        // The whole read-compare-write sequence runs under the root lock, so no other locked
        // caller can change the binding between the comparison and the write.
        synchronized( root() )
        {
            // An empty string is turned into null, so setting "" and setting null both clear the
            // property in the same way.
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }

            // Decoding keywords here and normalizing mirrors refreshProperty, which encodes
            // keywords and normalizes what it reads. Both sides of the comparison below therefore
            // use the same normalized form.
            value = PROP_ASSIGNMENT_TYPE.decodeKeywords( value );
            value = service( PROP_ASSIGNMENT_TYPE, ValueNormalizationService.class ).normalize( value );

            // Forcing a refresh makes pAssignmentType non-null even on a first call, and brings it
            // in line with what the binding holds now. Without it, the dereference below could
            // fail or compare against stale text.
            refresh( PROP_ASSIGNMENT_TYPE, true );

            // Writes only when the new text differs from the stored text, read with
            // getText(false). For example, setting "x" when "x" is already stored does no binding
            // write and fires no events.
            if( ! equal( this.pAssignmentType.getText( false ), value ) )
            {
                // After writing the binding, a non-forced refresh rebuilds the Value from the
                // binding and broadcasts events for whatever changed.
                resource().binding( PROP_ASSIGNMENT_TYPE ).write( value );
                refresh( PROP_ASSIGNMENT_TYPE, false );
            }
        }
    }

    /**
     * Enum overload: it encodes the constant to text with the serialization service, then takes
     * the String path above. A null enum passes through as null, which clears the property.
     */
    public void setAssignmentType( final AssignmentType value )
    {
        setAssignmentType
        (
            value != null ? service( PROP_ASSIGNMENT_TYPE, ValueSerializationMasterService.class ).encode( value ) : null
        );
    }

    // *** CurrentAssignments ***

    private Value<String> pCurrentAssignments;

    /**
     * Derived value with no setter: refreshProperty recomputes it from DerivedValueService rather
     * than reading the resource binding.
     */
    @Override
    public Value<String> getCurrentAssignments()
    {
        synchronized( root() )
        {
            if( this.pCurrentAssignments == null )
            {
                refresh( PROP_CURRENT_ASSIGNMENTS, true );
            }

            return this.pCurrentAssignments;
        }
    }
    // *** DefaultScriptLanguage ***

    private Value<ScriptLanguageType> pDefaultScriptLanguage;

    /**
     * Same lazy pattern as getAssignmentType: the first call forces refreshProperty to build the
     * Value.
     */
    public Value<ScriptLanguageType> getDefaultScriptLanguage()
    {
        synchronized( root() )
        {
            if( this.pDefaultScriptLanguage == null )
            {
                refresh( PROP_DEFAULT_SCRIPT_LANGUAGE, true );
            }

            return this.pDefaultScriptLanguage;
        }
    }

    public void setDefaultScriptLanguage( String value )
    {
        // Follows the same steps as setAssignmentType: empty becomes null, keywords are decoded,
        // the value is normalized, a forced refresh runs, and the binding is written only on a
        // text difference.
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }

            value = PROP_DEFAULT_SCRIPT_LANGUAGE.decodeKeywords( value );
            value = service( PROP_DEFAULT_SCRIPT_LANGUAGE, ValueNormalizationService.class ).normalize( value );

            refresh( PROP_DEFAULT_SCRIPT_LANGUAGE, true );

            // The forced refresh above guarantees pDefaultScriptLanguage is set before this
            // comparison.
            if( ! equal( this.pDefaultScriptLanguage.getText( false ), value ) )
            {
                resource().binding( PROP_DEFAULT_SCRIPT_LANGUAGE ).write( value );
                refresh( PROP_DEFAULT_SCRIPT_LANGUAGE, false );
            }
        }
    }

    /**
     * A null enum becomes null text and clears the value; otherwise the serialization service
     * encodes the constant.
     */
    public void setDefaultScriptLanguage( final ScriptLanguageType value )
    {
        setDefaultScriptLanguage
        (
            value != null ? service( PROP_DEFAULT_SCRIPT_LANGUAGE, ValueSerializationMasterService.class ).encode( value ) : null
        );
    }

    // *** ImpliedRole ***


    private ModelElementHandle<Role> pImpliedRole;

    /**
     * Returns the element inside the handle rather than the handle. getScriptedAssignment and
     * getUser, by contrast, hand out the handle itself.
     */
    @Override
    public Role getImpliedRole()
    {
        synchronized( root() )
        {
            if( this.pImpliedRole == null )
            {
                refresh( PROP_IMPLIED_ROLE, true );
            }

            return this.pImpliedRole.element();
        }
    }

    // *** ImpliedScriptable ***


    private ModelElementHandle<Scriptable> pImpliedScriptable;

    /**
     * Lazily creates the handle with a forced refresh, then returns its element.
     */
    @Override
    public Scriptable getImpliedScriptable()
    {
        synchronized( root() )
        {
            if( this.pImpliedScriptable == null )
            {
                refresh( PROP_IMPLIED_SCRIPTABLE, true );
            }

            return this.pImpliedScriptable.element();
        }
    }

    // *** ImpliedUser ***


    private ModelElementHandle<User> pImpliedUser;

    /**
     * Same lazy handle pattern as getImpliedRole, for the user element.
     */
    @Override
    public User getImpliedUser()
    {
        synchronized( root() )
        {
            if( this.pImpliedUser == null )
            {
                refresh( PROP_IMPLIED_USER, true );
            }

            return this.pImpliedUser.element();
        }
    }

    // *** ResourceActions ***

    private ModelElementList<ResourceAction> pResourceActions;

    /**
     * The list is created on first access and bound to the resource's list binding inside
     * refreshProperty.
     */
    @Override
    public ModelElementList<ResourceAction> getResourceActions()
    {
        synchronized( root() )
        {
            if( this.pResourceActions == null )
            {
                refresh( PROP_RESOURCE_ACTIONS, true );
            }

            return this.pResourceActions;
        }
    }

    // *** Roles ***

    private ModelElementList<Role> pRoles;

    /**
     * Same lazy list pattern as getResourceActions.
     */
    @Override
    public ModelElementList<Role> getRoles()
    {
        synchronized( root() )
        {
            if( this.pRoles == null )
            {
                refresh( PROP_ROLES, true );
            }

            return this.pRoles;
        }
    }

    // *** RoleNames ***

    private ModelElementList<RoleName> pRoleNames;

    /**
     * Same lazy list pattern as getResourceActions.
     */
    @Override
    public ModelElementList<RoleName> getRoleNames()
    {
        synchronized( root() )
        {
            if( this.pRoleNames == null )
            {
                refresh( PROP_ROLE_NAMES, true );
            }

            return this.pRoleNames;
        }
    }

    // *** ScriptedAssignment ***


    private ModelElementHandle<Scriptable> pScriptedAssignment;

    /**
     * Returns the handle itself, so callers can reach the element through it.
     */
    @Override
    public ModelElementHandle<Scriptable> getScriptedAssignment()
    {
        synchronized( root() )
        {
            if( this.pScriptedAssignment == null )
            {
                refresh( PROP_SCRIPTED_ASSIGNMENT, true );
            }

            return this.pScriptedAssignment;
        }
    }

    // *** User ***


    private ModelElementHandle<User> pUser;

    /**
     * Returns the handle itself after creating it on first access.
     */
    @Override
    public ModelElementHandle<User> getUser()
    {
        synchronized( root() )
        {
            if( this.pUser == null )
            {
                refresh( PROP_USER, true );
            }

            return this.pUser;
        }
    }

    /**
     * Runs the operation under the root lock and hands this element and the progress monitor to
     * DefaultOpMethods.execute. The Status returned comes from that call.
     */
    @Override
    public Status execute( final ProgressMonitor progress )
    {
        synchronized( root() )
        {
            return DefaultOpMethods.execute( this, progress );
        }
    }

    /**
     * With force false, a property whose field is still null is left uncreated. Only
     * already-created properties, or forced ones, are rebuilt.
     */
    @Override
    protected void refreshProperty( ModelProperty property,
                                    boolean force )
    {
        synchronized( root() )
        {
            // The branches compare with ==, so they match only when refine returns one of this
            // type's property constants. Anything else falls through every branch and does
            // nothing.
            property = property.refine( this );

            if( property == PROP_ASSIGNMENT_TYPE )
            {
                // A Value is rebuilt when it already exists or creation is forced.
                if( this.pAssignmentType != null || force )
                {
                    // The previous Value is kept so the new one can be compared with it and, if
                    // equal, restored.
                    final Value<AssignmentType> oldValue = this.pAssignmentType;

                    // The raw string comes from the resource binding. Keywords are encoded and the
                    // result is normalized before it becomes the Value's text.
                    final String val = resource().binding( PROP_ASSIGNMENT_TYPE ).read();
                    this.pAssignmentType =
                        new Value<AssignmentType>
                        (
                            this, PROP_ASSIGNMENT_TYPE, service( PROP_ASSIGNMENT_TYPE, ValueNormalizationService.class ).normalize( PROP_ASSIGNMENT_TYPE.encodeKeywords( val ) )
                        );
                    // The Value is initialized before its text, default text and validation are
                    // compared below.
                    this.pAssignmentType.init();

                    // Enablement is recomputed on every rebuild, but its result is used only when
                    // an old Value existed.
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ASSIGNMENT_TYPE );

                    // On first creation, only an initialization event is broadcast; no content,
                    // validation or enablement events are sent.
                    if( oldValue == null )
                    {
                        broadcast( new PropertyInitializationEvent( this, PROP_ASSIGNMENT_TYPE ) );
                    }
                    else
                    {
                        // If the new Value equals the old one, the old instance is put back.
                        // Holders of the previous object keep the live instance, and no content or
                        // validation event fires.
                        if( this.pAssignmentType.equals( oldValue ) )
                        {
                            this.pAssignmentType = oldValue;
                        }
                        else
                        {
                            // A content event fires when either the stored text or the default
                            // text changed. Unequal Values whose texts both match fire no content
                            // event, though a validation event may still fire.
                            if( ! equal( this.pAssignmentType.getText( false ), oldValue.getText( false ) ) || ! equal( this.pAssignmentType.getDefaultText(), oldValue.getDefaultText() ) )
                            {
                                broadcast( new PropertyContentEvent( this, PROP_ASSIGNMENT_TYPE ) );
                            }

                            // The validation event carries both the old and the new validation
                            // result.
                            if( ! this.pAssignmentType.validation().equals( oldValue.validation() ) )
                            {
                                broadcast( new PropertyValidationEvent( this, PROP_ASSIGNMENT_TYPE, oldValue.validation(), this.pAssignmentType.validation() ) );
                            }
                        }

                        // The enablement event is checked apart from the equality test, so it can
                        // fire even when the Value was restored.
                        if( enablementRefreshResult.changed() )
                        {
                            broadcast( new PropertyEnablementEvent( this, PROP_ASSIGNMENT_TYPE, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                        }
                    }
                }
            }
            else if( property == PROP_CURRENT_ASSIGNMENTS )
            {
                // Same rebuild-and-notify sequence as the assignment type branch, except that the
                // text comes from DerivedValueService instead of the resource binding.
                if( this.pCurrentAssignments != null || force )
                {
                    final Value<String> oldValue = this.pCurrentAssignments;

                    // The derived value is recomputed on each refresh of this property.
                    final String val = service( PROP_CURRENT_ASSIGNMENTS, DerivedValueService.class ).value();
                    this.pCurrentAssignments =
                        new Value<String>
                        (
                            this, PROP_CURRENT_ASSIGNMENTS, service( PROP_CURRENT_ASSIGNMENTS, ValueNormalizationService.class ).normalize( PROP_CURRENT_ASSIGNMENTS.encodeKeywords( val ) )
                        );
                    this.pCurrentAssignments.init();

                    final ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_CURRENT_ASSIGNMENTS );

                    if( oldValue == null )
                    {
                        broadcast( new PropertyInitializationEvent( this, PROP_CURRENT_ASSIGNMENTS ) );
                    }
                    else
                    {
                        if( this.pCurrentAssignments.equals( oldValue ) )
                        {
                            this.pCurrentAssignments = oldValue;
                        }
                        else
                        {
                            if( ! equal( this.pCurrentAssignments.getText( false ), oldValue.getText( false ) ) || ! equal( this.pCurrentAssignments.getDefaultText(), oldValue.getDefaultText() ) )
                            {
                                broadcast( new PropertyContentEvent( this, PROP_CURRENT_ASSIGNMENTS ) );
                            }

                            if( ! this.pCurrentAssignments.validation().equals( oldValue.validation() ) )
                            {
                                broadcast( new PropertyValidationEvent( this, PROP_CURRENT_ASSIGNMENTS, oldValue.validation(), this.pCurrentAssignments.validation() ) );
                            }
                        }

                        if( enablementRefreshResult.changed() )
                        {
                            broadcast( new PropertyEnablementEvent( this, PROP_CURRENT_ASSIGNMENTS, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                        }
                    }
                }
            }
            else if( property == PROP_DEFAULT_SCRIPT_LANGUAGE )
            {
                // Same rebuild-and-notify sequence as the assignment type branch, reading the
                // default script language binding.
                if( this.pDefaultScriptLanguage != null || force )
                {
                    final Value<ScriptLanguageType> oldValue = this.pDefaultScriptLanguage;

                    // The raw binding text is keyword-encoded and normalized, matching how the
                    // setter prepares its value for comparison.
                    final String val = resource().binding( PROP_DEFAULT_SCRIPT_LANGUAGE ).read();
                    this.pDefaultScriptLanguage =
                        new Value<ScriptLanguageType>
                        (
                            this, PROP_DEFAULT_SCRIPT_LANGUAGE, service( PROP_DEFAULT_SCRIPT_LANGUAGE, ValueNormalizationService.class ).normalize( PROP_DEFAULT_SCRIPT_LANGUAGE.encodeKeywords( val ) )
                        );
                    this.pDefaultScriptLanguage.init();

                    final ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_DEFAULT_SCRIPT_LANGUAGE );

                    if( oldValue == null )
                    {
                        broadcast( new PropertyInitializationEvent( this, PROP_DEFAULT_SCRIPT_LANGUAGE ) );
                    }
                    else
                    {
                        if( this.pDefaultScriptLanguage.equals( oldValue ) )
                        {
                            this.pDefaultScriptLanguage = oldValue;
                        }
                        else
                        {
                            if( ! equal( this.pDefaultScriptLanguage.getText( false ), oldValue.getText( false ) ) || ! equal( this.pDefaultScriptLanguage.getDefaultText(), oldValue.getDefaultText() ) )
                            {
                                broadcast( new PropertyContentEvent( this, PROP_DEFAULT_SCRIPT_LANGUAGE ) );
                            }

                            if( ! this.pDefaultScriptLanguage.validation().equals( oldValue.validation() ) )
                            {
                                broadcast( new PropertyValidationEvent( this, PROP_DEFAULT_SCRIPT_LANGUAGE, oldValue.validation(), this.pDefaultScriptLanguage.validation() ) );
                            }
                        }

                        if( enablementRefreshResult.changed() )
                        {
                            broadcast( new PropertyEnablementEvent( this, PROP_DEFAULT_SCRIPT_LANGUAGE, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                        }
                    }
                }
            }
            else if( property == PROP_IMPLIED_ROLE )
            {
                // Handle branch: the handle is created only on a forced refresh. A non-forced
                // refresh of a never-created handle does nothing.
                if( this.pImpliedRole == null )
                {
                    if( force )
                    {
                        this.pImpliedRole = new ModelElementHandle<Role>( this, PROP_IMPLIED_ROLE );
                        this.pImpliedRole.init();

                        // On creation, enablement is recomputed but its result is ignored; only
                        // the initialization event is broadcast.
                        refreshPropertyEnablement( PROP_IMPLIED_ROLE );
                        broadcast( new PropertyInitializationEvent( this, PROP_IMPLIED_ROLE ) );
                    }
                }
                else
                {
                    // For an existing handle, enablement is recomputed before the handle refreshes
                    // itself.
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_IMPLIED_ROLE );

                    final boolean notified = this.pImpliedRole.refresh();

                    // The enablement event is broadcast only when the handle's refresh returned
                    // false and enablement changed.
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        broadcast( new PropertyEnablementEvent( this, PROP_IMPLIED_ROLE, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                    }
                }
            }
            else if( property == PROP_IMPLIED_SCRIPTABLE )
            {
                // Same create-on-force and refresh-otherwise pattern as the implied role handle.
                if( this.pImpliedScriptable == null )
                {
                    if( force )
                    {
                        this.pImpliedScriptable = new ModelElementHandle<Scriptable>( this, PROP_IMPLIED_SCRIPTABLE );
                        this.pImpliedScriptable.init();

                        refreshPropertyEnablement( PROP_IMPLIED_SCRIPTABLE );
                        broadcast( new PropertyInitializationEvent( this, PROP_IMPLIED_SCRIPTABLE ) );
                    }
                }
                else
                {
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_IMPLIED_SCRIPTABLE );

                    final boolean notified = this.pImpliedScriptable.refresh();

                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        broadcast( new PropertyEnablementEvent( this, PROP_IMPLIED_SCRIPTABLE, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                    }
                }
            }
            else if( property == PROP_IMPLIED_USER )
            {
                // Same create-on-force and refresh-otherwise pattern as the implied role handle.
                if( this.pImpliedUser == null )
                {
                    if( force )
                    {
                        this.pImpliedUser = new ModelElementHandle<User>( this, PROP_IMPLIED_USER );
                        this.pImpliedUser.init();

                        refreshPropertyEnablement( PROP_IMPLIED_USER );
                        broadcast( new PropertyInitializationEvent( this, PROP_IMPLIED_USER ) );
                    }
                }
                else
                {
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_IMPLIED_USER );

                    final boolean notified = this.pImpliedUser.refresh();

                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        broadcast( new PropertyEnablementEvent( this, PROP_IMPLIED_USER, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                    }
                }
            }
            else if( property == PROP_RESOURCE_ACTIONS )
            {
                // List branch: on a forced first refresh, the list is created and initialized with
                // the resource's list binding for this property.
                if( this.pResourceActions == null )
                {
                    if( force )
                    {
                        this.pResourceActions = new ModelElementList<ResourceAction>( this, PROP_RESOURCE_ACTIONS );
                        final ListBindingImpl binding = resource().binding( PROP_RESOURCE_ACTIONS );
                        this.pResourceActions.init( binding );

                        refreshPropertyEnablement( PROP_RESOURCE_ACTIONS );
                        broadcast( new PropertyInitializationEvent( this, PROP_RESOURCE_ACTIONS ) );
                    }
                }
                else
                {
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_RESOURCE_ACTIONS );

                    // For an existing list, refresh returns a flag. When it is true, the separate
                    // enablement event below is not sent.
                    final boolean notified = this.pResourceActions.refresh();

                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        broadcast( new PropertyEnablementEvent( this, PROP_RESOURCE_ACTIONS, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                    }
                }
            }
            else if( property == PROP_ROLES )
            {
                // Same list pattern as resource actions, bound to the roles list binding.
                if( this.pRoles == null )
                {
                    if( force )
                    {
                        this.pRoles = new ModelElementList<Role>( this, PROP_ROLES );
                        final ListBindingImpl binding = resource().binding( PROP_ROLES );
                        this.pRoles.init( binding );

                        refreshPropertyEnablement( PROP_ROLES );
                        broadcast( new PropertyInitializationEvent( this, PROP_ROLES ) );
                    }
                }
                else
                {
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ROLES );

                    final boolean notified = this.pRoles.refresh();

                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        broadcast( new PropertyEnablementEvent( this, PROP_ROLES, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                    }
                }
            }
            else if( property == PROP_ROLE_NAMES )
            {
                // Same list pattern as resource actions, bound to the role names list binding.
                if( this.pRoleNames == null )
                {
                    if( force )
                    {
                        this.pRoleNames = new ModelElementList<RoleName>( this, PROP_ROLE_NAMES );
                        final ListBindingImpl binding = resource().binding( PROP_ROLE_NAMES );
                        this.pRoleNames.init( binding );

                        refreshPropertyEnablement( PROP_ROLE_NAMES );
                        broadcast( new PropertyInitializationEvent( this, PROP_ROLE_NAMES ) );
                    }
                }
                else
                {
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ROLE_NAMES );

                    final boolean notified = this.pRoleNames.refresh();

                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        broadcast( new PropertyEnablementEvent( this, PROP_ROLE_NAMES, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                    }
                }
            }
            else if( property == PROP_SCRIPTED_ASSIGNMENT )
            {
                // Same handle pattern as the implied role, for the scripted assignment handle.
                if( this.pScriptedAssignment == null )
                {
                    if( force )
                    {
                        this.pScriptedAssignment = new ModelElementHandle<Scriptable>( this, PROP_SCRIPTED_ASSIGNMENT );
                        this.pScriptedAssignment.init();

                        refreshPropertyEnablement( PROP_SCRIPTED_ASSIGNMENT );
                        broadcast( new PropertyInitializationEvent( this, PROP_SCRIPTED_ASSIGNMENT ) );
                    }
                }
                else
                {
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_SCRIPTED_ASSIGNMENT );

                    final boolean notified = this.pScriptedAssignment.refresh();

                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        broadcast( new PropertyEnablementEvent( this, PROP_SCRIPTED_ASSIGNMENT, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                    }
                }
            }
            else if( property == PROP_USER )
            {
                // Same handle pattern as the implied role, for the user handle.
                if( this.pUser == null )
                {
                    if( force )
                    {
                        this.pUser = new ModelElementHandle<User>( this, PROP_USER );
                        this.pUser.init();

                        refreshPropertyEnablement( PROP_USER );
                        broadcast( new PropertyInitializationEvent( this, PROP_USER ) );
                    }
                }
                else
                {
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_USER );

                    final boolean notified = this.pUser.refresh();

                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        broadcast( new PropertyEnablementEvent( this, PROP_USER, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                    }
                }
            }

        }
    }

    /**
     * Disposes the child elements held by handles and lists that were created. A null field,
     * meaning the property was never accessed, is skipped.
     */
    @Override
    protected void disposeProperties()
    {
        if( this.pImpliedRole != null )
        {
            // The element is read with element(false), and a null result means there is nothing to
            // dispose.
            final IModelElement element = this.pImpliedRole.element( false );

            if( element != null )
            {
                element.dispose();
            }
        }

        if( this.pImpliedScriptable != null )
        {
            final IModelElement element = this.pImpliedScriptable.element( false );

            if( element != null )
            {
                element.dispose();
            }
        }

        if( this.pImpliedUser != null )
        {
            final IModelElement element = this.pImpliedUser.element( false );

            if( element != null )
            {
                element.dispose();
            }
        }

        if( this.pResourceActions != null )
        {
            // Every element in the list is disposed, with each item cast to IModelElement through
            // the raw iterator.
            for( Iterator<?> itr = this.pResourceActions.iterator(); itr.hasNext(); )
            {
                final IModelElement element = (IModelElement) itr.next();
                element.dispose();
            }
        }

        if( this.pRoles != null )
        {
            for( Iterator<?> itr = this.pRoles.iterator(); itr.hasNext(); )
            {
                final IModelElement element = (IModelElement) itr.next();
                element.dispose();
            }
        }

        if( this.pRoleNames != null )
        {
            for( Iterator<?> itr = this.pRoleNames.iterator(); itr.hasNext(); )
            {
                final IModelElement element = (IModelElement) itr.next();
                element.dispose();
            }
        }

        if( this.pScriptedAssignment != null )
        {
            final IModelElement element = this.pScriptedAssignment.element( false );

            if( element != null )
            {
                element.dispose();
            }
        }

        if( this.pUser != null )
        {
            final IModelElement element = this.pUser.element( false );

            if( element != null )
            {
                element.dispose();
            }
        }
    }

    /**
     * Generic read: after refining the property, it dispatches to the typed getter, so reading a
     * property also creates it lazily. The three implied properties yield the element, while
     * scripted assignment and user yield the handle. Any other property goes to the superclass.
     */
    @Override
    public Object read( final ModelProperty property )
    {
        final ModelProperty p = property.refine( this );

        if( p == PROP_ASSIGNMENT_TYPE )
        {
            return getAssignmentType();
        }
        else if( p == PROP_CURRENT_ASSIGNMENTS )
        {
            return getCurrentAssignments();
        }
        else if( p == PROP_DEFAULT_SCRIPT_LANGUAGE )
        {
            return getDefaultScriptLanguage();
        }
        else if( p == PROP_IMPLIED_ROLE )
        {
            return getImpliedRole();
        }
        else if( p == PROP_IMPLIED_SCRIPTABLE )
        {
            return getImpliedScriptable();
        }
        else if( p == PROP_IMPLIED_USER )
        {
            return getImpliedUser();
        }
        else if( p == PROP_RESOURCE_ACTIONS )
        {
            return getResourceActions();
        }
        else if( p == PROP_ROLES )
        {
            return getRoles();
        }
        else if( p == PROP_ROLE_NAMES )
        {
            return getRoleNames();
        }
        else if( p == PROP_SCRIPTED_ASSIGNMENT )
        {
            return getScriptedAssignment();
        }
        else if( p == PROP_USER )
        {
            return getUser();
        }
        else
        {
            return super.read( p );
        }
    }

    /**
     * Generic write: only assignment type and default script language are handled here. Every
     * other property, current assignments included, is passed to the superclass.
     */
    @Override
    public void write( final ValueProperty property,
                       final Object value )
    {
        // The refined property is cast back to ValueProperty so it can be compared with the two
        // value constants.
        final ValueProperty p = (ValueProperty) property.refine( this );

        if( p == PROP_ASSIGNMENT_TYPE )
        {
            // A null value fails instanceof String and takes the enum overload. For example,
            // write(PROP_ASSIGNMENT_TYPE, null) reaches setAssignmentType(null as String) and
            // clears the property. A non-null value that is neither a String nor an AssignmentType
            // throws ClassCastException.
            if( ! ( value instanceof String ) )
            {
                setAssignmentType( (AssignmentType) value );
            }
            else
            {
                // String input goes straight to the text setter, which normalizes it and writes
                // only on a difference.
                setAssignmentType( (String) value );
            }
        }
        else if( p == PROP_DEFAULT_SCRIPT_LANGUAGE )
        {
            // Same dispatch as above: a null or ScriptLanguageType value goes to the enum
            // overload, and a String goes to the text setter.
            if( ! ( value instanceof String ) )
            {
                setDefaultScriptLanguage( (ScriptLanguageType) value );
            }
            else
            {
                setDefaultScriptLanguage( (String) value );
            }
        }
        else
        {
            super.write( p, value );
        }
    }
}
