/*
 * Backs a Sapphire operation element with four properties: a list of connected nodes, a handle to
 * a new condition node, a Boolean value for node wizards and a handle to a workflow definition.
 * Each field stays null until a getter, under the root lock, calls refresh with force true;
 * refresh then routes to refreshProperty, which builds the list, handle or value from the resource
 * bindings and broadcasts an initialization event. Later refreshes compare against the existing
 * state and broadcast content, validation or enablement events. The generic read and write methods
 * dispatch to the typed getters and setters, and disposeProperties disposes only child elements
 * that were already created.
 */
package com.liferay.studio.eclipse.kaleo.core.op.internal;

import com.liferay.studio.eclipse.kaleo.core.model.Node;
import com.liferay.studio.eclipse.kaleo.core.model.WorkflowDefinition;
import com.liferay.studio.eclipse.kaleo.core.op.NewConditionNode;
import com.liferay.studio.eclipse.kaleo.core.op.NewConditionNodeOp;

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
import org.eclipse.sapphire.services.ValueNormalizationService;
import org.eclipse.sapphire.services.ValueSerializationMasterService;

public final class NewConditionNodeOpImpl extends ModelElement
    implements NewConditionNodeOp {

    /**
     * Builds an element that sits under a parent element's property and shares the given resource.
     */
    public NewConditionNodeOpImpl(
        IModelParticle parent, ModelProperty parentProperty,
        Resource resource) {

        super(TYPE, parent, parentProperty, resource);
    }

    /**
     * Builds an element with no parent or parent property, bound only to the resource.
     */
    public NewConditionNodeOpImpl(Resource resource) {
        super(TYPE, null, null, resource);
    }

    // *** ConnectedNodes ***

    private ModelElementList<Node> pConnectedNodes = null;

    /**
     * Returns the same list instance on every call after the first; the field is filled by
     * refreshProperty, not here.
     */
    public ModelElementList<Node> getConnectedNodes() {
        synchronized (root()) {
            if (this.pConnectedNodes == null) {
                // Force true makes refreshProperty create the list, since a non-forced refresh
                // leaves an uninitialized property untouched.
                refresh(PROP_CONNECTED_NODES, true);
            }

            return this.pConnectedNodes;
        }
    }

    // *** NewNode ***

    private ModelElementHandle<NewConditionNode> pNewNode = null;

    /**
     * Unlike getWorkflowDefinition, this returns the element inside the handle rather than the
     * handle itself.
     */
    public NewConditionNode getNewNode() {
        synchronized (root()) {
            if (this.pNewNode == null) {
                refresh(PROP_NEW_NODE, true);
            }

            // The handle is created on first access. Its element already has the type of this
            // property.
            return this.pNewNode.element();
        }
    }

    // *** UseNodeWizards ***

    private Value<Boolean> pUseNodeWizards = null;

    /**
     * Returns the Value wrapper, not a raw Boolean; callers read its text, content or validation
     * from it.
     */
    public Value<Boolean> isUseNodeWizards() {
        synchronized (root()) {
            if (this.pUseNodeWizards == null) {
                refresh(PROP_USE_NODE_WIZARDS, true);
            }

            return this.pUseNodeWizards;
        }
    }

    /**
     * String form of the setter; the Boolean overload and write both end here, so every change to
     * this property passes through the same normalization and comparison.
     */
    public void setUseNodeWizards(String value) {
        synchronized (root()) {
            // An empty string is treated like null, so both clear the property.
            if (value != null && value.equals(""))
                value = null;

            // Keywords are decoded and the result normalized before comparing, so the text stored
            // in the binding is in the same form that refreshProperty reads back.
            value = PROP_USE_NODE_WIZARDS.decodeKeywords(value);
            value =
                service(
                    PROP_USE_NODE_WIZARDS, ValueNormalizationService.class).
                        normalize(value);

            // Forcing a refresh first guarantees pUseNodeWizards is non-null for the getText call
            // below, even if the property was never read.
            refresh(PROP_USE_NODE_WIZARDS, true);

            // Setting the text already stored causes no write and no events; otherwise the binding
            // is written and a non-forced refresh rebuilds the Value and broadcasts the resulting
            // content, validation or enablement events.
            if (!equal(this.pUseNodeWizards.getText(false), value)) {
                resource().binding(PROP_USE_NODE_WIZARDS).write(value);
                refresh(PROP_USE_NODE_WIZARDS, false);
            }
        }
    }

    /**
     * A Boolean is encoded to text by the serialization service and then takes the String path;
     * null is passed on as null and clears the property.
     */
    public void setUseNodeWizards(Boolean value) {
        setUseNodeWizards(
            value != null ?
            service(
                PROP_USE_NODE_WIZARDS, ValueSerializationMasterService.class).
                    encode(value) : null);
    }

    // *** WorkflowDefinition ***

    private ModelElementHandle<WorkflowDefinition> pWorkflowDefinition = null;

    /**
     * Returns the handle itself, so callers decide when to reach its element.
     */
    public ModelElementHandle<WorkflowDefinition> getWorkflowDefinition() {
        synchronized (root()) {
            if (this.pWorkflowDefinition == null) {
                refresh(PROP_WORKFLOW_DEFINITION, true);
            }

            return this.pWorkflowDefinition;
        }
    }

    // *** Miscellaneous ***

    @Override
    protected void disposeProperties() {
        // Only properties already initialized are visited; the Boolean value holds no child
        // element and needs nothing here.
        if (this.pConnectedNodes != null) {
            for (IModelElement e : this.pConnectedNodes) {
                e.dispose();
            }
        }

        if (this.pNewNode != null) {
            // Uses element(false) rather than the no-argument form used by getNewNode, and skips a
            // null result.
            IModelElement element = this.pNewNode.element(false);

            if (element != null) {
                element.dispose();
            }
        }

        if (this.pWorkflowDefinition != null) {
            IModelElement element = this.pWorkflowDefinition.element(false);

            if (element != null) {
                element.dispose();
            }
        }
    }

    // *** Operations ***

    public Status execute(ProgressMonitor pm) {
        // Delegates to DefaultOpMethods while holding the root lock, the same lock every getter
        // and setter here takes.
        synchronized (root()) {
            return
                com.liferay.studio.eclipse.kaleo.core.op.internal.
                    DefaultOpMethods.execute(this, pm);
        }
    }

    // *** Property Interface ***

    @Override
    protected void refreshProperty(ModelProperty property, boolean force) {
        synchronized (root()) {
            // The property is refined for this element first, because the branches below compare
            // by identity against the PROP constants.
            property = property.refine(this);

            if (property == PROP_CONNECTED_NODES) {
                if (this.pConnectedNodes == null) {
                    // Without force, an uninitialized list stays null and nothing is broadcast.
                    if (force) {
                        this.pConnectedNodes =
                            new ModelElementList<Node>(
                                this, PROP_CONNECTED_NODES);
                        ListBindingImpl b =
                            resource().binding(PROP_CONNECTED_NODES);
                        // The list is initialized from the resource's list binding before
                        // enablement is computed and the initialization event is sent.
                        this.pConnectedNodes.init(b);
                        refreshPropertyEnablement(PROP_CONNECTED_NODES);
                        broadcast(
                            new PropertyInitializationEvent(
                                this, PROP_CONNECTED_NODES));
                    }
                } else {
                    EnablementRefreshResult enablementRefreshResult =
                        refreshPropertyEnablement(PROP_CONNECTED_NODES);
                    boolean contentChanged =
                        this.pConnectedNodes.refresh();

                    // An enablement event is broadcast only when the list refresh reports no
                    // content change and enablement did change.
                    if (!contentChanged && enablementRefreshResult.changed()) {
                        broadcast(
                            new PropertyEnablementEvent(
                                this, PROP_CONNECTED_NODES, enablementRefreshResult.before(),
                                enablementRefreshResult.after()));
                    }
                }
            } else if (property == PROP_NEW_NODE) {
                if (this.pNewNode == null) {
                    if (force) {
                        this.pNewNode =
                            new ModelElementHandle<NewConditionNode>(
                                this, PROP_NEW_NODE);
                        // Same lazy pattern as the list: created only on a forced refresh, then
                        // enablement is computed and initialization broadcast.
                        this.pNewNode.init();
                        refreshPropertyEnablement(PROP_NEW_NODE);
                        broadcast(
                            new PropertyInitializationEvent(
                                this, PROP_NEW_NODE));
                    }
                } else {
                    EnablementRefreshResult enablementRefreshResult =
                        refreshPropertyEnablement(PROP_NEW_NODE);
                    // Enablement is refreshed before the handle, and an enablement event is sent
                    // only if the handle reports no content change.
                    boolean contentChanged = this.pNewNode.refresh();

                    if (!contentChanged && enablementRefreshResult.changed()) {
                        broadcast(
                            new PropertyEnablementEvent(
                                this, PROP_NEW_NODE, enablementRefreshResult.before(),
                                enablementRefreshResult.after()));
                    }
                }
            } else if (property == PROP_USE_NODE_WIZARDS) {
                // Unlike the list and handles, the value is rebuilt on every refresh once it
                // exists, reading the binding fresh each time.
                if (this.pUseNodeWizards != null || force) {
                    Value<Boolean> oldValue = this.pUseNodeWizards;

                    // The raw binding text is keyword-encoded and then normalized, the reverse
                    // direction of the setter's decodeKeywords step.
                    String val =
                        resource().binding(PROP_USE_NODE_WIZARDS).read();

                    this.pUseNodeWizards =
                        new Value<Boolean>(
                            this, PROP_USE_NODE_WIZARDS,
                            service(
                                PROP_USE_NODE_WIZARDS,
                                ValueNormalizationService.class).normalize(
                                            PROP_USE_NODE_WIZARDS.
                                                encodeKeywords(val)));
                    this.pUseNodeWizards.init();

                    EnablementRefreshResult enablementRefreshResult =
                        refreshPropertyEnablement(PROP_USE_NODE_WIZARDS);

                    // A first build broadcasts only the initialization event, with no content,
                    // validation or enablement events.
                    if (oldValue == null) {
                        broadcast(
                            new PropertyInitializationEvent(
                                this, PROP_USE_NODE_WIZARDS));
                    } else {
                        // When the rebuilt value equals the old one, the old instance is kept, so
                        // no content or validation event is sent.
                        if (this.pUseNodeWizards.equals(oldValue)) {
                            this.pUseNodeWizards = oldValue;
                        } else {
                            // A content event fires when either the text or the default text
                            // differs; for example text moving from "true" to null with an
                            // unchanged default fires one.
                            if (!equal(this.pUseNodeWizards.getText(false),
                                    oldValue.getText(false)) ||
                                !equal(this.pUseNodeWizards.getDefaultText(),
                                    oldValue.getDefaultText())) {
                                broadcast(new PropertyContentEvent(
                                    this, PROP_USE_NODE_WIZARDS));
                            }

                            // The validation event carries both the old and the new status so
                            // listeners can compare them.
                            if (!this.pUseNodeWizards.validation().equals(
                                    oldValue.validation())) {
                                broadcast(new PropertyValidationEvent(
                                    this, PROP_USE_NODE_WIZARDS,
                                    oldValue.validation(),
                                    this.pUseNodeWizards.validation()));
                            }
                        }

                        // Here the enablement event is independent of any content change, unlike
                        // the list and handle branches.
                        if (enablementRefreshResult.changed()) {
                            broadcast(
                                new PropertyEnablementEvent(
                                    this, PROP_USE_NODE_WIZARDS, enablementRefreshResult.before(),
                                    enablementRefreshResult.after()));
                        }
                    }
                }
            } else if (property == PROP_WORKFLOW_DEFINITION) {
                // Same lazy creation as the new-node handle, only on a forced refresh.
                if (this.pWorkflowDefinition == null) {
                    if (force) {
                        this.pWorkflowDefinition =
                            new ModelElementHandle<WorkflowDefinition>(
                                this, PROP_WORKFLOW_DEFINITION);
                        this.pWorkflowDefinition.init();
                        refreshPropertyEnablement(PROP_WORKFLOW_DEFINITION);
                        broadcast(
                            new PropertyInitializationEvent(
                                this, PROP_WORKFLOW_DEFINITION));
                    }
                } else {
                    EnablementRefreshResult enablementRefreshResult =
                        refreshPropertyEnablement(PROP_WORKFLOW_DEFINITION);
                    // As with the other handle, an enablement event follows only when the handle
                    // reports no content change.
                    boolean contentChanged =
                        this.pWorkflowDefinition.refresh();

                    if (!contentChanged && enablementRefreshResult.changed()) {
                        broadcast(
                            new PropertyEnablementEvent(
                                this, PROP_WORKFLOW_DEFINITION, enablementRefreshResult.before(),
                                enablementRefreshResult.after()));
                    }
                }
            }
        }
    }

    @Override
    public Object read(ModelProperty property) {
        // Refining first lets the identity checks match the PROP constants; unmatched properties
        // go to the superclass.
        property = property.refine(this);

        if (property == PROP_CONNECTED_NODES) {
            return getConnectedNodes();
        } else if (property == PROP_NEW_NODE) {
            // Returns the element rather than the handle, matching getNewNode.
            return getNewNode();
        } else if (property == PROP_USE_NODE_WIZARDS) {
            return isUseNodeWizards();
        } else if (property == PROP_WORKFLOW_DEFINITION) {
            return getWorkflowDefinition();
        } else {
            return super.read(property);
        }
    }

    @Override
    public void write(ValueProperty property, Object value) {
        // Only the Boolean value property is handled here; every other value property goes to the
        // superclass.
        property = (ValueProperty)property.refine(this);

        if (property == PROP_USE_NODE_WIZARDS) {
            // Anything that is not a String is cast to Boolean; null is not a String, so it takes
            // this path and clears the property.
            if (!(value instanceof String)) {
                setUseNodeWizards((Boolean)value);
            } else {
                setUseNodeWizards((String)value);
            }
        }
        else {
            super.write(property, value);
        }
    }

}
