/*
 * Implements the NewTaskNode model element on top of the Sapphire modeling framework, holding one
 * cached property object per field that stays null until first asked for. Each getter locks the
 * root element and, on first use, calls refresh with force set; refreshProperty is where every
 * field is created or rebuilt. Refreshes read text from the resource bindings, or from a
 * DerivedValueService for the current assignments, and broadcast initialization, content,
 * validation and enablement events. The setters normalize input and write through the binding,
 * then refresh so listeners see the change. read and write route generic property access to these
 * getters and setters, and disposeProperties disposes the child elements that were created.
 */
package com.liferay.studio.eclipse.kaleo.core.op.internal;

import com.liferay.studio.eclipse.kaleo.core.model.Action;
import com.liferay.studio.eclipse.kaleo.core.model.ActionNotification;
import com.liferay.studio.eclipse.kaleo.core.model.ResourceAction;
import com.liferay.studio.eclipse.kaleo.core.model.Role;
import com.liferay.studio.eclipse.kaleo.core.model.Scriptable;
import com.liferay.studio.eclipse.kaleo.core.model.TaskTimer;
import com.liferay.studio.eclipse.kaleo.core.model.Transition;
import com.liferay.studio.eclipse.kaleo.core.model.User;
import com.liferay.studio.eclipse.kaleo.core.model.WorkflowNodeMetadata;
import com.liferay.studio.eclipse.kaleo.core.op.NewTaskNode;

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
import org.eclipse.sapphire.services.DerivedValueService;
import org.eclipse.sapphire.services.ValueNormalizationService;

/**
 * Every property follows the same pattern: a private cache field, a getter that fills it on
 * demand, and a branch in refreshProperty that builds it. Value properties are rebuilt whole on
 * each refresh, while handles and lists are created once and then refreshed in place.
 */
