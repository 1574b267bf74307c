/*
 * Implements a Sapphire model element that holds the inputs for creating a new state node: a list
 * of connected nodes, two child element handles and four text-backed values. Every property is
 * created lazily. Each getter calls refresh with force true the first time, and refreshProperty
 * then reads the resource binding, builds the holder and broadcasts an initialization event. Each
 * string setter turns empty text into null, decodes keywords and normalizes, then writes to the
 * binding only when the text differs, and refreshes again so change, validation and enablement
 * events go out. The generic read and write methods route each property to these getters and
 * setters, and the accessors lock on the root element.
 */
package com.liferay.studio.eclipse.kaleo.core.op.internal;

import com.liferay.studio.eclipse.kaleo.core.model.Node;
import com.liferay.studio.eclipse.kaleo.core.model.WorkflowDefinition;
import com.liferay.studio.eclipse.kaleo.core.op.NewStateNode;
import com.liferay.studio.eclipse.kaleo.core.op.NewStateNodeOp;
import com.liferay.studio.eclipse.kaleo.core.op.NewStateType;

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
import org.eclipse.sapphire.services.ValueNormalizationService;
import org.eclipse.sapphire.services.ValueSerializationMasterService;

/**
 * The accessors, execute and refreshProperty synchronize on root(), so every element under one
 * root shares a single lock and property creation and updates in that tree are serialized.
 */
public final class NewStateNodeOpImpl extends ModelElement implements NewStateNodeOp {

    /**
     * These are the cached holders, one per property. Each stays null until the first getter call
     * or a forced refresh creates it. The list and handles are then refreshed in place, while the
     * Value fields are replaced by new instances when their content changes.
     */
    private ModelElementList<Node> pConnectedNodes;
    private Value<String> pExitTransitionName;
    private ModelElementHandle<NewStateNode> pNewNode;
    private Value<NewStateType> pType;
    private Value<Boolean> pUseNodeWizards;
    private ModelElementHandle<WorkflowDefinition> pWorkflowDefinition;
    private Value<String> pWorkflowStatus;
    
    /**
     * Builds an element nested under parent through parentProperty and backed by the given
     * resource.
     */
    public NewStateNodeOpImpl(final IModelParticle parent, final ModelProperty parentProperty, final Resource resource) {
        super(TYPE, parent, parentProperty, resource);
    }
    
    /**
     * Builds an element with no parent and no parent property, backed by the given resource.
     */
    public NewStateNodeOpImpl(final Resource resource) {
        super(TYPE, null, null, resource);
    }

    /**
     * The first call refreshes with force true. That builds the list from the resource binding
     * and broadcasts its initialization event.
     */
    public ModelElementList<Node> getConnectedNodes() {
        synchronized (root()) {
            if (this.pConnectedNodes == null) {
                refresh(PROP_CONNECTED_NODES, true);
            }

            // Later calls return the same list instance, because refreshProperty updates the list
            // in place rather than replacing it.
            return this.pConnectedNodes;
        }
    }

    /**
     * Disposes the child elements this op holds: each element of the connected-nodes list and the
     * element inside each handle. Properties never read are still null and are skipped, so
     * disposing does not force them into existence.
     */
    @Override
    protected void disposeProperties() {
        if(this.pConnectedNodes != null) {
            for(Iterator iterator = this.pConnectedNodes.iterator(); iterator.hasNext();) {
                final IModelElement iModelElement = (IModelElement)iterator.next();
                iModelElement.dispose();
            }

        }
        if(this.pNewNode != null) {
            // Only an element the handle actually returns is disposed; a null result leaves
            // nothing to release.
            final IModelElement modelElement = this.pNewNode.element(false);
            if(modelElement != null)
                modelElement.dispose();
        }
        if(this.pWorkflowDefinition != null) {
            final IModelElement modelElement = this.pWorkflowDefinition.element(false);
            if(modelElement != null)
                modelElement.dispose();
        }
    }

