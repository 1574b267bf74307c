/*
 * Declares the root of a workflow file: the workflow-definition element, with its namespace and
 * schema location, and one list for each node kind plus a version number. Each list collects the
 * repeated child elements of a single name directly under the root. Conditions, forks, joins,
 * states and tasks are therefore kept apart from each other, each in document order. It extends
 * Node, so it also carries whatever Node declares.
 */
package com.liferay.studio.eclipse.kaleo.core.model;

import java.util.List;

import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlRootBinding;

/**
 * A workflow definition: the root of the file, holding its nodes.
 */
@XmlRootBinding( elementName = "workflow-definition", namespace = "urn:liferay.com:liferay-workflow_6.1.0", schemaLocation = "urn:liferay.com:liferay-workflow_6.1.0 http://www.liferay.com/dtd/liferay-workflow-definition_6_1_0.xsd" )
public interface WorkflowDefinition extends Node
{
    ModelElementType TYPE = new ModelElementType( WorkflowDefinition.class );

    // *** Conditions ***

    @Type( Condition.class )
    @XmlBinding( path = "condition" )
    ListProperty PROP_CONDITIONS = new ListProperty( TYPE, "Conditions" );

    /**
     * Adding or removing entries in this list adds or removes condition elements directly under
     * the root.
     */
    ModelElementList<Condition> getConditions();

    // *** Forks ***

    @Type( Fork.class )
    @XmlBinding( path = "fork" )
    ListProperty PROP_FORKS = new ListProperty( TYPE, "Forks" );

    ModelElementList<Fork> getForks();

    // *** Joins ***

    @Type( Join.class )
    @XmlBinding( path = "join" )
    ListProperty PROP_JOINS = new ListProperty( TYPE, "Joins" );

    ModelElementList<Join> getJoins();

    // *** States ***

    @Type( State.class )
    @XmlBinding( path = "state" )
    ListProperty PROP_STATES = new ListProperty( TYPE, "States" );

    ModelElementList<State> getStates();

    // *** Tasks ***

    @Type( Task.class )
    @XmlBinding( path = "task" )
    ListProperty PROP_TASKS = new ListProperty( TYPE, "Tasks" );

    ModelElementList<Task> getTasks();

    // *** Version ***

    @Type( Integer.class )
    @XmlBinding( path = "version" )
    ValueProperty PROP_VERSION = new ValueProperty( TYPE, "Version" );

    /**
     * Bound to the version child element and typed as an Integer, with both a text setter and a
     * typed setter.
     */
    Value<Integer> getVersion();

    void setVersion( String value );

    void setVersion( Integer value );

    /**
     * The nodes shown in the diagram.
     */
    List getDiagramNodes();
}
