/*
 * Adds an optional metadata child of type WorkflowNodeMetadata to Node. Its storage goes through
 * WorkflowNodeMetadataResource rather than through a plain element binding.
 */
package com.liferay.studio.eclipse.kaleo.core.model;

import com.liferay.studio.eclipse.kaleo.core.model.internal.WorkflowNodeMetadataResource;

import org.eclipse.sapphire.modeling.ElementProperty;
import org.eclipse.sapphire.modeling.ModelElementHandle;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;

/**
 * A node of the workflow graph; it also keeps diagram metadata.
 */
public interface WorkflowNode extends Node
{
    ModelElementType TYPE = new ModelElementType( WorkflowNode.class );

    // *** Metadata ***

    @Type( WorkflowNodeMetadata.class )
    @XmlBinding( path = "metadata", resource = WorkflowNodeMetadataResource.class )
    ElementProperty PROP_METADATA = new ElementProperty( TYPE, "Metadata" );

    /**
     * The handle may hold no element. element(false) then returns null without creating one, which
     * is how CurrentAssignmentsDerivedValueService tests for absent children.
     */
    ModelElementHandle<WorkflowNodeMetadata> getMetadata();
}