    /**
     * The returned Value reflects the binding at the last refresh. refreshProperty swaps in a new
     * Value object when the content changes, so a reference kept from an earlier call can go
     * stale.
     */
    public Value<String> getExitTransitionName() {
        synchronized (root()) {
            if (this.pExitTransitionName == null) {
                refresh(PROP_EXIT_TRANSITION_NAME, true);
            }

            return this.pExitTransitionName;
        }
    }
    
    /**
     * Empty text and null both clear the property: "" becomes null before keyword decoding and
     * normalization, so the binding receives null rather than an empty string.
     */
    public void setExitTransitionName(String value) {
        synchronized (root()) {
            if (value != null && value.equals("")) {
                value = null;
            }

            value = PROP_EXIT_TRANSITION_NAME.decodeKeywords(value);
            value = service(PROP_EXIT_TRANSITION_NAME, ValueNormalizationService.class).normalize(value);

            // Forces the Value into existence so the comparison below has a fresh reading of the
            // resource. Without this step, the field would still be null on a first write.
            refresh(PROP_EXIT_TRANSITION_NAME, true);

            // Writes only when the normalized text differs from what the binding already holds, so
            // setting the same value twice sends no write and no events.
            if (!equal(this.pExitTransitionName.getText(false), value)) {
                resource().binding(PROP_EXIT_TRANSITION_NAME).write(value);

                // Refreshes with force false because the field already exists. The refresh
                // rebuilds the value from the written resource and broadcasts whatever changed.
                refresh(PROP_EXIT_TRANSITION_NAME, false);
            }
        }
    }

    /**
     * Returns the element inside the handle rather than the handle itself; read() passes this
     * element on for PROP_NEW_NODE.
     */
    public NewStateNode getNewNode() {
        synchronized (root()) {
            if (this.pNewNode == null) {
                refresh(PROP_NEW_NODE, true);
            }

            return this.pNewNode.element();
        }
    }

    /**
     * Follows the same lazy pattern: the first call forces the Value to be read from the binding
     * and normalized.
     */
    public Value<NewStateType> getType() {
        synchronized (root()) {
            if (this.pType == null) {
                refresh(PROP_TYPE, true);
            }

            return this.pType;
        }
    }

    /**
     * This is the text form of the setter. The NewStateType overload and write() both end here, so
     * every type change goes through the same empty-to-null, decode, normalize, compare and write
     * steps.
     */
    public void setType(String value) {
        synchronized (root()) {
            if (value != null && value.equals("")) {
                value = null;
            }

            value = PROP_TYPE.decodeKeywords(value);
            value = service(PROP_TYPE, ValueNormalizationService.class).normalize(value);

            // Ensures pType is non-null before its text is compared with the new value.
            refresh(PROP_TYPE, true);

            if (!equal(this.pType.getText(false), value)) {
                resource().binding(PROP_TYPE).write(value);

                refresh(PROP_TYPE, false);
            }
        }
    }
    
    /**
     * Encodes the enum to text with the property's serialization service. A null enum skips
     * encoding and clears the property through the string setter.
     */
    public void setType(final NewStateType value) {
        setType((value != null) ? service(PROP_TYPE, ValueSerializationMasterService.class).encode(value) : null);
    }

    
    /**
     * This boolean property uses an is-prefixed getter but follows the same lazy creation as the
     * others.
     */
    public Value<Boolean> isUseNodeWizards() {
        synchronized (root()) {
            if (this.pUseNodeWizards == null) {
                refresh(PROP_USE_NODE_WIZARDS, true);
            }

            return this.pUseNodeWizards;
        }
    }

    public void setUseNodeWizards(String value) {
        synchronized (root()) {
            if (value != null && value.equals("")) {
                value = null;
            }

            value = PROP_USE_NODE_WIZARDS.decodeKeywords(value);
            value = service(PROP_USE_NODE_WIZARDS, ValueNormalizationService.class).normalize(value);

            refresh(PROP_USE_NODE_WIZARDS, true);

            // Compares as text after normalization, so writing the text already stored does
            // nothing.
            if (!equal(this.pUseNodeWizards.getText(false), value)) {
                resource().binding(PROP_USE_NODE_WIZARDS).write(value);

                refresh(PROP_USE_NODE_WIZARDS, false);
            }
        }
    }
    