public final class NewTaskNodeImpl extends ModelElement implements NewTaskNode
	{
		/**
		 * Builds an element nested under a parent, passing the interface's TYPE so the framework
		 * knows which property constants this element carries.
		 */
		public NewTaskNodeImpl( final IModelParticle parent, final ModelProperty parentProperty,
											final Resource resource )
		{
			super( TYPE, parent, parentProperty, resource );
		}
		
		/**
		 * Builds a root element with no parent and no parent property, straight over the given
		 * resource.
		 */
		public NewTaskNodeImpl( final Resource resource )
		{
			super( TYPE, null, null, resource );
		}
		
		/**
		 * Derived, read-only value: no setter exists for it, and write passes its property on to
		 * the superclass.
		 */
		private Value<String> pCurrentAssignments;
		
		/**
		 * The field is only assigned inside refreshProperty, so this getter relies on refresh with
		 * force set reaching that method.
		 */
		public Value<String> getCurrentAssignments()
		{
			// Locking on the root means getters, setters and refreshes anywhere in the same
			// element tree never interleave.
			synchronized( root() )
			{
				// A null field means nobody has read this property yet; later calls return the
				// cached Value until a refresh replaces it.
				if( pCurrentAssignments == null )
				{
					refresh( PROP_CURRENT_ASSIGNMENTS, true );
				}
				
				return pCurrentAssignments;
			}
		}
		
		/**
		 * Cached description value, read from the resource binding in refreshProperty.
		 */
		private Value<String> pDescription;
		
		public Value<String> getDescription()
		{
			synchronized( root() )
			{
				if( pDescription == null )
				{
					refresh( PROP_DESCRIPTION, true );
				}
				
				return pDescription;
			}
		}
		
		/**
		 * Converts the input to stored form, then writes it only if it differs from the current
		 * text, so an unchanged value neither touches the resource nor fires events.
		 */
		public void setDescription( String value )
		{
			synchronized( root() )
			{
				// Treats the empty string like null, so setDescription("") and
				// setDescription(null) both end up clearing the stored value.
				if( value != null && value.equals( "" ) )
				{
					value = null;
				}
				
				// Decoding keywords here mirrors the encodeKeywords call in refreshProperty, so
				// the comparison below works on the same stored form.
				value = PROP_DESCRIPTION.decodeKeywords( value );
				value = service( PROP_DESCRIPTION, ValueNormalizationService.class ).normalize( value );
				// Forcing a refresh guarantees pDescription is non-null before it is dereferenced
				// on the next line, even if the getter was never called.
				refresh( PROP_DESCRIPTION, true );
				
				// Compares the raw text with the normalized input; for example, when the stored
				// text already equals the normalized value, the method returns without writing.
				if( ! equal( pDescription.getText( false ), value ) )
				{
					resource().binding( PROP_DESCRIPTION ).write( value );
					// The field is non-null at this point, so a non-forced refresh is enough to
					// re-read the binding and broadcast the content change.
					refresh( PROP_DESCRIPTION, false );
				}
			}
		}
		
		/**
		 * Handle to the node's metadata child, created lazily like the other fields.
		 */
		private ModelElementHandle<WorkflowNodeMetadata> pMetadata;
		
		public ModelElementHandle<WorkflowNodeMetadata> getMetadata()
		{
			synchronized( root() )
			{
				if( pMetadata == null )
				{
					refresh( PROP_METADATA, true );
				}
				
				return pMetadata;
			}
		}
		
		/**
		 * Walks every child-bearing field and disposes the elements it holds. A field that is
		 * still null was never initialized and has nothing to dispose, and the value fields name,
		 * description and current assignments hold no child elements, so they are skipped.
		 */
		protected void disposeProperties()
		{
			IModelElement element;
			
			if( pMetadata != null )
			{
				// A handle may hold no element, so dispose runs only when element(false) returns
				// one.
				element = pMetadata.element( false );
				
				if( element != null )
				{
					element.dispose();
				}
			}
			
			if( pNewTaskNotifications != null )
			{
				// Each list entry is a child element of its own and gets disposed in turn.
				for( Iterator<NewTaskNode.INewTaskNotification> iterator = pNewTaskNotifications.iterator(); iterator.hasNext(); )
				{
					element = iterator.next();
					element.dispose();
				}
			}
			
			if( pResourceActions != null )
			{
				for( Iterator<ResourceAction> iterator = pResourceActions.iterator(); iterator.hasNext(); )
				{
					element = iterator.next();
					element.dispose();
				}
			}
			
			if( pRoles != null )
			{
				for( Iterator<Role> iterator = pRoles.iterator(); iterator.hasNext(); )
				{
					element = iterator.next();
					element.dispose();
				}
			}
			
			// Same check as for metadata: dispose the scripted assignment element only if the
			// handle holds one.
			if( pScriptedAssignment != null )
			{
				element = pScriptedAssignment.element( false );
				
				if( element != null )
				{
					element.dispose();
				}
			}
			
			if( pTaskActions != null )
			{
				for( Iterator<Action> iterator = pTaskActions.iterator(); iterator.hasNext(); )
				{
					element = iterator.next();
					element.dispose();
				}
			}
			
			if( pTaskNotifications != null )
			{
				for( Iterator<ActionNotification> iterator = pTaskNotifications.iterator(); iterator.hasNext(); )
				{
					element = iterator.next();
					element.dispose();
				}
			}
			
			if( pTaskTimers != null )
			{
				for( Iterator<TaskTimer> iterator = pTaskTimers.iterator(); iterator.hasNext(); )
				{
					element = iterator.next();
					element.dispose();
				}
			}
			
			if( pTransitions != null )
			{
				for( Iterator<Transition> iterator = pTransitions.iterator(); iterator.hasNext(); )
				{
					element = iterator.next();
					element.dispose();
				}
			}
			
			// The user handle is treated the same way as the other handles.
			if( pUser != null )
			{
				element = pUser.element( false );
				
				if( element != null )
				{
					element.dispose();
				}
			}
		}
		
		/**
		 * Cached name value, read from the resource binding the same way as the description.
		 */
		private Value<String> pName;
		
		public Value<String> getName()
		{
			synchronized( root() )
			{
				if( pName == null )
				{
					refresh( PROP_NAME, true );
				}
				
				return pName;
			}
		}
		
		/**
		 * Same steps as setDescription: an empty string becomes null, the value is decoded and
		 * normalized, a forced refresh makes pName non-null, and the write happens only if the
		 * text changed.
		 */
		public void setName( String value )
		{
			synchronized( root() )
			{
				// Empty input is stored as null rather than as an empty string.
				if( value != null && value.equals( "" ) )
				{
					value = null;
				}
				
				value = PROP_NAME.decodeKeywords( value );
				value = service( PROP_NAME, ValueNormalizationService.class ).normalize( value );
				refresh( PROP_NAME, true );
				
				// When the text is unchanged, both the write and the follow-up refresh are
				// skipped, so no events fire.
				if( ! equal( pName.getText( false ), value ) )
				{
					resource().binding( PROP_NAME ).write( value );
					refresh( PROP_NAME, false );
				}
			}
		}
		
		/**
		 * List of nested new-task notifications, bound to the resource's list binding when it is
		 * first created.
		 */
		private ModelElementList<NewTaskNode.INewTaskNotification> pNewTaskNotifications;
		
		public ModelElementList<NewTaskNode.INewTaskNotification> getNewTaskNotifications()
		{
			synchronized( root() )
			{
				if( pNewTaskNotifications == null )
				{
					refresh( PROP_NEW_TASK_NOTIFICATIONS, true );
				}
				
				return pNewTaskNotifications;
			}
		}
		
		/**
		 * List of resource actions, created and bound the same way as the other lists.
		 */
		private ModelElementList<ResourceAction> pResourceActions;
		
		public ModelElementList<ResourceAction> getResourceActions()
		{
			synchronized( root() )
			{
				if( pResourceActions == null )
				{
					refresh( PROP_RESOURCE_ACTIONS, true );
				}
				
				return pResourceActions;
			}
		}
		
		/**
		 * List of roles, created and bound the same way as the other lists.
		 */
		private ModelElementList<Role> pRoles;
		
		public ModelElementList<Role> getRoles()
		{
			synchronized( root() )
			{
				if( pRoles == null )
				{
					refresh( PROP_ROLES, true );
				}
				
				return pRoles;
			}
		}
		
		/**
		 * Handle to the scripted assignment child, created only when forced.
		 */
		private ModelElementHandle<Scriptable> pScriptedAssignment;
		
		public ModelElementHandle<Scriptable> getScriptedAssignment()
		{
			synchronized( root() )
			{
				if( pScriptedAssignment == null )
				{
					refresh( PROP_SCRIPTED_ASSIGNMENT, true );
				}
				
				return pScriptedAssignment;
			}
		}
		
		/**
		 * List of task actions, created and bound the same way as the other lists.
		 */
		private ModelElementList<Action> pTaskActions;
		
		public ModelElementList<Action> getTaskActions()
		{
			synchronized( root() )
			{
				if( pTaskActions == null )
				{
					refresh( PROP_TASK_ACTIONS, true );
				}
				
				return pTaskActions;
			}
		}
		
		/**
		 * List of task notifications, created and bound the same way as the other lists.
		 */
		private ModelElementList<ActionNotification> pTaskNotifications;
		
		public ModelElementList<ActionNotification> getTaskNotifications()
		{
			synchronized( root() )
			{
				if( pTaskNotifications == null )
				{
					refresh( PROP_TASK_NOTIFICATIONS, true );
				}
				
				return pTaskNotifications;
			}
		}
		
		/**
		 * List of task timers, created and bound the same way as the other lists.
		 */
		private ModelElementList<TaskTimer> pTaskTimers;
		
		public ModelElementList<TaskTimer> getTaskTimers()
		{
			synchronized( root() )
			{
				if( pTaskTimers == null )
				{
					refresh( PROP_TASK_TIMERS, true );
				}
				
				return pTaskTimers;
			}
		}
		
		/**
		 * List of transitions, created and bound the same way as the other lists.
		 */
		private ModelElementList<Transition> pTransitions;
		
		public ModelElementList<Transition> getTransitions()
		{
			synchronized( root() )
			{
				if( pTransitions == null )
				{
					refresh( PROP_TRANSITIONS, true );
				}
				
				return pTransitions;
			}
		}
		
		/**
		 * Handle to the user child, created only when forced.
		 */
		private ModelElementHandle<User> pUser;
		
		public ModelElementHandle<User> getUser()
		{
			synchronized( root() )
			{
				if( pUser == null )
				{
					refresh( PROP_USER, true );
				}
				
				return pUser;
			}
		}
		
		/**
		 * Rebuilds or refreshes one property and tells listeners what changed. Value properties
		 * get a brand-new Value that is compared with the old one. Handles and lists are created
		 * once when forced and otherwise refreshed in place. A property that matches no branch is
		 * ignored.
		 */
		protected void refreshProperty( ModelProperty property, boolean force )
		{
			synchronized( root() )
			{
				// The branches below compare with ==, so the property must be refined to the exact
				// constant this element uses.
				property = property.refine( this );
				
				if( property == PROP_CURRENT_ASSIGNMENTS )
				{
					// Without force, a property nobody has read yet stays null, so background
					// refreshes never create values early.
					if( pCurrentAssignments != null || force )
					{
						final Value<String> oldValue = pCurrentAssignments;
						// The current assignments come from the derived value service and not from
						// a resource binding, which is why there is no setter.
						final String val = service( PROP_CURRENT_ASSIGNMENTS, DerivedValueService.class ).value();
						// Keywords are encoded before normalizing, which is the inverse of the
						// decode step the setters use.
						pCurrentAssignments = new Value<String>( this, PROP_CURRENT_ASSIGNMENTS, service( PROP_CURRENT_ASSIGNMENTS, ValueNormalizationService.class ).normalize( PROP_CURRENT_ASSIGNMENTS.encodeKeywords( val ) ) );
						pCurrentAssignments.init();
						
						// Enablement is recomputed on every rebuild, but it is only announced
						// later, when an old value existed.
						final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_CURRENT_ASSIGNMENTS );
						
						// On first creation only an initialization event is sent; content,
						// validation and enablement events need an old value to compare against.
						if( oldValue == null )
						{
							broadcast( new PropertyInitializationEvent( this, PROP_CURRENT_ASSIGNMENTS ) );
						}
						else
						{
							// When the new Value equals the old one, the old instance is kept, so
							// the cached object stays the same and no content or validation events
							// fire.
							if( pCurrentAssignments.equals( oldValue ) )
							{
								pCurrentAssignments = oldValue;
							}
							else
							{
								// A content event fires if either the raw text or the default text
								// changed, for example when only the default differs.
								if( ! equal( pCurrentAssignments.getText( false ), oldValue.getText( false ) ) ||
									! equal( pCurrentAssignments.getDefaultText(), oldValue.getDefaultText() ) )
								{
									broadcast( new PropertyContentEvent( this, PROP_CURRENT_ASSIGNMENTS ) );
								}

								// Validation results are compared separately, and the event
								// carries both the old and the new result.
								if( ! pCurrentAssignments.validation().equals( oldValue.validation() ) )
								{
									broadcast( new PropertyValidationEvent( this, PROP_CURRENT_ASSIGNMENTS, oldValue.validation(), pCurrentAssignments.validation() ) );
								}
							}
							
							// Enablement changes are announced whether or not the value itself
							// changed.
							if( enablementRefreshResult.changed() )
							{
								broadcast( new PropertyEnablementEvent( this, PROP_CURRENT_ASSIGNMENTS, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
							}
						}
					}
				}
				else if( property == PROP_DESCRIPTION )
				{
					// The description follows the same rebuild-and-compare steps as the current
					// assignments, but reads its text from the resource binding.
					if( pDescription != null || force )
					{
						final Value<String> oldValue = pDescription;
						final String val = resource().binding( PROP_DESCRIPTION ).read();
						pDescription = new Value<String>( this, PROP_DESCRIPTION, service( PROP_DESCRIPTION, ValueNormalizationService.class ).normalize( PROP_DESCRIPTION.encodeKeywords( val ) ) );
						pDescription.init();
						
						final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_DESCRIPTION );
						
						if( oldValue == null )
						{
							broadcast( new PropertyInitializationEvent( this, PROP_DESCRIPTION ) );
						}
						else
						{
							// An equal rebuild keeps the old instance, so no content or validation
							// events fire.
							if( pDescription.equals( oldValue ) )
							{
								pDescription = oldValue;
							}
							else
							{
								if( ! equal( pDescription.getText( false ), oldValue.getText( false ) ) ||
									! equal( pDescription.getDefaultText(), oldValue.getDefaultText() ) )
								{
									broadcast( new PropertyContentEvent( this, PROP_DESCRIPTION ) );
								}

								if( ! pDescription.validation().equals( oldValue.validation() ) )
								{
									broadcast( new PropertyValidationEvent( this, PROP_DESCRIPTION, oldValue.validation(), pDescription.validation() ) );
								}
							}
							
							if( enablementRefreshResult.changed() )
							{
								broadcast( new PropertyEnablementEvent( this, PROP_DESCRIPTION, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
							}
						}
					}
				}
				else if( property == PROP_METADATA )
				{
					// An unread handle is created only when forced; a non-forced refresh leaves it
					// null.
					if( pMetadata == null )
					{
						if( force )
						{
							pMetadata = new ModelElementHandle<WorkflowNodeMetadata>( this, PROP_METADATA );
							pMetadata.init();
							
							// Enablement is set up before the initialization event, so listeners
							// see the right state, and no enablement event is sent here.
							refreshPropertyEnablement( PROP_METADATA );
							broadcast( new PropertyInitializationEvent( this, PROP_METADATA ) );
						}
					}
					else
					{
						// For an existing handle, enablement is recomputed first and then the
						// handle refreshes itself.
						final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_METADATA );
						final boolean notified = pMetadata.refresh();
						
						// If the handle's refresh reports that it already notified listeners, no
						// separate enablement event is sent.
						if( ! notified && enablementRefreshResult.changed() )
						{
							broadcast( new PropertyEnablementEvent( this, PROP_METADATA, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
						}
					}
				}
				else if( property == PROP_NAME )
				{
					// The name is rebuilt exactly like the description, from its own binding.
					if( pName != null || force )
					{
						final Value<String> oldValue = pName;
						final String val = resource().binding( PROP_NAME ).read();
						pName = new Value<String>( this, PROP_NAME, service( PROP_NAME, ValueNormalizationService.class ).normalize( PROP_NAME.encodeKeywords( val ) ) );
						pName.init();
						
						final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_NAME );
						
						if( oldValue == null )
						{
							broadcast( new PropertyInitializationEvent( this, PROP_NAME ) );
						}
						else
						{
							// An equal value keeps the old instance and sends no events.
							if( pName.equals( oldValue ) )
							{
								pName = oldValue;
							}
							else
							{
								if( ! equal( pName.getText( false ), oldValue.getText( false ) ) ||
									! equal( pName.getDefaultText(), oldValue.getDefaultText() ) )
								{
									broadcast( new PropertyContentEvent( this, PROP_NAME ) );
								}

								if( ! pName.validation().equals( oldValue.validation() ) )
								{
									broadcast( new PropertyValidationEvent( this, PROP_NAME, oldValue.validation(), pName.validation() ) );
								}
							}
							
							if( enablementRefreshResult.changed() )
							{
								broadcast( new PropertyEnablementEvent( this, PROP_NAME, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
							}
						}
					}
				}
				else if( property == PROP_NEW_TASK_NOTIFICATIONS )
				{
					if( pNewTaskNotifications == null )
					{
						if( force )
						{
							// A list gets its backing list binding from the resource at creation,
							// which its own refresh later builds on.
							pNewTaskNotifications = new ModelElementList<NewTaskNode.INewTaskNotification>( this, PROP_NEW_TASK_NOTIFICATIONS );
							final ListBindingImpl binding = resource().binding( PROP_NEW_TASK_NOTIFICATIONS );
							pNewTaskNotifications.init( binding );
							
							refreshPropertyEnablement( PROP_NEW_TASK_NOTIFICATIONS );
							broadcast( new PropertyInitializationEvent( this, PROP_NEW_TASK_NOTIFICATIONS ) );
						}
					}
					else
					{
						// An existing list is refreshed in place, and the enablement event is sent
						// only if the list did not broadcast anything itself.
						final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_NEW_TASK_NOTIFICATIONS );
						final boolean notified = pNewTaskNotifications.refresh();
						
						if( ! notified && enablementRefreshResult.changed() )
						{
							broadcast( new PropertyEnablementEvent( this, PROP_NEW_TASK_NOTIFICATIONS, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
						}
					}
				}
				else if( property == PROP_RESOURCE_ACTIONS )
				{
					if( pResourceActions == null )
					{
						if( force )
						{
							// Same create-then-bind steps as the new-task notification list.
							pResourceActions = new ModelElementList<ResourceAction>( this, PROP_RESOURCE_ACTIONS );
							final ListBindingImpl binding = resource().binding( PROP_RESOURCE_ACTIONS );
							pResourceActions.init( binding );
							
							refreshPropertyEnablement( PROP_RESOURCE_ACTIONS );
							broadcast( new PropertyInitializationEvent( this, PROP_RESOURCE_ACTIONS ) );
						}
					}
					else
					{
						final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_RESOURCE_ACTIONS );
						final boolean notified = pResourceActions.refresh();
						
						if( ! notified && enablementRefreshResult.changed() )
						{
							broadcast( new PropertyEnablementEvent( this, PROP_RESOURCE_ACTIONS, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
						}
					}
				}
				else if( property == PROP_ROLES )
				{
					if( pRoles == null )
					{
						if( force )
						{
							// Same create-then-bind steps, here for the roles list.
							pRoles = new ModelElementList<Role>( this, PROP_ROLES );
							final ListBindingImpl binding = resource().binding( PROP_ROLES );
							pRoles.init( binding );
							
							refreshPropertyEnablement( PROP_ROLES );
							broadcast( new PropertyInitializationEvent( this, PROP_ROLES ) );
						}
					}
					else
					{
						final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ROLES );
						final boolean notified = pRoles.refresh();
						
						if( ! notified && enablementRefreshResult.changed() )
						{
							broadcast( new PropertyEnablementEvent( this, PROP_ROLES, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
						}
					}
				}
				else if( property == PROP_SCRIPTED_ASSIGNMENT )
				{
					if( pScriptedAssignment == null )
					{
						if( force )
						{
							// The scripted assignment handle follows the same steps as the
							// metadata handle.
							pScriptedAssignment = new ModelElementHandle<Scriptable>( this, PROP_SCRIPTED_ASSIGNMENT );
							pScriptedAssignment.init();
							
							refreshPropertyEnablement( PROP_SCRIPTED_ASSIGNMENT );
							broadcast( new PropertyInitializationEvent( this, PROP_SCRIPTED_ASSIGNMENT ) );
						}
					}
					else
					{
						final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_SCRIPTED_ASSIGNMENT );
						final boolean notified = pScriptedAssignment.refresh();
						
						if( ! notified && enablementRefreshResult.changed() )
						{
							broadcast( new PropertyEnablementEvent( this, PROP_SCRIPTED_ASSIGNMENT, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
						}
					}
				}
				else if( property == PROP_TASK_ACTIONS )
				{
					if( pTaskActions == null )
					{
						if( force )
						{
							// Same list setup, here for task actions.
							pTaskActions = new ModelElementList<Action>( this, PROP_TASK_ACTIONS );
							final ListBindingImpl binding = resource().binding( PROP_TASK_ACTIONS );
							pTaskActions.init( binding );
							
							refreshPropertyEnablement( PROP_TASK_ACTIONS );
							broadcast( new PropertyInitializationEvent( this, PROP_TASK_ACTIONS ) );
						}
					}
					else
					{
						final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_TASK_ACTIONS );
						final boolean notified = pTaskActions.refresh();
						
						if( ! notified && enablementRefreshResult.changed() )
						{
							broadcast( new PropertyEnablementEvent( this, PROP_TASK_ACTIONS, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
						}
					}
				}
				else if( property == PROP_TASK_NOTIFICATIONS )
				{
					if( pTaskNotifications == null )
					{
						if( force )
						{
							// Same list setup, here for task notifications.
							pTaskNotifications = new ModelElementList<ActionNotification>( this, PROP_TASK_NOTIFICATIONS );
							final ListBindingImpl binding = resource().binding( PROP_TASK_NOTIFICATIONS );
							pTaskNotifications.init( binding );
							
							refreshPropertyEnablement( PROP_TASK_NOTIFICATIONS );
							broadcast( new PropertyInitializationEvent( this, PROP_TASK_NOTIFICATIONS ) );
						}
					}
					else
					{
						final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_TASK_NOTIFICATIONS );
						final boolean notified = pTaskNotifications.refresh();
						
						if( ! notified && enablementRefreshResult.changed() )
						{
							broadcast( new PropertyEnablementEvent( this, PROP_TASK_NOTIFICATIONS, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
						}
					}
				}
				else if( property == PROP_TASK_TIMERS )
				{
					if( pTaskTimers == null )
					{
						if( force )
						{
							// Same list setup, here for task timers.
							pTaskTimers = new ModelElementList<TaskTimer>( this, PROP_TASK_TIMERS );
							final ListBindingImpl binding = resource().binding( PROP_TASK_TIMERS );
							pTaskTimers.init( binding );
							
							refreshPropertyEnablement( PROP_TASK_TIMERS );
							broadcast( new PropertyInitializationEvent( this, PROP_TASK_TIMERS ) );
						}
					}
					else
					{
						final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_TASK_TIMERS );
						final boolean notified = pTaskTimers.refresh();
						
						if( ! notified && enablementRefreshResult.changed() )
						{
							broadcast( new PropertyEnablementEvent( this, PROP_TASK_TIMERS, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
						}
					}
				}
				else if( property == PROP_TRANSITIONS )
				{
					if( pTransitions == null )
					{
						if( force )
						{
							// Same list setup, here for transitions.
							pTransitions = new ModelElementList<Transition>( this, PROP_TRANSITIONS );
							final ListBindingImpl binding = resource().binding( PROP_TRANSITIONS );
							pTransitions.init( binding );
							
							refreshPropertyEnablement( PROP_TRANSITIONS );
							broadcast( new PropertyInitializationEvent( this, PROP_TRANSITIONS ) );
						}
					}
					else
					{
						final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_TRANSITIONS );
						final boolean notified = pTransitions.refresh();
						
						if( ! notified && enablementRefreshResult.changed() )
						{
							broadcast( new PropertyEnablementEvent( this, PROP_TRANSITIONS, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
						}
					}
				}
				else if( property == PROP_USER )
				{
					if( pUser == null )
					{
						if( force )
						{
							// The user handle follows the same steps as the other handles.
							pUser = new ModelElementHandle<User>( this, PROP_USER );
							pUser.init();
							
							refreshPropertyEnablement( PROP_USER );
							broadcast( new PropertyInitializationEvent( this, PROP_USER ) );
						}
					}
					else
					{
						final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_USER );
						final boolean notified = pUser.refresh();
						
						if( ! notified && enablementRefreshResult.changed() )
						{
							broadcast( new PropertyEnablementEvent( this, PROP_USER, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
						}
					}
				}
			}
		}
		
		/**
		 * Generic read: routes each known property to its getter, so this path also creates the
		 * property on first access. Any other property goes to the superclass.
		 */
		@Override
		public Object read( ModelProperty property )
		{
			property = property.refine( this );
			Object retval = null;
			
			if( property == PROP_CURRENT_ASSIGNMENTS )
			{
				retval = getCurrentAssignments();
			}
			else if( property == PROP_DESCRIPTION )
			{
				retval = getDescription();
			}
			else if( property == PROP_METADATA )
			{
				retval = getMetadata();
			}
			else if( property == PROP_NAME )
			{
				retval = getName();
			}
			else if( property == PROP_NEW_TASK_NOTIFICATIONS )
			{
				retval = getNewTaskNotifications();
			}
			else if( property == PROP_RESOURCE_ACTIONS )
			{
				retval = getResourceActions();
			}
			else if( property == PROP_ROLES )
			{
				retval = getRoles();
			}
			else if( property == PROP_SCRIPTED_ASSIGNMENT )
			{
				retval = getScriptedAssignment();
			}
			else if( property == PROP_TASK_ACTIONS )
			{
				retval = getTaskActions();
			}
			else if( property == PROP_TASK_NOTIFICATIONS )
			{
				retval = getTaskNotifications();
			}
			else if( property == PROP_TASK_TIMERS )
			{
				retval = getTaskTimers();
			}
			else if( property == PROP_TRANSITIONS )
			{
				retval = getTransitions();
			}
			else if( property == PROP_USER )
			{
				retval = getUser();
			}
			else
			{
				retval = super.read( property );
			}
			
			return retval;
		}
		
		/**
		 * Generic write: only description and name are handled here, and the cast to String throws
		 * ClassCastException for any other value type. Every other property goes to the
		 * superclass, including the derived current assignments.
		 */
		@Override
		public void write( final ValueProperty property, final Object value )
		{
			// The property is refined before comparing, for the same identity reason as in
			// refreshProperty.
			final ValueProperty p = (ValueProperty) property.refine( this );
			
			if( p == PROP_DESCRIPTION )
			{
				setDescription( (String) value );
			}
			else if( p == PROP_NAME )
			{
				setName( (String) value );
			}
			else
			{
				super.write( p, value );
			}
		}
}
