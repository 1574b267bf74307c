/*
 * Declares the Sapphire model properties shared by operations that set task assignments. Each
 * property is a static constant built on TYPE, and its annotations give the type and default. The
 * getters and setters below are the accessors that Sapphire backs for those constants.
 */
package com.liferay.studio.eclipse.kaleo.core.op;

import com.liferay.studio.eclipse.kaleo.core.model.Assignable;
import com.liferay.studio.eclipse.kaleo.core.model.AssignmentType;
import com.liferay.studio.eclipse.kaleo.core.model.Role;
import com.liferay.studio.eclipse.kaleo.core.model.RoleName;
import com.liferay.studio.eclipse.kaleo.core.model.ScriptLanguageType;
import com.liferay.studio.eclipse.kaleo.core.model.Scriptable;
import com.liferay.studio.eclipse.kaleo.core.model.User;

import org.eclipse.sapphire.modeling.IExecutableModelElement;
import org.eclipse.sapphire.modeling.ImpliedElementProperty;
import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.DefaultValue;
import org.eclipse.sapphire.modeling.annotations.Type;

/**
 * An operation that edits the assignments of a task: the assignment kind, the chosen role, user or
 * script, and the role names to pick from.
 */
public interface AssignableOp extends Assignable, IExecutableModelElement
{
    /**
     * The model type that all the property constants below are created on.
     */
    ModelElementType TYPE = new ModelElementType( AssignableOp.class );

    // *** AssignmentType ***

    @Type( AssignmentType.class )
    @DefaultValue( "creator" )
    ValueProperty PROP_ASSIGNMENT_TYPE = new ValueProperty( TYPE, "AssignmentType" );

    /**
     * Reads as "creator" when unset; the value is typed as AssignmentType.
     */
    Value<AssignmentType> getAssignmentType();

    /**
     * The String overload takes the serialized form of the value, and the overload below takes the
     * enum constant.
     */
    void setAssignmentType( String value );

    void setAssignmentType( AssignmentType value );

    // *** DefaultScriptLanguage ***

    @Type( ScriptLanguageType.class )
    @DefaultValue( "groovy" )
    ValueProperty PROP_DEFAULT_SCRIPT_LANGUAGE = new ValueProperty( TYPE, "DefaultScriptLanguage" );

    /**
     * Reads as "groovy" when nothing has been set.
     */
    Value<ScriptLanguageType> getDefaultScriptLanguage();

    void setDefaultScriptLanguage( String value );

    void setDefaultScriptLanguage( ScriptLanguageType value );

    // *** ImpliedRole ***

    @Type( Role.class )
    ImpliedElementProperty PROP_IMPLIED_ROLE = new ImpliedElementProperty( TYPE, "ImpliedRole" );

    /**
     * An implied element property always holds its element, so the getter returns the element
     * itself rather than a handle.
     */
    Role getImpliedRole();

    // *** ImpliedScriptable ***

    @Type( Scriptable.class )
    ImpliedElementProperty PROP_IMPLIED_SCRIPTABLE = new ImpliedElementProperty( TYPE, "ImpliedScriptable" );

    /**
     * An implied element, so it is always present, like the role above.
     */
    Scriptable getImpliedScriptable();

    // *** ImpliedUser ***

    @Type( User.class )
    ImpliedElementProperty PROP_IMPLIED_USER = new ImpliedElementProperty( TYPE, "ImpliedUser" );

    /**
     * An implied element, so it is always present.
     */
    User getImpliedUser();

    // *** RoleNames ***

    @Type( RoleName.class )
    ListProperty PROP_ROLE_NAMES = new ListProperty( TYPE, "RoleNames" );

    /**
     * A list of RoleName elements, which callers change in place through the returned list.
     */
    ModelElementList<RoleName> getRoleNames();
}
