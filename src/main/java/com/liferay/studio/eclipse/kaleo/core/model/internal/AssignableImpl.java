/*
 * Implements the Sapphire model element behind Assignable, holding five properties: a string value
 * derived by a service, two element lists (resource actions and roles) and two single-element
 * handles (scripted assignment and user). Each getter builds its property on first use by calling
 * refresh with force set to true, and refreshProperty is where each field is actually created or
 * rebuilt and where the matching events are broadcast. All getters and refreshProperty lock on
 * root(), so every element under the same root shares one monitor. read maps the generic property
 * lookup onto the typed getters, and disposeProperties disposes the child elements held by
 * whichever lists and handles were already created.
 */
package com.liferay.studio.eclipse.kaleo.core.model.internal;

import com.liferay.studio.eclipse.kaleo.core.model.Assignable;
import com.liferay.studio.eclipse.kaleo.core.model.ResourceAction;
import com.liferay.studio.eclipse.kaleo.core.model.Role;
import com.liferay.studio.eclipse.kaleo.core.model.Scriptable;
import com.liferay.studio.eclipse.kaleo.core.model.User;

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
import org.eclipse.sapphire.services.DerivedValueService;
import org.eclipse.sapphire.services.ValueNormalizationService;

public final class AssignableImpl extends ModelElement implements Assignable
{
    /**
     * Null until first read, then rebuilt by refreshProperty. Its text comes from the
     * DerivedValueService registered for the property, not from the resource binding, and this
     * class offers no setter for it.
     */
    private Value<String> pCurrentAssignments;
    /**
     * Null until first requested; once created it stays bound to the resource's list binding for
     * the property and is refreshed in place rather than replaced.
     */
    private ModelElementList<ResourceAction> pResourceActions;
    private ModelElementList<Role> pRoles;
    /**
     * Null until first requested; the handle is created once and refreshed in place afterwards,
     * like the lists.
     */
    private ModelElementHandle<Scriptable> pScriptedAssignment;
    private ModelElementHandle<User> pUser;
   
   public AssignableImpl(final IModelParticle parent, final ModelProperty parentProperty, final Resource resource)
   {
       super(TYPE, parent, parentProperty, resource);
   }

   public AssignableImpl(final Resource resource)
   {
       super(TYPE, null, null, resource);
   }
   
   public Value<String> getCurrentAssignments()
   {
       // Locking on the root rather than on this element keeps the null check and the lazy
       // creation atomic with respect to refreshes running anywhere in the same model tree.
       synchronized (root())
       {
           if (this.pCurrentAssignments == null)
           {
               // The forced refresh goes through refreshProperty, whose force branch assigns the
               // field, so the value returned below is non-null after the first call.
               refresh(PROP_CURRENT_ASSIGNMENTS, true);
           }
           
           return this.pCurrentAssignments;
       }
   }

   public ModelElementList<ResourceAction> getResourceActions()
   {
       synchronized (root())
       {
           if (this.pResourceActions == null)
           {
               refresh(PROP_RESOURCE_ACTIONS, true);
           }
           
           return this.pResourceActions;
       }
   }
   
   /**
    * Touches only lists and handles that were already created; a property that was never read has
    * no children to dispose, and no field is created or reset here.
    */
   protected void disposeProperties()
   {
       if (this.pResourceActions != null)
       {
           for (final Iterator<ResourceAction> iterator = this.pResourceActions.iterator(); iterator.hasNext();)
           {
               // The list holds typed elements, but only the IModelElement dispose contract is
               // needed, so each is taken through that interface.
               final IModelElement element = iterator.next();
               element.dispose();
           }
       }
       
       if (this.pRoles != null)
       {
           for (final Iterator<Role> iterator = this.pRoles.iterator(); iterator.hasNext();)
           {
               final IModelElement element = iterator.next();
               element.dispose();
           }
       }
       
       if (this.pScriptedAssignment != null)
       {
           // A handle may exist without a child element, so the result is checked for null and an
           // empty handle is skipped.
           final IModelElement element = this.pScriptedAssignment.element(false);
           
           if (element != null)
           {
               element.dispose();
           }
       }
       
       if (this.pUser != null)
       {
           final IModelElement element = this.pUser.element(false);
           
           if (element != null)
           {
               element.dispose();
           }
       }
   }