    /**
     * Null clears the property; otherwise the Boolean is encoded to text before the shared string
     * path runs.
     */
    public void setUseNodeWizards(final Boolean value)
    {
        setUseNodeWizards((value != null) 
                                ? service(PROP_USE_NODE_WIZARDS, ValueSerializationMasterService.class).encode(value) 
                                : null);
    }

    /**
     * Returns the handle itself, not its element, unlike getNewNode.
     */
    public ModelElementHandle<WorkflowDefinition> getWorkflowDefinition() {
        synchronized (root()) {
            if (this.pWorkflowDefinition == null) {
                refresh(PROP_WORKFLOW_DEFINITION, true);
            }

            return this.pWorkflowDefinition;
        }
    }

    public Value<String> getWorkflowStatus() {
        synchronized (root()) {
            if (this.pWorkflowStatus == null) {
                refresh(PROP_WORKFLOW_STATUS, true);
            }

            return this.pWorkflowStatus;
        }
    }

    public void setWorkflowStatus(String value) {
        synchronized (root()) {
            if (value != null && value.equals("")) {
                value = null;
            }

            value = PROP_WORKFLOW_STATUS.decodeKeywords(value);
            value = service(PROP_WORKFLOW_STATUS, ValueNormalizationService.class).normalize(value);

            refresh(PROP_WORKFLOW_STATUS, true);

            // As in the other setters, the write and the second refresh happen only when the
            // stored text actually changes.
            if (!equal(this.pWorkflowStatus.getText(false), value)) {
                resource().binding(PROP_WORKFLOW_STATUS).write(value);

                refresh(PROP_WORKFLOW_STATUS, false);
            }
        }
    }

