/*
 * Implements the Sapphire model element behind CanTransition, with two string values (description
 * and name) read from the resource binding, a metadata element handle and a list of transitions.
 * Getters build a property on first use through a forced refresh, and refreshProperty creates or
 * rebuilds the fields and broadcasts initialization, content, validation and enablement events.
 * The setters normalize the input, compare it with the current text and write to the binding only
 * when it differs, then run an unforced refresh so the cached value and its listeners catch up.
 * read and write route the generic property access onto the typed getters and setters, and every
 * getter, setter and refresh locks on root().
 */
package com.liferay.studio.eclipse.kaleo.core.model.internal;

import com.liferay.studio.eclipse.kaleo.core.model.CanTransition;
import com.liferay.studio.eclipse.kaleo.core.model.Transition;
import com.liferay.studio.eclipse.kaleo.core.model.WorkflowNodeMetadata;

import java.util.Iterator;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ListBindingImpl;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelElementHandle;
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

public final class CanTransitionImpl extends ModelElement implements CanTransition
{
    /**
     * Null until first read; rebuilt from the resource binding on each refresh once it exists.
     */
    private Value<String> pDescription;
    private ModelElementHandle<WorkflowNodeMetadata> pMetadata;
    private Value<String> pName;
    /**
     * Null until first requested; then bound to the resource's list binding and refreshed in
     * place.
     */
    private ModelElementList<Transition> pTransitions;
   
   public CanTransitionImpl(final IModelParticle parent, final ModelProperty parentProperty, final Resource resource)
   {
       super(TYPE, parent, parentProperty, resource);
   }

   public CanTransitionImpl(final Resource resource)
   {
       super(TYPE, null, null, resource);
   }
   
   public Value<String> getDescription()
   {
       synchronized (root())
       {
           if (this.pDescription == null)
           {
               // The forced refresh assigns the field, so the return below is non-null after the
               // first call.
               refresh(PROP_DESCRIPTION, true);
           }
           
           return this.pDescription;
       }
   }

   public void setDescription(String value)
   {
       synchronized (root())
       {
           // An empty string is treated the same as null, so clearing the description and passing
           // null lead to the same write.
           if (value != null && value.equals(""))
           {
               value = null;
           }

           // Decoding keywords then normalizing puts the input in the same form as the stored
           // text, which the comparison below relies on.
           value = PROP_DESCRIPTION.decodeKeywords(value);
           value = service(PROP_DESCRIPTION, ValueNormalizationService.class).normalize(value);

           // Forcing the refresh guarantees pDescription exists and reflects the binding before it
           // is compared.
           refresh(PROP_DESCRIPTION, true);

           // Only a real difference is written; for example passing "" when the stored text is
           // already null normalizes to null, matches, and leaves the resource untouched.
           if (!equal(this.pDescription.getText(false), value))
           {
               resource().binding(PROP_DESCRIPTION).write(value);
               // After the write, an unforced refresh rebuilds the existing value from the binding
               // and broadcasts the content change.
               refresh(PROP_DESCRIPTION, false);
           }
       }
   }

   public ModelElementHandle<WorkflowNodeMetadata> getMetadata()
   {
       synchronized (root())
       {
           if (this.pMetadata == null)
           {
               refresh(PROP_METADATA, true);
           }
           
           return this.pMetadata;
       }
   }
   
   protected void disposeProperties()
   {
       // Only already-created properties are walked; the metadata handle's element is disposed
       // when present and an empty handle is skipped.
       if (this.pMetadata != null)
       {
           final IModelElement element = this.pMetadata.element(false);
           
           if (element != null)
           {
               element.dispose();
           }
       }
       
       if (this.pTransitions != null)
       {
           for (final Iterator<Transition> iterator = this.pTransitions.iterator(); iterator.hasNext();)
           {
               final IModelElement element = iterator.next();
               element.dispose();
           }
           
           return;
       }
   }

   public Value<String> getName()
   {
       synchronized (root())
       {
           if (this.pName == null)
           {
               // Built lazily through a forced refresh, exactly as the description is.
               refresh(PROP_NAME, true);
           }
           
           return this.pName;
       }
   }

