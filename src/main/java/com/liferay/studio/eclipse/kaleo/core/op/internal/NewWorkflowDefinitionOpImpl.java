/*
 * Holds the state of a new-workflow-definition operation as a model element with twenty
 * properties. Each property is cached in its own field and loaded on first access, and execute
 * hands the whole element to NewWorkflowDefinitionOpMethods. Getters force a refresh when their
 * field is null. String setters clean the text, compare it with the stored text, and only then
 * write to the resource binding and refresh again. refreshProperty rebuilds a value or refreshes a
 * list or handle, broadcasting only the events for what changed. read and write route a
 * ModelProperty to the matching getter or setter.
 */
package com.liferay.studio.eclipse.kaleo.core.op.internal;

import com.liferay.studio.eclipse.kaleo.core.model.AssignmentType;
import com.liferay.studio.eclipse.kaleo.core.model.Node;
import com.liferay.studio.eclipse.kaleo.core.model.ResourceAction;
import com.liferay.studio.eclipse.kaleo.core.model.Role;
import com.liferay.studio.eclipse.kaleo.core.model.RoleName;
import com.liferay.studio.eclipse.kaleo.core.model.ScriptLanguageType;
import com.liferay.studio.eclipse.kaleo.core.model.Scriptable;
import com.liferay.studio.eclipse.kaleo.core.model.TemplateLanguageType;
import com.liferay.studio.eclipse.kaleo.core.model.User;
import com.liferay.studio.eclipse.kaleo.core.op.NewWorkflowDefinitionOp;

import java.util.Iterator;

import org.eclipse.core.resources.IProject;
import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ListBindingImpl;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelElementHandle;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.Path;
import org.eclipse.sapphire.modeling.ProgressMonitor;
import org.eclipse.sapphire.modeling.PropertyContentEvent;
import org.eclipse.sapphire.modeling.PropertyEnablementEvent;
import org.eclipse.sapphire.modeling.PropertyInitializationEvent;
import org.eclipse.sapphire.modeling.PropertyValidationEvent;
import org.eclipse.sapphire.modeling.ReferenceValue;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Status;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.services.DerivedValueService;
import org.eclipse.sapphire.services.ValueNormalizationService;
import org.eclipse.sapphire.services.ValueSerializationMasterService;

/**
 * The PROP_ constants and TYPE are used unqualified with no static imports, so they are inherited
 * from a supertype; ModelElement supplies refresh, broadcast, service lookup and resource
 * bindings.
 */
public final class NewWorkflowDefinitionOpImpl
    
    extends ModelElement
    
    implements NewWorkflowDefinitionOp
    