    /**
     * Runs the operation with the root lock held, so no property can change through these
     * accessors while DefaultOpMethods.execute works.
     */
    public Status execute(final ProgressMonitor monitor) {
        synchronized (root()) {
            return DefaultOpMethods.execute(this, monitor);
        }
    }

    
    /**
     * Rebuilds one property from the resource and decides which events to broadcast. With force
     * true, a missing holder is created; with force false, only holders that already exist are
     * updated. The property is refined for this element first so that the identity comparisons
     * below match the constants.
     */
    @Override
    protected void refreshProperty(ModelProperty property, boolean force) {
        synchronized (root()) {
            property = property.refine(this);

            if (property == PROP_CONNECTED_NODES) {
                // An unread list is created only when force is true. A refresh with force false
                // on an unread list does nothing, which keeps it lazy.
                if (this.pConnectedNodes == null) {
                    if (force) {
                        this.pConnectedNodes = new ModelElementList<Node>(this, PROP_CONNECTED_NODES);
                        final ListBindingImpl binding = resource().binding(PROP_CONNECTED_NODES);
                        this.pConnectedNodes.init(binding);

                        refreshPropertyEnablement(PROP_CONNECTED_NODES);

                        broadcast(new PropertyInitializationEvent(this, PROP_CONNECTED_NODES));
                    }
                }
                else {
                    // Enablement is recomputed before the list refresh, so its before and after
                    // states belong to the same refresh pass.
                    final ModelElement.EnablementRefreshResult result = refreshPropertyEnablement(PROP_CONNECTED_NODES);
                    final boolean notified = this.pConnectedNodes.refresh();

                    // An enablement event goes out only when the list's refresh sent no content
                    // event. When the list changed, no enablement event is sent here.
                    if (!notified && result.changed()) {
                        broadcast(new PropertyEnablementEvent(this, PROP_CONNECTED_NODES, result.before(), result.after()));
                    }
                }
            }
            else if (property == PROP_EXIT_TRANSITION_NAME) {
                // Rebuilds the value if it is already cached or if force asks for it. An unread
                // value refreshed with force false stays unread.
                if (this.pExitTransitionName != null || force) {
                    // Keeping the previous Value lets the code below compare old with new and
                    // choose which events are due.
                    final Value<String> oldValue = this.pExitTransitionName;

                    // Reads the raw text from the binding, encodes keywords and then normalizes.
                    // This mirrors the setter, which decodes keywords before writing.
                    final String val = resource().binding(PROP_EXIT_TRANSITION_NAME).read();
                    this.pExitTransitionName 
                        = new Value<String>(this, PROP_EXIT_TRANSITION_NAME, 
                                            service(PROP_EXIT_TRANSITION_NAME, ValueNormalizationService.class).normalize(PROP_EXIT_TRANSITION_NAME.encodeKeywords(val)));
                    this.pExitTransitionName.init();

                    final ModelElement.EnablementRefreshResult result = refreshPropertyEnablement(PROP_EXIT_TRANSITION_NAME);

                    // A first creation sends only an initialization event; content, validation and
                    // enablement events are not sent for it.
                    if (oldValue == null) {
                        broadcast(new PropertyInitializationEvent(this, PROP_EXIT_TRANSITION_NAME));
                    }
                    else {
                        // When the rebuilt Value equals the old one, the old instance is put back,
                        // so references from earlier getter calls stay current and no content or
                        // validation event is sent.
                        if (this.pExitTransitionName.equals(oldValue)) {
                            this.pExitTransitionName = oldValue;
                        }
                        else {
                            // A content event needs a change in either the stored text or the
                            // default text. A change in validation alone sends only a validation
                            // event.
                            if (!equal(this.pExitTransitionName.getText(false), oldValue.getText(false)) || !equal(this.pExitTransitionName.getDefaultText(), oldValue.getDefaultText())) {
                                broadcast(new PropertyContentEvent(this, PROP_EXIT_TRANSITION_NAME));
                            }
                            if (!this.pExitTransitionName.validation().equals(oldValue.validation())) {
                                broadcast(new PropertyValidationEvent(this, PROP_EXIT_TRANSITION_NAME, oldValue.validation(), this.pExitTransitionName.validation()));
                            }
                        }
                        // Enablement is checked even when the Value stayed equal, so a change that
                        // affects only enablement still notifies listeners.
                        if (result.changed()) {
                            broadcast(new PropertyEnablementEvent(this, PROP_EXIT_TRANSITION_NAME, result.before(), result.after()));
                        }
                    }
                }
            }
            else if (property == PROP_NEW_NODE) {
                // A handle is created once and afterwards refreshed in place; like the list, it is
                // never replaced.
                if (this.pNewNode == null) {
                    if (force) {
                        this.pNewNode = new ModelElementHandle<NewStateNode>(this, PROP_NEW_NODE);
                        this.pNewNode.init();

                        refreshPropertyEnablement(PROP_NEW_NODE);

                        broadcast(new PropertyInitializationEvent(this, PROP_NEW_NODE));
                    }
                }
                else {
                    final ModelElement.EnablementRefreshResult result = refreshPropertyEnablement(PROP_NEW_NODE);

                    final boolean notified = this.pNewNode.refresh();

                    // An enablement event is skipped when refresh() reports that the child
                    // changed.
                    if (!notified && result.changed()) {
                        broadcast(new PropertyEnablementEvent(this, PROP_NEW_NODE, result.before(), result.after()));
                    }
                }
            }
            else if (property == PROP_TYPE) {
                // Uses the same update rules as the exit transition name: build from the binding,
                // keep the old instance if equal, otherwise send content and validation events as
                // needed, then check enablement.
                if (this.pType != null || force) {
                    final Value<NewStateType> oldValue = this.pType;

                    final String val = resource().binding(PROP_TYPE).read();
                    this.pType 
                        = new Value<NewStateType>(this, PROP_TYPE, 
                                                 service(PROP_TYPE, ValueNormalizationService.class).normalize(PROP_TYPE.encodeKeywords(val)));
                    this.pType.init();

                    final ModelElement.EnablementRefreshResult result = refreshPropertyEnablement(PROP_TYPE);

                    if (oldValue == null) {
                        broadcast(new PropertyInitializationEvent(this, PROP_TYPE));
                    }
                    else {
                        if (this.pType.equals(oldValue)) {
                            this.pType = oldValue;
                        }
                        else {
                            if (!equal(this.pType.getText(false), oldValue.getText(false)) || !equal(this.pType.getDefaultText(), oldValue.getDefaultText())) {
                                broadcast(new PropertyContentEvent(this, PROP_TYPE));
                            }
                            if (!this.pType.validation().equals(oldValue.validation())) {
                                broadcast(new PropertyValidationEvent(this, PROP_TYPE, oldValue.validation(), this.pType.validation()));
                            }
                        }
                        if (result.changed()) {
                            broadcast(new PropertyEnablementEvent(this, PROP_TYPE, result.before(), result.after()));
                        }
                    }
                }
            }
            else if (property == PROP_USE_NODE_WIZARDS) {
                // Uses the same update rules as the other value properties; the Boolean Value is
                // built from normalized text.
                if (this.pUseNodeWizards != null || force) {
                    final Value<Boolean> oldValue = this.pUseNodeWizards;

                    final String val = resource().binding(PROP_USE_NODE_WIZARDS).read();
                    this.pUseNodeWizards 
                        = new Value<Boolean>(this, PROP_USE_NODE_WIZARDS, 
                                             service(PROP_USE_NODE_WIZARDS, ValueNormalizationService.class).normalize(PROP_USE_NODE_WIZARDS.encodeKeywords(val)));
                    this.pUseNodeWizards.init();

                    final ModelElement.EnablementRefreshResult result = refreshPropertyEnablement(PROP_USE_NODE_WIZARDS);

                    if (oldValue == null) {
                        broadcast(new PropertyInitializationEvent(this, PROP_USE_NODE_WIZARDS));
                    }
                    else {
                        if (this.pUseNodeWizards.equals(oldValue)) {
                            this.pUseNodeWizards = oldValue;
                        }
                        else {
                            if (!equal(this.pUseNodeWizards.getText(false), oldValue.getText(false)) || !equal(this.pUseNodeWizards.getDefaultText(), oldValue.getDefaultText())) {
                                broadcast(new PropertyContentEvent(this, PROP_USE_NODE_WIZARDS));
                            }
                            if (!this.pUseNodeWizards.validation().equals(oldValue.validation())) {
                                broadcast(new PropertyValidationEvent(this, PROP_USE_NODE_WIZARDS, oldValue.validation(), this.pUseNodeWizards.validation()));
                            }
                        }
                        if (result.changed()) {
                            broadcast(new PropertyEnablementEvent(this, PROP_USE_NODE_WIZARDS, result.before(), result.after()));
                        }
                    }
                }
            }
            else if (property == PROP_WORKFLOW_DEFINITION) {
                // Uses the same create-once, refresh-in-place rule as the new node handle,
                // including skipping the enablement event when the handle's refresh reports a
                // change.
                if (this.pWorkflowDefinition == null) {
                    if (force) {
                        this.pWorkflowDefinition = new ModelElementHandle<WorkflowDefinition>(this, PROP_WORKFLOW_DEFINITION);
                        this.pWorkflowDefinition.init();

                        refreshPropertyEnablement(PROP_WORKFLOW_DEFINITION);

                        broadcast(new PropertyInitializationEvent(this, PROP_WORKFLOW_DEFINITION));
                    }
                }
                else {
                    final ModelElement.EnablementRefreshResult result = refreshPropertyEnablement(PROP_WORKFLOW_DEFINITION);

                    final boolean notified = this.pWorkflowDefinition.refresh();

                    if (!notified && result.changed()) {
                        broadcast(new PropertyEnablementEvent(this, PROP_WORKFLOW_DEFINITION, result.before(), result.after()));
                    }
                }
            }
            else if (property == PROP_WORKFLOW_STATUS) {
                // Uses the same update rules as the other value properties.
                if (this.pWorkflowStatus != null || force) {
                    final Value<String> oldValue = this.pWorkflowStatus;

                    final String val = resource().binding(PROP_WORKFLOW_STATUS).read();
                    this.pWorkflowStatus 
                        = new Value<String>(this, PROP_WORKFLOW_STATUS, 
                                            service(PROP_WORKFLOW_STATUS, ValueNormalizationService.class).normalize(PROP_WORKFLOW_STATUS.encodeKeywords(val)));
                    this.pWorkflowStatus.init();

                    final ModelElement.EnablementRefreshResult result = refreshPropertyEnablement(PROP_WORKFLOW_STATUS);

                    if (oldValue == null) {
                        broadcast(new PropertyInitializationEvent(this, PROP_WORKFLOW_STATUS));
                    }
                    else {
                        if (this.pWorkflowStatus.equals(oldValue)) {
                            this.pWorkflowStatus = oldValue;
                        }
                        else {
                            if (!equal(this.pWorkflowStatus.getText(false), oldValue.getText(false)) || !equal(this.pWorkflowStatus.getDefaultText(), oldValue.getDefaultText())) {
                                broadcast(new PropertyContentEvent(this, PROP_WORKFLOW_STATUS));
                            }
                            if (!this.pWorkflowStatus.validation().equals(oldValue.validation())) {
                                broadcast(new PropertyValidationEvent(this, PROP_WORKFLOW_STATUS, oldValue.validation(), this.pWorkflowStatus.validation()));
                            }
                        }
                        if (result.changed()) {
                            broadcast(new PropertyEnablementEvent(this, PROP_WORKFLOW_STATUS, result.before(), result.after()));
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Generic read entry point that maps each property to its getter, so reads through this path
     * also create properties lazily. Properties not listed fall through to the superclass.
     */
    @Override
    public Object read(ModelProperty property) {
        property = property.refine(this);
        
        if (property == PROP_CONNECTED_NODES) {
            return getConnectedNodes();
        }
        else if (property == PROP_EXIT_TRANSITION_NAME) {
            return getExitTransitionName();
        }
        else if (property == PROP_NEW_NODE) {
            // Yields the NewStateNode element, whereas PROP_WORKFLOW_DEFINITION below yields the
            // handle.
            return getNewNode();
        }
        else if (property == PROP_TYPE) {
            return getType();
        }
        else if (property == PROP_USE_NODE_WIZARDS) {
            return isUseNodeWizards();
        }
        else if (property == PROP_WORKFLOW_DEFINITION) {
            return getWorkflowDefinition();
        }
        else if (property == PROP_WORKFLOW_STATUS) {
            return getWorkflowStatus();
        }
        else {
            return super.read(property);
        }
    }
    
    /**
     * Generic write entry point for value properties only. The list and handle properties have no
     * branch here, so they go to the superclass.
     */
    @Override
    public void write(ValueProperty property, Object value) {
        property = (ValueProperty) property.refine(this);
        
        if (property == PROP_EXIT_TRANSITION_NAME) {
            setExitTransitionName((String) value);
        }
        else if (property == PROP_TYPE) {
            // Accepts either text or an enum. A null value is not a String, so it takes the enum
            // branch, and the enum setter turns it into a null write. Any other non-String object
            // must be a NewStateType, or the cast throws ClassCastException.
            if (! (value instanceof String ) )
            {
                setType((NewStateType) value);
            }
            else
            {
                setType((String) value); 
            }
                
        }
        else if (property == PROP_USE_NODE_WIZARDS) {
            // Uses the same split as type: non-String values, null included, are cast to Boolean.
            // For example, Boolean.TRUE is encoded to text first, while the text "true" goes
            // straight to the string setter.
            if ( !( value instanceof String )){
                setUseNodeWizards((Boolean)value);
            }
            else {
                setUseNodeWizards((String) value);
            }
        }
        else if (property == PROP_WORKFLOW_STATUS) {
            // The value is cast to String without a check, so a non-String argument throws
            // ClassCastException.
            setWorkflowStatus((String) value);
        }
        else {
            super.write(property, value);
        }
    }
    
}