   public void setName(String value)
   {
       synchronized (root())
       {
           // Same input handling as setDescription: an empty string becomes null before decoding
           // and normalization.
           if (value != null && value.equals(""))
           {
               value = null;
           }

           value = PROP_NAME.decodeKeywords(value);
           value = service(PROP_NAME, ValueNormalizationService.class).normalize(value);

           // Ensures pName is built so its current text can be compared with the new value.
           refresh(PROP_NAME, true);

           if (!equal(this.pName.getText(false), value))
           {
               resource().binding(PROP_NAME).write(value);
               // The unforced refresh reads the written value back and fires the events for the
               // change.
               refresh(PROP_NAME, false);
           }
       }
   }

   public ModelElementList<Transition> getTransitions()
   {
       synchronized (root())
       {
           if (this.pTransitions == null)
           {
               refresh(PROP_TRANSITIONS, true);
           }
           
           return this.pTransitions;
       }
   }

   /**
    * Rebuilds one property from its source and broadcasts the events the change causes. When
    * force is false, a property that was never created stays uncreated.
    */
   protected void refreshProperty(ModelProperty property, final boolean force)
   {
       synchronized (root())
       {
           // Refining maps the property to this element's own definition so the identity
           // comparisons below match.
           property = property.refine(this);
           
           if (property == PROP_DESCRIPTION)
           {
               // A value that was never read is built only when force is true. Once built, it is
               // rebuilt on every call.
               if (this.pDescription != null || force)
               {
                   final Value<String> old = this.pDescription;
                   
                   // The text is read from the resource binding, so rebuilding is how edits made
                   // through the binding, including the setters above, appear in the cached value.
                   final String val = resource().binding(PROP_DESCRIPTION).read();
                   // Keywords are encoded before normalization; this is the inverse of the
                   // decoding done in setDescription.
                   this.pDescription = new Value<String>(this, PROP_DESCRIPTION, service(PROP_DESCRIPTION, ValueNormalizationService.class).normalize(PROP_DESCRIPTION.encodeKeywords(val)));
                   this.pDescription.init();
                   final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_DESCRIPTION);
                   
                   // First build only sends an initialization event; content, validation and
                   // enablement events need a previous value to compare with.
                   if (old == null)
                   {
                       broadcast(new PropertyInitializationEvent(this, PROP_DESCRIPTION));
                   }
                   else
                   {
                       if (this.pDescription.equals(old))
                       {
                           // An equal rebuild keeps the old instance so references already handed
                           // out stay valid and no content or validation event fires.
                           this.pDescription = old;
                       }
                       else
                       {
                           // For example old text "a" and new text "b" with equal default texts
                           // fires one content event.
                           if (!equal(this.pDescription.getText(false), old.getText(false)) || !equal(this.pDescription.getDefaultText(), old.getDefaultText()))
                           {
                               broadcast(new PropertyContentEvent(this, PROP_DESCRIPTION));
                           }
                           
                           if (!this.pDescription.validation().equals(old.validation()))
                           {
                               broadcast(new PropertyValidationEvent(this, PROP_DESCRIPTION, old.validation(), this.pDescription.validation()));
                           }
                       }
                       
                       // Enablement changes are reported even when the value is equal, because
                       // this check sits outside the equality branch.
                       if (enablementRefreshResult.changed())
                       {
                           broadcast(new PropertyEnablementEvent(this, PROP_DESCRIPTION, enablementRefreshResult.before(), enablementRefreshResult.after()));
                       }
                   }
               }
           }
           else if (property == PROP_METADATA)
           {
               // An unread handle is created only on a forced refresh and otherwise left null.
               if (this.pMetadata == null)
               {
                   if (force)
                   {
                       this.pMetadata = new ModelElementHandle<WorkflowNodeMetadata>(this, PROP_METADATA);
                       this.pMetadata.init();
                       refreshPropertyEnablement(PROP_METADATA);
                       broadcast(new PropertyInitializationEvent(this, PROP_METADATA));
                   }
               }
               else
               {
                   final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_METADATA);
                   // The enablement event below is sent only when the handle refresh did not
                   // already notify, so one change never yields both.
                   final boolean notified = this.pMetadata.refresh();
                   
                   if (!notified && enablementRefreshResult.changed())
                   {
                       broadcast(new PropertyEnablementEvent(this, PROP_METADATA, enablementRefreshResult.before(), enablementRefreshResult.after()));
                   }
               }
           }
           else if (property == PROP_NAME)
           {
               // Same rule as the description: an unread name is built only when forced, and an
               // existing one is rebuilt on every call.
               if (this.pName != null || force)
               {
                   final Value<String> old = this.pName;
                   
                   // Read from the resource binding, then encoded and normalized just as the
                   // description is.
                   final String val = resource().binding(PROP_NAME).read();
                   this.pName = new Value<String>(this, PROP_NAME, service(PROP_NAME, ValueNormalizationService.class).normalize(PROP_NAME.encodeKeywords(val)));
                   this.pName.init();
                   final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_NAME);
                   
                   if (old == null)
                   {
                       broadcast(new PropertyInitializationEvent(this, PROP_NAME));
                   }
                   else
                   {
                       if (this.pName.equals(old))
                       {
                           // Keeping the old instance avoids replacing a value that listeners and
                           // callers still hold when nothing changed.
                           this.pName = old;
                       }
                       else
                       {
                           if (!equal(this.pName.getText(false), old.getText(false)) || !equal(this.pName.getDefaultText(), old.getDefaultText()))
                           {
                               broadcast(new PropertyContentEvent(this, PROP_NAME));
                           }
                           
                           if (!this.pName.validation().equals(old.validation()))
                           {
                               broadcast(new PropertyValidationEvent(this, PROP_NAME, old.validation(), this.pName.validation()));
                           }
                       }
                       
                       // An enablement change fires its own event whether or not the name text
                       // changed.
                       if (enablementRefreshResult.changed())
                       {
                           broadcast(new PropertyEnablementEvent(this, PROP_NAME, enablementRefreshResult.before(), enablementRefreshResult.after()));
                       }
                   }
               }
           }
           else if (property == PROP_TRANSITIONS)
           {
               // The list is created and bound only on a forced refresh; its initialization event
               // already covers its enablement state.
               if (this.pTransitions == null)
               {
                   if (force)
                   {
                       this.pTransitions = new ModelElementList<Transition>(this, PROP_TRANSITIONS);
                       final ListBindingImpl binding = resource().binding(PROP_TRANSITIONS);
                       this.pTransitions.init(binding);
                       refreshPropertyEnablement(PROP_TRANSITIONS);
                       broadcast(new PropertyInitializationEvent(this, PROP_TRANSITIONS));
                   }
               }
               else
               {
                   final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_TRANSITIONS);
                   // refresh reports whether the list already broadcast; only when it did not is a
                   // separate enablement event sent.
                   final boolean notified = this.pTransitions.refresh();
                   
                   if (!notified && enablementRefreshResult.changed())
                   {
                       broadcast(new PropertyEnablementEvent(this, PROP_TRANSITIONS, enablementRefreshResult.before(), enablementRefreshResult.after()));
                   }
               }
           }
       }
   }

   @Override
   public Object read(ModelProperty property)
   {
       // Refining first lets the identity checks match refined properties.
       property = property.refine(this);
       
       if (property == PROP_DESCRIPTION)
       {
           return getDescription();
       }
       else if (property == PROP_METADATA)
       {
           return getMetadata();
       }
       else if (property == PROP_NAME)
       {
           return getName();
       }
       else if (property == PROP_TRANSITIONS)
       {
           return getTransitions();
       }
       
       return super.read(property);
   }

   @Override
   public void write(ValueProperty property, Object value)
   {
       // The cast is safe because refine is called on a ValueProperty and the result is treated as
       // one.
       property = (ValueProperty)property.refine(this);
              
       if (property == PROP_DESCRIPTION)
       {
           // The value is cast to String, so any other non-null type throws ClassCastException
           // here; an empty string is turned into null inside the setter.
           setDescription((String)value);
           return;
       }
       else if (property == PROP_NAME)
       {
           setName((String)value);
           return;
       }
       
       // Value properties not declared here are written by the base element.
       super.write(property, value);
   }

}