{
    /**
     * Each field caches one property and stays null until a getter or setter forces its first
     * refresh; refreshProperty uses a null field to tell a never-read property from a loaded one.
     */
    private Value<AssignmentType> pAssignmentType;
    /**
     * List fields hold child elements, which disposeProperties disposes; once created, a list
     * object is only refreshed in place and never reassigned.
     */
    private ModelElementList<Node> pConnectedNodes;
    /**
     * Derived value: refreshProperty takes its text from DerivedValueService rather than the
     * resource binding, and the class has no setter for it.
     */
    private Value<String> pCurrentAssignments;
    private Value<ScriptLanguageType> pDefaultScriptLanguage;
    private Value<TemplateLanguageType> pDefaultTemplateLanguage;
    private Value<String> pFinalStateName;
    /**
     * Typed as Path, so its setter has a Path overload that serializes through the property's
     * serialization service.
     */
    private Value<Path> pFolder;
    /**
     * The three Implied handles are unwrapped by their getters, which return the contained
     * element, whereas getScriptedAssignment and getUser return the handle itself.
     */
    private ModelElementHandle<Role> pImpliedRole;
    private ModelElementHandle<Scriptable> pImpliedScriptable;
    private ModelElementHandle<User> pImpliedUser;
    private Value<String> pInitialStateName;
    private Value<String> pInitialTaskName;
    private Value<String> pName;
    private Value<String> pNewFilePath;
    /**
     * A ReferenceValue rather than a plain Value, typed with IProject as its second parameter,
     * while the stored and written text is a String.
     */
    private ReferenceValue<String,IProject> pProject;
    /**
     * Like the other ModelElementList fields, this one is bound to a list binding from the
     * resource when it is first forced into existence.
     */
    private ModelElementList<ResourceAction> pResourceActions;
    private ModelElementList<RoleName> pRoleNames;
    private ModelElementList<Role> pRoles;
    private ModelElementHandle<Scriptable> pScriptedAssignment;
    /**
     * The last of five ModelElementHandle fields; all five are disposed through element(false) in
     * disposeProperties.
     */
    private ModelElementHandle<User> pUser;
    
    /**
     * Constructor for an operation nested under a parent element and property; TYPE is passed up
     * so ModelElement knows the element type.
     */
    public NewWorkflowDefinitionOpImpl( final IModelParticle parent, final ModelProperty property,
                                        final Resource resource )
    {
        // The parent, property and resource are passed straight to ModelElement, which answers the
        // later root(), resource() and service() calls.
        super( TYPE, parent, property, resource );
    }
    
    /**
     * Constructor for an operation that is the top element of its resource, so parent and property
     * are both null.
     */
    public NewWorkflowDefinitionOpImpl( final Resource resource )
    {
        super( TYPE, null, null, resource );
    }
    
    public Value<AssignmentType> getAssignmentType()
    {
        // Locks on the root element, so every element under the same root shares one monitor and a
        // read cannot interleave with a refresh of the same field.
        synchronized( root() )
        {
            // A null field means the property has never been loaded; the check is inside the lock
            // so two threads cannot both take the first-load path.
            if( this.pAssignmentType == null )
            {
                // The forced refresh creates the Value on the first call; later calls return the
                // cached instance, which refreshProperty keeps unchanged while its content stays
                // equal.
                refresh( PROP_ASSIGNMENT_TYPE, true );
            }
            
            return this.pAssignmentType;
        }
    }
    
    /**
     * String setter: clears empty input, decodes keywords, normalizes, and writes to the binding
     * only when the result differs from the stored text.
     */
    public void setAssignmentType( String value )
    {
        synchronized( root() )
        {
            // An empty string becomes null, so setAssignmentType("") and
            // setAssignmentType((String) null) take exactly the same path from here on.
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            // Decoding keywords mirrors refreshProperty, which calls encodeKeywords on the text it
            // reads back from the binding.
            value = PROP_ASSIGNMENT_TYPE.decodeKeywords( value );
            
            // Normalizing before the comparison means two inputs that normalize to the same text
            // count as equal to the stored value and cause no write.
            value = service( PROP_ASSIGNMENT_TYPE, ValueNormalizationService.class ).normalize( value );
            
            // The forced refresh guarantees pAssignmentType is non-null before getText is called
            // on it, even if nothing had read the property yet, and syncs it with the binding
            // first.
            refresh( PROP_ASSIGNMENT_TYPE, true );
            
            // The comparison uses getText(false) on the stored value; if the binding already holds
            // the same text, the write and the second refresh are both skipped.
            if( ! equal( this.pAssignmentType.getText( false ), value ) )
            {
                // The binding receives the decoded, normalized string, never the enum itself;
                // turning an AssignmentType into text is done in the overload below.
                resource().binding( PROP_ASSIGNMENT_TYPE ).write( value );
                
                // A non-forced refresh suffices because the field is already loaded; it rereads
                // the binding and broadcasts content, validation or enablement events as
                // refreshProperty decides.
                refresh( PROP_ASSIGNMENT_TYPE, false );
            }
        }
    }
    
    /**
     * Typed overload: encodes the enum through ValueSerializationMasterService and reuses the
     * string setter, so cleaning, comparison and the write happen in one place.
     */
    public void setAssignmentType( final AssignmentType value )
    {
        // A null enum skips encoding and reaches the string setter as null.
        setAssignmentType( value != null ? service( PROP_ASSIGNMENT_TYPE, ValueSerializationMasterService.class ).encode( value ) : null );
    }
    
    /**
     * Returns the live list of connected nodes; it is created once and later refreshes update it
     * in place, so callers may keep the returned reference.
     */
    public ModelElementList<Node> getConnectedNodes()
    {
        synchronized( root() )
        {
            if( this.pConnectedNodes == null )
            {
                // Forcing is needed only on the first call; the list branch of refreshProperty
                // creates the list only when the field is null and force is true.
                refresh( PROP_CONNECTED_NODES, true );
            }
            
            return this.pConnectedNodes;
        }
    }
    
    /**
     * Disposes the child elements owned by list and handle properties; value properties hold no
     * child elements and are skipped. Properties never loaded still have null fields and are
     * passed over, so disposal never triggers a load.
     */
    @Override
    protected void disposeProperties()
    {
        // Reads the field directly instead of calling getConnectedNodes, which would create and
        // bind the list just to dispose its contents.
        if( this.pConnectedNodes != null )
        {
            for( Iterator<Node> iterator = this.pConnectedNodes.iterator(); iterator.hasNext(); )
            {
                // Each element is disposed through the IModelElement interface, which is all this
                // loop needs from a Node.
                IModelElement element = iterator.next();
                element.dispose();
            }
        }
        if( this.pImpliedRole != null )
        {
            // The handle is queried with element(false), not the element() the getters use; a null
            // result means there is nothing to dispose.
            IModelElement element = this.pImpliedRole.element( false );
            if( element != null )
            {
                element.dispose();
            }
        }
        if( this.pImpliedScriptable != null )
        {
            // Same null-guarded disposal for the implied Scriptable handle.
            IModelElement element = this.pImpliedScriptable.element( false );
            if( element != null )
            {
                element.dispose();
            }
        }
        if( this.pImpliedUser != null )
        {
            // Same null-guarded disposal for the implied User handle.
            IModelElement element = this.pImpliedUser.element( false );
            if( element != null )
            {
                element.dispose();
            }
        }
        if( this.pResourceActions != null )
        {
            // Disposes each ResourceAction element held by the cached list, if the list was ever
            // created.
            for( Iterator<ResourceAction> iterator = this.pResourceActions.iterator(); iterator.hasNext(); )
            {
                IModelElement element = iterator.next();
                element.dispose();
            }
        }
        if( this.pRoles != null )
        {
            // Disposes each Role element, under the same null guard as the other lists.
            for( Iterator<Role> iterator = this.pRoles.iterator(); iterator.hasNext(); )
            {
                IModelElement element = iterator.next();
                element.dispose();
            }
        }
        if( this.pRoleNames != null )
        {
            // Disposes each RoleName element; this list is handled independently of the Roles list
            // above.
            for( Iterator<RoleName> iterator = this.pRoleNames.iterator(); iterator.hasNext(); )
            {
                IModelElement element = iterator.next();
                element.dispose();
            }
        }
        if( this.pScriptedAssignment != null )
        {
            // The scripted-assignment handle is disposed the same way as the implied handles, even
            // though its getter returns the handle rather than the element.
            IModelElement element = this.pScriptedAssignment.element( false );
            if( element != null )
            {
                element.dispose();
            }
        }
        if( this.pUser != null )
        {
            // Last handle; after this every loaded list and handle has had its elements disposed.
            IModelElement element = this.pUser.element( false );
            if( element != null )
            {
                element.dispose();
            }
        }
    }
    
    /**
     * Read-only: there is no setter and write does not handle this property, so its text changes
     * only when refreshProperty recomputes it from DerivedValueService.
     */
    public Value<String> getCurrentAssignments()
    {
        synchronized( root() )
        {
            if( this.pCurrentAssignments == null )
            {
                // The first forced refresh computes the derived text; later non-forced refreshes
                // recompute it and broadcast a content event only if it differs.
                refresh( PROP_CURRENT_ASSIGNMENTS, true );
            }
            
            return this.pCurrentAssignments;
        }
    }
    
    /**
     * Returns the default script language as an enum-typed Value, loaded from the binding on first
     * use.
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
    
    /**
     * Same cleaning sequence as setAssignmentType; for example an empty string becomes null, is
     * decoded and normalized, and is written only if the stored text is not already equal.
     */
    public void setDefaultScriptLanguage( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_DEFAULT_SCRIPT_LANGUAGE.decodeKeywords( value );
            
            value = service( PROP_DEFAULT_SCRIPT_LANGUAGE, ValueNormalizationService.class ).normalize( value );
            
            // Forced so pDefaultScriptLanguage is non-null for the getText call even when the
            // property was never read.
            refresh( PROP_DEFAULT_SCRIPT_LANGUAGE, true );
            
            if( ! equal( this.pDefaultScriptLanguage.getText( false ), value ) )
            {
                // Written as text; the enum form is produced only by the ScriptLanguageType
                // overload.
                resource().binding( PROP_DEFAULT_SCRIPT_LANGUAGE ).write( value );
                
                refresh( PROP_DEFAULT_SCRIPT_LANGUAGE, false );
            }
        }
    }
    
    /**
     * Serializes a ScriptLanguageType to its text form and delegates to the string setter; null
     * passes through unencoded.
     */
    public void setDefaultScriptLanguage( final ScriptLanguageType value )
    {
        setDefaultScriptLanguage( value != null ? service( PROP_DEFAULT_SCRIPT_LANGUAGE, ValueSerializationMasterService.class ).encode( value ) : null );
    }
    
    /**
     * Returns the default template language as an enum-typed Value, loaded from the binding on
     * first use.
     */
    public Value<TemplateLanguageType> getDefaultTemplateLanguage()
    {
        synchronized( root() )
        {
            if( this.pDefaultTemplateLanguage == null )
            {
                refresh( PROP_DEFAULT_TEMPLATE_LANGUAGE, true );
            }
            
            return this.pDefaultTemplateLanguage;
        }
    }
    
    /**
     * Follows the same clean, decode, normalize, compare and write sequence as the other string
     * setters.
     */
    public void setDefaultTemplateLanguage( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_DEFAULT_TEMPLATE_LANGUAGE.decodeKeywords( value );
            
            value = service( PROP_DEFAULT_TEMPLATE_LANGUAGE, ValueNormalizationService.class ).normalize( value );
            
            // Forced so the field exists and matches the binding before the comparison below.
            refresh( PROP_DEFAULT_TEMPLATE_LANGUAGE, true );
            
            if( ! equal( this.pDefaultTemplateLanguage.getText( false ), value ) )
            {
                // The second, non-forced refresh that follows turns this write into content and
                // validation events.
                resource().binding( PROP_DEFAULT_TEMPLATE_LANGUAGE ).write( value );
                
                refresh( PROP_DEFAULT_TEMPLATE_LANGUAGE, false );
            }
        }
    }
    
    /**
     * Serializes a TemplateLanguageType through the property's serialization service; null reaches
     * the string setter as null.
     */
    public void setDefaultTemplateLanguage( final TemplateLanguageType value )
    {
        setDefaultTemplateLanguage( value != null ? service( PROP_DEFAULT_TEMPLATE_LANGUAGE, ValueSerializationMasterService.class ).encode( value ) : null );
    }
    
    /**
     * Plain String value with no enum type, so there is no typed setter overload.
     */
    public Value<String> getFinalStateName()
    {
        synchronized( root() )
        {
            if( this.pFinalStateName == null )
            {
                refresh( PROP_FINAL_STATE_NAME, true );
            }
            
            return this.pFinalStateName;
        }
    }
    
    /**
     * Only a string setter exists; write casts whatever it receives for this property to String.
     */
    public void setFinalStateName( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_FINAL_STATE_NAME.decodeKeywords( value );
            
            value = service( PROP_FINAL_STATE_NAME, ValueNormalizationService.class ).normalize( value );
            
            // Forced refresh ensures pFinalStateName is non-null before its text is compared.
            refresh( PROP_FINAL_STATE_NAME, true );
            
            if( ! equal( this.pFinalStateName.getText( false ), value ) )
            {
                // Skipped when the normalized text equals the stored text, so repeated identical
                // sets produce no writes or events.
                resource().binding( PROP_FINAL_STATE_NAME ).write( value );
                
                refresh( PROP_FINAL_STATE_NAME, false );
            }
        }
    }
    
    /**
     * Returns the target folder as a Path-typed Value; the binding itself holds text.
     */
    public Value<Path> getFolder()
    {
        synchronized( root() )
        {
            if( this.pFolder == null )
            {
                refresh( PROP_FOLDER, true );
            }
            
            return this.pFolder;
        }
    }
    
    /**
     * String form of the folder setter; the Path overload converts to text before calling this.
     */
    public void setFolder( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_FOLDER.decodeKeywords( value );
            
            value = service( PROP_FOLDER, ValueNormalizationService.class ).normalize( value );
            
            // Forced refresh loads pFolder if needed so getText(false) can be compared with the
            // cleaned text.
            refresh( PROP_FOLDER, true );
            
            if( ! equal( this.pFolder.getText( false ), value ) )
            {
                resource().binding( PROP_FOLDER ).write( value );
                
                refresh( PROP_FOLDER, false );
            }
        }
    }
    
    /**
     * Serializes the Path through ValueSerializationMasterService; a null Path becomes a null
     * string and follows the same path as an empty one.
     */
    public void setFolder( final Path value )
    {
        setFolder( value != null ? service( PROP_FOLDER, ValueSerializationMasterService.class ).encode( value ) : null );
    }
    
    /**
     * Returns the element inside the handle, not the handle, after forcing the handle to exist on
     * first use.
     */
    public Role getImpliedRole()
    {
        synchronized( root() )
        {
            if( this.pImpliedRole == null )
            {
                refresh( PROP_IMPLIED_ROLE, true );
            }
            
            // Uses element() with no argument, while disposeProperties uses element(false).
            return this.pImpliedRole.element();
        }
    }
    
    /**
     * Same unwrapping as getImpliedRole, for the implied Scriptable handle.
     */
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
    
    /**
     * Same unwrapping as getImpliedRole, for the implied User handle.
     */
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
    
    /**
     * Plain String value loaded from the binding on first use.
     */
    public Value<String> getInitialStateName()
    {
        synchronized( root() )
        {
            if( this.pInitialStateName == null )
            {
                refresh( PROP_INITIAL_STATE_NAME, true );
            }
            
            return this.pInitialStateName;
        }
    }
    
    /**
     * String setter with the same cleaning and compare-before-write sequence; there is no typed
     * overload.
     */
    public void setInitialStateName( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_INITIAL_STATE_NAME.decodeKeywords( value );
            
            value = service( PROP_INITIAL_STATE_NAME, ValueNormalizationService.class ).normalize( value );
            
            // Forced so pInitialStateName is loaded before getText is called on it.
            refresh( PROP_INITIAL_STATE_NAME, true );
            
            if( ! equal( this.pInitialStateName.getText( false ), value ) )
            {
                resource().binding( PROP_INITIAL_STATE_NAME ).write( value );
                
                refresh( PROP_INITIAL_STATE_NAME, false );
            }
        }
    }
    
    /**
     * Plain String value loaded from the binding on first use.
     */
    public Value<String> getInitialTaskName()
    {
        synchronized( root() )
        {
            if( this.pInitialTaskName == null )
            {
                refresh( PROP_INITIAL_TASK_NAME, true );
            }
            
            return this.pInitialTaskName;
        }
    }
    
    /**
     * String setter with the same cleaning and compare-before-write sequence as the others.
     */
    public void setInitialTaskName( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_INITIAL_TASK_NAME.decodeKeywords( value );
            
            value = service( PROP_INITIAL_TASK_NAME, ValueNormalizationService.class ).normalize( value );
            
            // Forced so pInitialTaskName is loaded and current before the comparison.
            refresh( PROP_INITIAL_TASK_NAME, true );
            
            if( ! equal( this.pInitialTaskName.getText( false ), value ) )
            {
                resource().binding( PROP_INITIAL_TASK_NAME ).write( value );
                
                refresh( PROP_INITIAL_TASK_NAME, false );
            }
        }
    }
    
    /**
     * Plain String value for the definition's name, loaded from the binding on first use.
     */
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
    
    /**
     * For example, setName("") becomes null and is written only if the stored text is not already
     * null by getText(false).
     */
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
            
            // Forced so pName exists before getText is called, even on a fresh element.
            refresh( PROP_NAME, true );
            
            if( ! equal( this.pName.getText( false ), value ) )
            {
                resource().binding( PROP_NAME ).write( value );
                
                refresh( PROP_NAME, false );
            }
        }
    }
    
    /**
     * Plain String value; the path is stored as text, unlike Folder, which is typed as Path.
     */
    public Value<String> getNewFilePath()
    {
        synchronized( root() )
        {
            if( this.pNewFilePath == null )
            {
                refresh( PROP_NEW_FILE_PATH, true );
            }
            
            return this.pNewFilePath;
        }
    }
    
    /**
     * String setter with the same cleaning and compare-before-write sequence as the others.
     */
    public void setNewFilePath( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_NEW_FILE_PATH.decodeKeywords( value );
            
            value = service( PROP_NEW_FILE_PATH, ValueNormalizationService.class ).normalize( value );
            
            // Forced so pNewFilePath is loaded before the comparison.
            refresh( PROP_NEW_FILE_PATH, true );
            
            if( ! equal( this.pNewFilePath.getText( false ), value ) )
            {
                resource().binding( PROP_NEW_FILE_PATH ).write( value );
                
                refresh( PROP_NEW_FILE_PATH, false );
            }
        }
    }
    
    /**
     * Returns the project as a ReferenceValue over its text, loaded from the binding on first use.
     */
    public ReferenceValue<String,IProject> getProject()
    {
        synchronized( root() )
        {
            if( this.pProject == null )
            {
                refresh( PROP_PROJECT, true );
            }
            
            return this.pProject;
        }
    }
    
    /**
     * Accepts only the project's text; there is no IProject overload, and write casts values for
     * this property to String.
     */
    public void setProject( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_PROJECT.decodeKeywords( value );
            
            value = service( PROP_PROJECT, ValueNormalizationService.class ).normalize( value );
            
            // Forced so pProject is non-null before getText is called on it.
            refresh( PROP_PROJECT, true );
            
            if( ! equal( this.pProject.getText( false ), value ) )
            {
                resource().binding( PROP_PROJECT ).write( value );
                
                refresh( PROP_PROJECT, false );
            }
        }
    }
    
    /**
     * Returns the live ResourceAction list, created and bound on first call and refreshed in place
     * afterward.
     */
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
    
    /**
     * Returns the live Role list, created and bound on first call and refreshed in place
     * afterward.
     */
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
    
    /**
     * Returns the live RoleName list, created and bound on first call and refreshed in place
     * afterward.
     */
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
    
    /**
     * Returns the handle itself rather than its element, unlike the three implied getters.
     */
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
    
    /**
     * Returns the User handle itself; callers reach the element through the handle.
     */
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
     * Runs the operation by passing this element and the monitor to
     * NewWorkflowDefinitionOpMethods.execute and returning its Status.
     */
    @Override()
    public Status execute( final ProgressMonitor monitor )
    {
        // Held for the entire run, so other code that synchronizes on the same root cannot change
        // properties until execute returns.
        synchronized( root() )
        {
            return NewWorkflowDefinitionOpMethods.execute( this, monitor );
        }
    }
    
    /**
     * Single refresh path for every property. Getters and setters call it with force true to
     * load a property on first use; the second refresh in a setter passes false. A property whose
     * field is still null stays unloaded unless force is true, so a refresh never loads a
     * property that nobody has asked for.
     */
    @Override()
    protected void refreshProperty( ModelProperty property, final boolean force )
    {
        synchronized( root() )
        {
            // Properties are refined against this element first, and the identity comparisons
            // below are made on the refined property.
            property = property.refine( this );
            
            // Value branch; the same steps repeat for every value property below, differing only
            // in where the text comes from and in the Value type.
            if( property == PROP_ASSIGNMENT_TYPE )
            {
                // Runs when the value is already loaded, to bring it up to date, or when forced;
                // an unloaded value with force false stays null.
                if( this.pAssignmentType != null || force )
                {
                    // The previous instance is kept so it can be compared with the new one and
                    // restored if they are equal.
                    final Value<AssignmentType> oldValue = this.pAssignmentType;
                    
                    // Raw text for this property as the resource binding currently holds it.
                    final String val = resource().binding( PROP_ASSIGNMENT_TYPE ).read();
                    
                    // The binding text has its keywords encoded and is then normalized, the
                    // reverse of the setter, which decodes keywords and normalizes before writing.
                    this.pAssignmentType = new Value<AssignmentType>( this, PROP_ASSIGNMENT_TYPE, service( PROP_ASSIGNMENT_TYPE, ValueNormalizationService.class ).normalize( PROP_ASSIGNMENT_TYPE.encodeKeywords( val ) ) );
                    // The new Value is initialized before its text, default text or validation is
                    // read in the comparisons below.
                    this.pAssignmentType.init();
                    // Enablement is recomputed on every pass, but its change is only reported when
                    // an old value existed.
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ASSIGNMENT_TYPE );
                    
                    // First load: only an initialization event is sent, with no content,
                    // validation or enablement events, since there is no earlier state to differ
                    // from.
                    if( oldValue == null )
                    {
                        broadcast( new PropertyInitializationEvent( this, PROP_ASSIGNMENT_TYPE ) );
                    }
                    else
                    {
                        // An equal new Value is dropped and the old instance restored, so anyone
                        // holding the earlier Value still holds the current one, and no content or
                        // validation event fires.
                        if( this.pAssignmentType.equals( oldValue ) )
                        {
                            this.pAssignmentType = oldValue;
                        }
                        else
                        {
                            // A content event fires if either the stored text or the default text
                            // changed; for example old and new text both "a", with defaults null
                            // and "b", still fires because the defaults differ.
                            if( ! equal( this.pAssignmentType.getText( false ), oldValue.getText( false ) ) || ! equal( this.pAssignmentType.getDefaultText(), oldValue.getDefaultText() ) )
                            {
                                broadcast( new PropertyContentEvent( this, PROP_ASSIGNMENT_TYPE ) );
                            }
                            
                            // The validation event carries both old and new results, and it can
                            // fire alone when only validation changed and the text did not.
                            if( ! this.pAssignmentType.validation().equals( oldValue.validation() ) )
                            {
                                broadcast( new PropertyValidationEvent( this, PROP_ASSIGNMENT_TYPE, oldValue.validation(), this.pAssignmentType.validation() ) );
                            }
                        }
                        
                        // Outside the equality branch, so an enablement change is broadcast even
                        // when the value itself was equal and restored.
                        if( enablementRefreshResult.changed() )
                        {
                            broadcast( new PropertyEnablementEvent( this, PROP_ASSIGNMENT_TYPE, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                        }
                    }
                }
            }
            else if( property == PROP_CONNECTED_NODES )
            {
                // List branch: a missing list is created only when forced, so a non-forced refresh
                // of an unread list does nothing.
                if( this.pConnectedNodes == null )
                {
                    if( force )
                    {
                        // The list is created with this element and property as owner; its
                        // contents come from the binding passed to init.
                        this.pConnectedNodes = new ModelElementList<Node>( this, PROP_CONNECTED_NODES );
                        
                        final ListBindingImpl binding = resource().binding( PROP_CONNECTED_NODES );
                        this.pConnectedNodes.init( binding );
                        // Enablement is computed once here, but its result is not broadcast; the
                        // initialization event below covers the first load.
                        refreshPropertyEnablement( PROP_CONNECTED_NODES );
                        broadcast( new PropertyInitializationEvent( this, PROP_CONNECTED_NODES ) );
                    }
                }
                else
                {
                    // Enablement is refreshed before the list so that its before and after states
                    // are ready if the list itself sends nothing.
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_CONNECTED_NODES );
                    
                    // refresh updates the same list object in place and returns whether it
                    // notified; a true result suppresses the separate enablement event below.
                    final boolean notified = this.pConnectedNodes.refresh();
                    
                    if( ! notified )
                    {
                        if( enablementRefreshResult.changed() )
                        {
                            broadcast( new PropertyEnablementEvent( this, PROP_CONNECTED_NODES, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                        }
                    }
                }
            }
            else if( property == PROP_CURRENT_ASSIGNMENTS )
            {
                // Same value pattern, but the text is derived, so each non-forced refresh
                // recomputes it rather than reading a binding.
                if( this.pCurrentAssignments != null || force )
                {
                    final Value<String> oldValue = this.pCurrentAssignments;
                    
                    // DerivedValueService.value() stands in for the binding read; keyword encoding
                    // and normalization are still applied to its result.
                    final String val = service( PROP_CURRENT_ASSIGNMENTS, DerivedValueService.class ).value();
                    
                    this.pCurrentAssignments = new Value<String>( this, PROP_CURRENT_ASSIGNMENTS, service( PROP_CURRENT_ASSIGNMENTS, ValueNormalizationService.class ).normalize( PROP_CURRENT_ASSIGNMENTS.encodeKeywords( val ) ) );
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
                            // Restoring the old instance keeps a stable Value when the recomputed
                            // text equals the previous one.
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
                // Enum-typed value; the binding text is encoded and normalized before it is
                // wrapped as a Value of ScriptLanguageType.
                if( this.pDefaultScriptLanguage != null || force )
                {
                    final Value<ScriptLanguageType> oldValue = this.pDefaultScriptLanguage;
                    
                    final String val = resource().binding( PROP_DEFAULT_SCRIPT_LANGUAGE ).read();
                    
                    this.pDefaultScriptLanguage = new Value<ScriptLanguageType>( this, PROP_DEFAULT_SCRIPT_LANGUAGE, service( PROP_DEFAULT_SCRIPT_LANGUAGE, ValueNormalizationService.class ).normalize( PROP_DEFAULT_SCRIPT_LANGUAGE.encodeKeywords( val ) ) );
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
                            // Unchanged script language: the old instance is kept and no content
                            // event is sent.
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
            else if( property == PROP_DEFAULT_TEMPLATE_LANGUAGE )
            {
                // Enum-typed value; the binding text is encoded and normalized before it is
                // wrapped as a Value of TemplateLanguageType.
                if( this.pDefaultTemplateLanguage != null || force )
                {
                    final Value<TemplateLanguageType> oldValue = this.pDefaultTemplateLanguage;
                    
                    final String val = resource().binding( PROP_DEFAULT_TEMPLATE_LANGUAGE ).read();
                    
                    this.pDefaultTemplateLanguage = new Value<TemplateLanguageType>( this, PROP_DEFAULT_TEMPLATE_LANGUAGE, service( PROP_DEFAULT_TEMPLATE_LANGUAGE, ValueNormalizationService.class ).normalize( PROP_DEFAULT_TEMPLATE_LANGUAGE.encodeKeywords( val ) ) );
                    this.pDefaultTemplateLanguage.init();
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_DEFAULT_TEMPLATE_LANGUAGE );
                    
                    if( oldValue == null )
                    {
                        broadcast( new PropertyInitializationEvent( this, PROP_DEFAULT_TEMPLATE_LANGUAGE ) );
                    }
                    else
                    {
                        if( this.pDefaultTemplateLanguage.equals( oldValue ) )
                        {
                            // Unchanged template language: the old instance is kept and no content
                            // event is sent.
                            this.pDefaultTemplateLanguage = oldValue;
                        }
                        else
                        {
                            if( ! equal( this.pDefaultTemplateLanguage.getText( false ), oldValue.getText( false ) ) || ! equal( this.pDefaultTemplateLanguage.getDefaultText(), oldValue.getDefaultText() ) )
                            {
                                broadcast( new PropertyContentEvent( this, PROP_DEFAULT_TEMPLATE_LANGUAGE ) );
                            }
                            
                            if( ! this.pDefaultTemplateLanguage.validation().equals( oldValue.validation() ) )
                            {
                                broadcast( new PropertyValidationEvent( this, PROP_DEFAULT_TEMPLATE_LANGUAGE, oldValue.validation(), this.pDefaultTemplateLanguage.validation() ) );
                            }
                        }
                        
                        if( enablementRefreshResult.changed() )
                        {
                            broadcast( new PropertyEnablementEvent( this, PROP_DEFAULT_TEMPLATE_LANGUAGE, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                        }
                    }
                }
            }
            else if( property == PROP_FINAL_STATE_NAME )
            {
                // Plain String value refreshed from the binding with the same
                // compare-and-broadcast steps.
                if( this.pFinalStateName != null || force )
                {
                    final Value<String> oldValue = this.pFinalStateName;
                    
                    final String val = resource().binding( PROP_FINAL_STATE_NAME ).read();
                    
                    this.pFinalStateName = new Value<String>( this, PROP_FINAL_STATE_NAME, service( PROP_FINAL_STATE_NAME, ValueNormalizationService.class ).normalize( PROP_FINAL_STATE_NAME.encodeKeywords( val ) ) );
                    this.pFinalStateName.init();
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_FINAL_STATE_NAME );
                    
                    if( oldValue == null )
                    {
                        broadcast( new PropertyInitializationEvent( this, PROP_FINAL_STATE_NAME ) );
                    }
                    else
                    {
                        if( this.pFinalStateName.equals( oldValue ) )
                        {
                            this.pFinalStateName = oldValue;
                        }
                        else
                        {
                            if( ! equal( this.pFinalStateName.getText( false ), oldValue.getText( false ) ) || ! equal( this.pFinalStateName.getDefaultText(), oldValue.getDefaultText() ) )
                            {
                                broadcast( new PropertyContentEvent( this, PROP_FINAL_STATE_NAME ) );
                            }
                            
                            if( ! this.pFinalStateName.validation().equals( oldValue.validation() ) )
                            {
                                broadcast( new PropertyValidationEvent( this, PROP_FINAL_STATE_NAME, oldValue.validation(), this.pFinalStateName.validation() ) );
                            }
                        }
                        
                        if( enablementRefreshResult.changed() )
                        {
                            broadcast( new PropertyEnablementEvent( this, PROP_FINAL_STATE_NAME, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                        }
                    }
                }
            }
            else if( property == PROP_FOLDER )
            {
                // Path-typed value; only its text is read and compared here, and conversion to
                // Path is left to the Value.
                if( this.pFolder != null || force )
                {
                    final Value<Path> oldValue = this.pFolder;
                    
                    final String val = resource().binding( PROP_FOLDER ).read();
                    
                    this.pFolder = new Value<Path>( this, PROP_FOLDER, service( PROP_FOLDER, ValueNormalizationService.class ).normalize( PROP_FOLDER.encodeKeywords( val ) ) );
                    this.pFolder.init();
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_FOLDER );
                    
                    if( oldValue == null )
                    {
                        broadcast( new PropertyInitializationEvent( this, PROP_FOLDER ) );
                    }
                    else
                    {
                        if( this.pFolder.equals( oldValue ) )
                        {
                            // Equal folder values keep the old instance, so a Path held through it
                            // stays with the current Value.
                            this.pFolder = oldValue;
                        }
                        else
                        {
                            if( ! equal( this.pFolder.getText( false ), oldValue.getText( false ) ) || ! equal( this.pFolder.getDefaultText(), oldValue.getDefaultText() ) )
                            {
                                broadcast( new PropertyContentEvent( this, PROP_FOLDER ) );
                            }
                            
                            if( ! this.pFolder.validation().equals( oldValue.validation() ) )
                            {
                                broadcast( new PropertyValidationEvent( this, PROP_FOLDER, oldValue.validation(), this.pFolder.validation() ) );
                            }
                        }
                        
                        if( enablementRefreshResult.changed() )
                        {
                            broadcast( new PropertyEnablementEvent( this, PROP_FOLDER, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                        }
                    }
                }
            }
            else if( property == PROP_IMPLIED_ROLE )
            {
                // Handle branch: a handle is created only when forced and initialized without a
                // binding argument, unlike the lists.
                if( this.pImpliedRole == null )
                {
                    if( force )
                    {
                        this.pImpliedRole = new ModelElementHandle<Role>( this, PROP_IMPLIED_ROLE );
                        this.pImpliedRole.init();
                        refreshPropertyEnablement( PROP_IMPLIED_ROLE );
                        broadcast( new PropertyInitializationEvent( this, PROP_IMPLIED_ROLE ) );
                    }
                }
                else
                {
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_IMPLIED_ROLE );
                    
                    // Refreshes the existing handle; when refresh returns true, the enablement
                    // change is not broadcast separately.
                    final boolean notified = this.pImpliedRole.refresh();
                    
                    if( ! notified )
                    {
                        if( enablementRefreshResult.changed() )
                        {
                            broadcast( new PropertyEnablementEvent( this, PROP_IMPLIED_ROLE, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                        }
                    }
                }
            }
            else if( property == PROP_IMPLIED_SCRIPTABLE )
            {
                // Same handle steps as the implied role, for the implied Scriptable handle.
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
                    
                    if( ! notified )
                    {
                        if( enablementRefreshResult.changed() )
                        {
                            broadcast( new PropertyEnablementEvent( this, PROP_IMPLIED_SCRIPTABLE, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                        }
                    }
                }
            }
            else if( property == PROP_IMPLIED_USER )
            {
                // Same handle steps as the implied role, for the implied User handle.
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
                    
                    if( ! notified )
                    {
                        if( enablementRefreshResult.changed() )
                        {
                            broadcast( new PropertyEnablementEvent( this, PROP_IMPLIED_USER, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                        }
                    }
                }
            }
            else if( property == PROP_INITIAL_STATE_NAME )
            {
                // Plain String value refreshed from the binding with the same
                // compare-and-broadcast steps.
                if( this.pInitialStateName != null || force )
                {
                    final Value<String> oldValue = this.pInitialStateName;
                    
                    final String val = resource().binding( PROP_INITIAL_STATE_NAME ).read();
                    
                    this.pInitialStateName = new Value<String>( this, PROP_INITIAL_STATE_NAME, service( PROP_INITIAL_STATE_NAME, ValueNormalizationService.class ).normalize( PROP_INITIAL_STATE_NAME.encodeKeywords( val ) ) );
                    this.pInitialStateName.init();
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_INITIAL_STATE_NAME );
                    
                    if( oldValue == null )
                    {
                        broadcast( new PropertyInitializationEvent( this, PROP_INITIAL_STATE_NAME ) );
                    }
                    else
                    {
                        if( this.pInitialStateName.equals( oldValue ) )
                        {
                            this.pInitialStateName = oldValue;
                        }
                        else
                        {
                            if( ! equal( this.pInitialStateName.getText( false ), oldValue.getText( false ) ) || ! equal( this.pInitialStateName.getDefaultText(), oldValue.getDefaultText() ) )
                            {
                                broadcast( new PropertyContentEvent( this, PROP_INITIAL_STATE_NAME ) );
                            }
                            
                            if( ! this.pInitialStateName.validation().equals( oldValue.validation() ) )
                            {
                                broadcast( new PropertyValidationEvent( this, PROP_INITIAL_STATE_NAME, oldValue.validation(), this.pInitialStateName.validation() ) );
                            }
                        }
                        
                        if( enablementRefreshResult.changed() )
                        {
                            broadcast( new PropertyEnablementEvent( this, PROP_INITIAL_STATE_NAME, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                        }
                    }
                }
            }
            else if( property == PROP_INITIAL_TASK_NAME )
            {
                // Plain String value refreshed from the binding with the same
                // compare-and-broadcast steps.
                if( this.pInitialTaskName != null || force )
                {
                    final Value<String> oldValue = this.pInitialTaskName;
                    
                    final String val = resource().binding( PROP_INITIAL_TASK_NAME ).read();
                    
                    this.pInitialTaskName = new Value<String>( this, PROP_INITIAL_TASK_NAME, service( PROP_INITIAL_TASK_NAME, ValueNormalizationService.class ).normalize( PROP_INITIAL_TASK_NAME.encodeKeywords( val ) ) );
                    this.pInitialTaskName.init();
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_INITIAL_TASK_NAME );
                    
                    if( oldValue == null )
                    {
                        broadcast( new PropertyInitializationEvent( this, PROP_INITIAL_TASK_NAME ) );
                    }
                    else
                    {
                        if( this.pInitialTaskName.equals( oldValue ) )
                        {
                            this.pInitialTaskName = oldValue;
                        }
                        else
                        {
                            if( ! equal( this.pInitialTaskName.getText( false ), oldValue.getText( false ) ) || ! equal( this.pInitialTaskName.getDefaultText(), oldValue.getDefaultText() ) )
                            {
                                broadcast( new PropertyContentEvent( this, PROP_INITIAL_TASK_NAME ) );
                            }
                            
                            if( ! this.pInitialTaskName.validation().equals( oldValue.validation() ) )
                            {
                                broadcast( new PropertyValidationEvent( this, PROP_INITIAL_TASK_NAME, oldValue.validation(), this.pInitialTaskName.validation() ) );
                            }
                        }
                        
                        if( enablementRefreshResult.changed() )
                        {
                            broadcast( new PropertyEnablementEvent( this, PROP_INITIAL_TASK_NAME, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                        }
                    }
                }
            }
            else if( property == PROP_NAME )
            {
                // Plain String value refreshed from the binding; this is where the second refresh
                // in setName lands.
                if( this.pName != null || force )
                {
                    final Value<String> oldValue = this.pName;
                    
                    final String val = resource().binding( PROP_NAME ).read();
                    
                    this.pName = new Value<String>( this, PROP_NAME, service( PROP_NAME, ValueNormalizationService.class ).normalize( PROP_NAME.encodeKeywords( val ) ) );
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
                            if( ! equal( this.pName.getText( false ), oldValue.getText( false ) ) || ! equal( this.pName.getDefaultText(), oldValue.getDefaultText() ) )
                            {
                                broadcast( new PropertyContentEvent( this, PROP_NAME ) );
                            }
                            
                            if( ! this.pName.validation().equals( oldValue.validation() ) )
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
            else if( property == PROP_NEW_FILE_PATH )
            {
                // Plain String value refreshed from the binding with the same
                // compare-and-broadcast steps.
                if( this.pNewFilePath != null || force )
                {
                    final Value<String> oldValue = this.pNewFilePath;
                    
                    final String val = resource().binding( PROP_NEW_FILE_PATH ).read();
                    
                    this.pNewFilePath = new Value<String>( this, PROP_NEW_FILE_PATH, service( PROP_NEW_FILE_PATH, ValueNormalizationService.class ).normalize( PROP_NEW_FILE_PATH.encodeKeywords( val ) ) );
                    this.pNewFilePath.init();
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_NEW_FILE_PATH );
                    
                    if( oldValue == null )
                    {
                        broadcast( new PropertyInitializationEvent( this, PROP_NEW_FILE_PATH ) );
                    }
                    else
                    {
                        if( this.pNewFilePath.equals( oldValue ) )
                        {
                            this.pNewFilePath = oldValue;
                        }
                        else
                        {
                            if( ! equal( this.pNewFilePath.getText( false ), oldValue.getText( false ) ) || ! equal( this.pNewFilePath.getDefaultText(), oldValue.getDefaultText() ) )
                            {
                                broadcast( new PropertyContentEvent( this, PROP_NEW_FILE_PATH ) );
                            }
                            
                            if( ! this.pNewFilePath.validation().equals( oldValue.validation() ) )
                            {
                                broadcast( new PropertyValidationEvent( this, PROP_NEW_FILE_PATH, oldValue.validation(), this.pNewFilePath.validation() ) );
                            }
                        }
                        
                        if( enablementRefreshResult.changed() )
                        {
                            broadcast( new PropertyEnablementEvent( this, PROP_NEW_FILE_PATH, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                        }
                    }
                }
            }
            else if( property == PROP_PROJECT )
            {
                // Reference value: the binding text is wrapped in a ReferenceValue typed with
                // IProject instead of a plain Value.
                if( this.pProject != null || force )
                {
                    final ReferenceValue<String,IProject> oldValue = this.pProject;
                    
                    final String val = resource().binding( PROP_PROJECT ).read();
                    
                    this.pProject = new ReferenceValue<String,IProject>( this, PROP_PROJECT, service( PROP_PROJECT, ValueNormalizationService.class ).normalize( PROP_PROJECT.encodeKeywords( val ) ) );
                    this.pProject.init();
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_PROJECT );
                    
                    if( oldValue == null )
                    {
                        broadcast( new PropertyInitializationEvent( this, PROP_PROJECT ) );
                    }
                    else
                    {
                        if( this.pProject.equals( oldValue ) )
                        {
                            // An equal project reference keeps the old ReferenceValue instance and
                            // sends no content or validation event.
                            this.pProject = oldValue;
                        }
                        else
                        {
                            if( ! equal( this.pProject.getText( false ), oldValue.getText( false ) ) || ! equal( this.pProject.getDefaultText(), oldValue.getDefaultText() ) )
                            {
                                broadcast( new PropertyContentEvent( this, PROP_PROJECT ) );
                            }
                            
                            if( ! this.pProject.validation().equals( oldValue.validation() ) )
                            {
                                broadcast( new PropertyValidationEvent( this, PROP_PROJECT, oldValue.validation(), this.pProject.validation() ) );
                            }
                        }
                        
                        if( enablementRefreshResult.changed() )
                        {
                            broadcast( new PropertyEnablementEvent( this, PROP_PROJECT, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                        }
                    }
                }
            }
            else if( property == PROP_RESOURCE_ACTIONS )
            {
                // List branch for resource actions, with the same create-when-forced and
                // refresh-in-place steps as the connected nodes.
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
                    
                    final boolean notified = this.pResourceActions.refresh();
                    
                    if( ! notified )
                    {
                        if( enablementRefreshResult.changed() )
                        {
                            broadcast( new PropertyEnablementEvent( this, PROP_RESOURCE_ACTIONS, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                        }
                    }
                }
            }
            else if( property == PROP_ROLES )
            {
                // List branch for roles; it is refreshed independently of the role names list.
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
                    
                    if( ! notified )
                    {
                        if( enablementRefreshResult.changed() )
                        {
                            broadcast( new PropertyEnablementEvent( this, PROP_ROLES, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                        }
                    }
                }
            }
            else if( property == PROP_ROLE_NAMES )
            {
                // List branch for role names, with the same create-when-forced and
                // refresh-in-place steps.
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
                    
                    if( ! notified )
                    {
                        if( enablementRefreshResult.changed() )
                        {
                            broadcast( new PropertyEnablementEvent( this, PROP_ROLE_NAMES, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                        }
                    }
                }
            }
            else if( property == PROP_SCRIPTED_ASSIGNMENT )
            {
                // Handle branch for the scripted assignment, the same as the implied handles even
                // though its getter returns the handle.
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
                    
                    if( ! notified )
                    {
                        if( enablementRefreshResult.changed() )
                        {
                            broadcast( new PropertyEnablementEvent( this, PROP_SCRIPTED_ASSIGNMENT, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                        }
                    }
                }
            }
            else if( property == PROP_USER )
            {
                // Handle branch for the user handle; a property that matches no branch in this
                // chain is ignored.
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
                    
                    if( ! notified )
                    {
                        if( enablementRefreshResult.changed() )
                        {
                            broadcast( new PropertyEnablementEvent( this, PROP_USER, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Generic read: each of the twenty properties maps to its getter, so reading through this path
     * loads on demand exactly as a typed call does; any other property goes to ModelElement.read.
     */
    @Override()
    public Object read( ModelProperty property )
    {
        // Refined the same way as in refreshProperty, so the identity comparisons match there and
        // here.
        property = property.refine( this );
        
        if( property == PROP_ASSIGNMENT_TYPE )
        {
            return getAssignmentType();
        }
        else if( property == PROP_CONNECTED_NODES )
        {
            return getConnectedNodes();
        }
        else if( property == PROP_CURRENT_ASSIGNMENTS )
        {
            // The derived value is readable here, although write has no branch for it.
            return getCurrentAssignments();
        }
        else if( property == PROP_DEFAULT_SCRIPT_LANGUAGE )
        {
            return getDefaultScriptLanguage();
        }
        else if( property == PROP_DEFAULT_TEMPLATE_LANGUAGE )
        {
            return getDefaultTemplateLanguage();
        }
        else if( property == PROP_FINAL_STATE_NAME )
        {
            return getFinalStateName();
        }
        else if( property == PROP_FOLDER )
        {
            return getFolder();
        }
        else if( property == PROP_IMPLIED_ROLE )
        {
            // Yields the element inside the handle, matching getImpliedRole, not the handle
            // itself.
            return getImpliedRole();
        }
        else if( property == PROP_IMPLIED_SCRIPTABLE )
        {
            return getImpliedScriptable();
        }
        else if( property == PROP_IMPLIED_USER )
        {
            return getImpliedUser();
        }
        else if( property == PROP_INITIAL_STATE_NAME )
        {
            return getInitialStateName();
        }
        else if( property == PROP_INITIAL_TASK_NAME )
        {
            return getInitialTaskName();
        }
        else if( property == PROP_NAME )
        {
            return getName();
        }
        else if( property == PROP_NEW_FILE_PATH )
        {
            return getNewFilePath();
        }
        else if( property == PROP_PROJECT )
        {
            return getProject();
        }
        else if( property == PROP_RESOURCE_ACTIONS )
        {
            return getResourceActions();
        }
        else if( property == PROP_ROLES )
        {
            return getRoles();
        }
        else if( property == PROP_ROLE_NAMES )
        {
            return getRoleNames();
        }
        else if( property == PROP_SCRIPTED_ASSIGNMENT )
        {
            // Yields the handle itself, unlike the three implied properties above.
            return getScriptedAssignment();
        }
        else if( property == PROP_USER )
        {
            return getUser();
        }
        
        // Properties not declared by this class are left to the superclass.
        return super.read( property );
    }
    
    /**
     * Generic write covers only the ten settable value properties; lists, handles and the derived
     * CurrentAssignments fall through to ModelElement.write.
     */
    @Override()
    public void write( ValueProperty property, final Object value )
    {
        // The cast is needed because refine returns a ModelProperty; the result is then compared
        // by identity like in read.
        property = (ValueProperty) property.refine( this );
        
        if( property == PROP_ASSIGNMENT_TYPE )
        {
            // Anything that is not a String, including null, goes to the typed setter; for example
            // write(PROP_ASSIGNMENT_TYPE, null) calls setAssignmentType((AssignmentType) null),
            // which passes null on to the string setter.
            if( ! ( value instanceof String ) )
            {
                setAssignmentType( (AssignmentType) value );
            }
            else
            {
                // Text input skips serialization and goes straight to the cleaning and compare
                // sequence.
                setAssignmentType( (String) value );
            }
            
            return;
        }
        else if( property == PROP_DEFAULT_SCRIPT_LANGUAGE )
        {
            if( ! ( value instanceof String ) )
            {
                // Same routing as the assignment type: enum and null to the typed setter, text to
                // the string setter.
                setDefaultScriptLanguage( (ScriptLanguageType) value );
            }
            else
            {
                setDefaultScriptLanguage( (String) value );
            }
            
            return;
        }
        else if( property == PROP_DEFAULT_TEMPLATE_LANGUAGE )
        {
            if( ! ( value instanceof String ) )
            {
                // Same routing for the template language.
                setDefaultTemplateLanguage( (TemplateLanguageType) value );
            }
            else
            {
                setDefaultTemplateLanguage( (String) value );
            }
            
            return;
        }
        else if( property == PROP_FINAL_STATE_NAME )
        {
            // String-only property: the value is cast to String, so null passes through and any
            // other type throws ClassCastException.
            setFinalStateName( (String) value );
            return;
        }
        else if( property == PROP_FOLDER )
        {
            if( ! ( value instanceof String ) )
            {
                // A non-String value must be a Path, or null, for this cast to succeed; the Path
                // is then serialized to text.
                setFolder( (Path) value );
            }
            else
            {
                setFolder( (String) value );
            }
            
            return;
        }
        else if( property == PROP_INITIAL_STATE_NAME )
        {
            // String-only property, cast the same way as the final state name.
            setInitialStateName( (String) value );
            return;
        }
        else if( property == PROP_INITIAL_TASK_NAME )
        {
            setInitialTaskName( (String) value );
            return;
        }
        else if( property == PROP_NAME )
        {
            // String-only property; the name setter skips the write if the cleaned text already
            // matches.
            setName( (String) value );
            return;
        }
        else if( property == PROP_NEW_FILE_PATH )
        {
            setNewFilePath( (String) value );
            return;
        }
        else if( property == PROP_PROJECT )
        {
            // Only the String form of the project is accepted; a value of any other type fails the
            // cast.
            setProject( (String) value );
            return;
        }
        
        // Reached only for properties without a branch above, such as lists, handles and the
        // derived value.
        super.write( property, value );
    }
}