   public ModelElementList<Role> getRoles()
   {
       synchronized (root())
       {
           if (this.pRoles == null)
           {
               refresh(PROP_ROLES, true);
           }
           
           return this.pRoles;
       }
   }

   public ModelElementHandle<Scriptable> getScriptedAssignment()
   {
       synchronized (root())
       {
           if (this.pScriptedAssignment == null)
           {
               refresh(PROP_SCRIPTED_ASSIGNMENT, true);
           }
           
           return this.pScriptedAssignment;
       }
   }

   public ModelElementHandle<User> getUser()
   {
       synchronized (root())
       {
           if (this.pUser == null)
           {
               refresh(PROP_USER, true);
           }
           
           return this.pUser;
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
           // Refining maps the property onto this element's own definition, which is what lets the
           // identity comparisons against the PROP_ constants below match.
           property = property.refine(this);
           
           if (property == PROP_CURRENT_ASSIGNMENTS)
           {
               // A value that was never read is built only when force is true. Once built, it is
               // rebuilt on every call.
               if (this.pCurrentAssignments != null || force)
               {
                   final Value<String> old = this.pCurrentAssignments;
                   
                   // The current text is computed by the derived-value service each time this
                   // runs, so a rebuild is how a change in the inputs of that service reaches the
                   // value.
                   final String val = service(PROP_CURRENT_ASSIGNMENTS, DerivedValueService.class).value();
                   // Keywords are encoded before normalization, and the normalized string is what
                   // the new Value carries.
                   this.pCurrentAssignments = new Value<String>(this, PROP_CURRENT_ASSIGNMENTS, service(PROP_CURRENT_ASSIGNMENTS, ValueNormalizationService.class).normalize(PROP_CURRENT_ASSIGNMENTS.encodeKeywords(val)));
                   this.pCurrentAssignments.init();
                   // Enablement is recomputed on every rebuild, but its result is broadcast only
                   // when a previous value existed; on first build only the initialization event
                   // is sent.
                   final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_CURRENT_ASSIGNMENTS);
                   
                   if (old == null)
                   {
                       // First build: listeners receive one initialization event and no content,
                       // validation or enablement event.
                       broadcast(new PropertyInitializationEvent(this, PROP_CURRENT_ASSIGNMENTS));
                   }
                   else
                   {
                       if (this.pCurrentAssignments.equals(old))
                       {
                           // When the rebuilt value equals the old one, the old instance is kept
                           // so references already handed out stay current and no content or
                           // validation event fires.
                           this.pCurrentAssignments = old;
                       }
                       else
                       {
                           // A content event fires when either the text or the default text
                           // differs; for example old text "a" and new text "b" with equal
                           // defaults fires one event.
                           if (!equal(this.pCurrentAssignments.getText(false), old.getText(false)) || !equal(this.pCurrentAssignments.getDefaultText(), old.getDefaultText()))
                           {
                               broadcast(new PropertyContentEvent(this, PROP_CURRENT_ASSIGNMENTS));
                           }
                           
                           // The validation event carries both the old and the new result so
                           // listeners can compare them.
                           if (!this.pCurrentAssignments.validation().equals(old.validation()))
                           {
                               broadcast(new PropertyValidationEvent(this, PROP_CURRENT_ASSIGNMENTS, old.validation(), this.pCurrentAssignments.validation()));
                           }
                       }
                       
                       // Checked outside the equality branch, so an enablement change is broadcast
                       // even when the value itself is unchanged.
                       if (enablementRefreshResult.changed())
                       {
                           broadcast(new PropertyEnablementEvent(this, PROP_CURRENT_ASSIGNMENTS, enablementRefreshResult.before(), enablementRefreshResult.after()));
                       }
                   }
               }
           }
           else if (property == PROP_RESOURCE_ACTIONS)
           {
               // An uncreated list is built only on a forced refresh; an unforced refresh of an
               // unread list does nothing.
               if (this.pResourceActions == null)
               {
                   if (force)
                   {
                       this.pResourceActions = new ModelElementList<ResourceAction>(this, PROP_RESOURCE_ACTIONS);
                       final ListBindingImpl binding = resource().binding(PROP_RESOURCE_ACTIONS);
                       this.pResourceActions.init(binding);
                       // The enablement result is ignored here because the initialization event
                       // that follows already covers a newly created list.
                       refreshPropertyEnablement(PROP_RESOURCE_ACTIONS);
                       broadcast(new PropertyInitializationEvent(this, PROP_RESOURCE_ACTIONS));
                   }
               }
               else
               {
                   final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_RESOURCE_ACTIONS);
                   // refresh reports whether the list already broadcast something; the enablement
                   // event below is sent only when it did not, so a list change never yields both.
                   final boolean notified = this.pResourceActions.refresh();
                   
                   if (!notified && enablementRefreshResult.changed())
                   {
                       broadcast(new PropertyEnablementEvent(this, PROP_RESOURCE_ACTIONS, enablementRefreshResult.before(), enablementRefreshResult.after()));
                   }
               }
           }
           else if (property == PROP_ROLES)
           {
               if (this.pRoles == null)
               {
                   if (force)
                   {
                       this.pRoles = new ModelElementList<Role>(this, PROP_ROLES);
                       final ListBindingImpl binding = resource().binding(PROP_ROLES);
                       this.pRoles.init(binding);
                       refreshPropertyEnablement(PROP_ROLES);
                       broadcast(new PropertyInitializationEvent(this, PROP_ROLES));
                   }
               }
               else
               {
                   final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_ROLES);
                   final boolean notified = this.pRoles.refresh();
                   
                   if (!notified && enablementRefreshResult.changed())
                   {
                       broadcast(new PropertyEnablementEvent(this, PROP_ROLES, enablementRefreshResult.before(), enablementRefreshResult.after()));
                   }
               }
           }
           else if (property == PROP_SCRIPTED_ASSIGNMENT)
           {
               if (this.pScriptedAssignment == null)
               {
                   if (force)
                   {
                       // Handles follow the same pattern as the lists but need no binding argument
                       // to initialize.
                       this.pScriptedAssignment = new ModelElementHandle<Scriptable>(this, PROP_SCRIPTED_ASSIGNMENT);
                       this.pScriptedAssignment.init();
                       refreshPropertyEnablement(PROP_SCRIPTED_ASSIGNMENT);
                       broadcast(new PropertyInitializationEvent(this, PROP_SCRIPTED_ASSIGNMENT));
                   }
               }
               else
               {
                   final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_SCRIPTED_ASSIGNMENT);
                   // As with the lists, a handle that already notified suppresses the separate
                   // enablement event.
                   final boolean notified = this.pScriptedAssignment.refresh();
                   
                   if (!notified && enablementRefreshResult.changed())
                   {
                       broadcast(new PropertyEnablementEvent(this, PROP_SCRIPTED_ASSIGNMENT, enablementRefreshResult.before(), enablementRefreshResult.after()));
                   }
               }
           }
           else if (property == PROP_USER)
           {
               if (this.pUser == null)
               {
                   if (force)
                   {
                       this.pUser = new ModelElementHandle<User>(this, PROP_USER);
                       this.pUser.init();
                       refreshPropertyEnablement(PROP_USER);
                       broadcast(new PropertyInitializationEvent(this, PROP_USER));
                   }
               }
               else
               {
                   final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_USER);
                   final boolean notified = this.pUser.refresh();
                   
                   if (!notified && enablementRefreshResult.changed())
                   {
                       broadcast(new PropertyEnablementEvent(this, PROP_USER, enablementRefreshResult.before(), enablementRefreshResult.after()));
                   }
               }
           }
       }
   }

   @Override
   public Object read(ModelProperty property)
   {
       // Refining first makes the identity checks work for properties that were refined for this
       // element.
       property = property.refine(this);
       
       if (property == PROP_CURRENT_ASSIGNMENTS)
       {
           return getCurrentAssignments();
       }
       else if (property == PROP_RESOURCE_ACTIONS)
       {
           return getResourceActions();
       }
       else if (property == PROP_ROLES)
       {
           return getRoles();
       }
       else if (property == PROP_SCRIPTED_ASSIGNMENT)
       {
           return getScriptedAssignment();
       }
       else if (property == PROP_USER)
       {
           return getUser();
       }
       
       // Any property not declared here is handled by the base element.
       return super.read(property);
   }

}
