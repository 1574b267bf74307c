/*
 * Collects the input for creating a workflow definition file. This covers the project and folder,
 * file path and name, the names of the initial state, the task and the final state, and the
 * default template language. It also inherits the assignment properties from AssignableOp.
 * NewWorkflowDefinitionAdapter is attached as a service.
 */
package com.liferay.studio.eclipse.kaleo.core.op;

import com.liferay.studio.eclipse.kaleo.core.model.Node;
import com.liferay.studio.eclipse.kaleo.core.model.TemplateLanguageType;
import com.liferay.studio.eclipse.kaleo.core.op.internal.NewWorkflowDefinitionAdapter;
import com.liferay.studio.eclipse.kaleo.core.op.internal.ProjectReferenceService;

import org.eclipse.core.resources.IProject;
import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Path;
import org.eclipse.sapphire.modeling.ReferenceValue;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.DefaultValue;
import org.eclipse.sapphire.modeling.annotations.Service;
import org.eclipse.sapphire.modeling.annotations.Type;

/**
 * An operation that creates a new workflow definition file in a project folder, with an initial
 * state, an initial task and a final state.
 */
@Service( NewWorkflowDefinitionAdapter.class )
public interface NewWorkflowDefinitionOp extends AssignableOp
{
    ModelElementType TYPE = new ModelElementType( NewWorkflowDefinitionOp.class );

    // *** ConnectedNodes ***

    @Type( Node.class )
    ListProperty PROP_CONNECTED_NODES = new ListProperty( TYPE, "ConnectedNodes" );

    /**
     * A list of Node elements, which callers edit in place.
     */
    ModelElementList<Node> getConnectedNodes();

    // *** DefaultTemplateLanguage ***

    @Type( TemplateLanguageType.class )
    @DefaultValue( "freemarker" )
    ValueProperty PROP_DEFAULT_TEMPLATE_LANGUAGE = new ValueProperty( TYPE, "DefaultTemplateLanguage" );

    /**
     * Reads as "freemarker" when unset.
     */
    Value<TemplateLanguageType> getDefaultTemplateLanguage();

    void setDefaultTemplateLanguage( String value );

    void setDefaultTemplateLanguage( TemplateLanguageType value );

    // *** FinalStateName ***

    @DefaultValue( "approved" )
    ValueProperty PROP_FINAL_STATE_NAME = new ValueProperty( TYPE, "FinalStateName" );

    /**
     * Reads as "approved" when unset.
     */
    Value<String> getFinalStateName();

    void setFinalStateName( String value );

    // *** Folder ***

    @Type( Path.class )
    ValueProperty PROP_FOLDER = new ValueProperty( TYPE, "Folder" );

    /**
     * Typed as a Sapphire Path, so the String setter is parsed into a path.
     */
    Value<Path> getFolder();

    void setFolder( String value );

    void setFolder( Path value );

    // *** InitialStateName ***

    @DefaultValue( "created" )
    ValueProperty PROP_INITIAL_STATE_NAME = new ValueProperty( TYPE, "InitialStateName" );

    /**
     * Reads as "created" when unset.
     */
    Value<String> getInitialStateName();

    void setInitialStateName( String value );

    // *** InitialTaskName ***

    @DefaultValue( "review" )
    ValueProperty PROP_INITIAL_TASK_NAME = new ValueProperty( TYPE, "InitialTaskName" );

    /**
     * Reads as "review" when unset.
     */
    Value<String> getInitialTaskName();

    void setInitialTaskName( String value );

    // *** Name ***

    ValueProperty PROP_NAME = new ValueProperty( TYPE, "Name" );

    /**
     * This property has no default, so it reads as null until it is set.
     */
    Value<String> getName();

    void setName( String value );

    // *** NewFilePath ***

    ValueProperty PROP_NEW_FILE_PATH = new ValueProperty( TYPE, "NewFilePath" );

    /**
     * This property has no default and holds plain text.
     */
    Value<String> getNewFilePath();

    void setNewFilePath( String value );

    // *** Project ***

    @Service( ProjectReferenceService.class )
    ValueProperty PROP_PROJECT = new ValueProperty( TYPE, "Project" );

    /**
     * Stored as a project name; ProjectReferenceService turns it into an IProject.
     */
    ReferenceValue<String,IProject> getProject();

    void setProject( String value );
}
