/*
 * Implements a Sapphire model element for a workflow definition with three value properties (name,
 * description, version) and five child element lists (conditions, forks, joins, states, tasks).
 * Each property field starts null and is filled on first access: a getter calls the inherited
 * refresh with force set to true, and because the fields are private and only assigned in
 * refreshProperty, that call has to reach refreshProperty. refreshProperty reads the resource
 * binding, builds or refreshes the value or list, and broadcasts initialization, content,
 * validation or enablement events. Setters normalize their input and write to the binding only
 * when the text differs. read and write route generic property access to these typed methods.
 */
package com.liferay.studio.eclipse.kaleo.core.model.internal;

import com.liferay.studio.eclipse.kaleo.core.model.Condition;
import com.liferay.studio.eclipse.kaleo.core.model.Fork;
import com.liferay.studio.eclipse.kaleo.core.model.Join;
import com.liferay.studio.eclipse.kaleo.core.model.State;
import com.liferay.studio.eclipse.kaleo.core.model.Task;
import com.liferay.studio.eclipse.kaleo.core.model.WorkflowDefinition;

import java.util.Iterator;
import java.util.List;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ListBindingImpl;
import org.eclipse.sapphire.modeling.ModelElement;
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
import org.eclipse.sapphire.services.ValueSerializationMasterService;

/**
 * Raw Iterator, ModelElementList and ListBindingImpl are used below, so unchecked and raw-type
 * warnings are suppressed for the whole class.
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public final class WorkflowDefinitionImpl extends ModelElement implements
		WorkflowDefinition
{
	// The property caches: null means not yet loaded. They are assigned only in refreshProperty,
	// and every access happens while holding the root() lock.
	private ModelElementList<Condition> pConditions;
	private Value<String> pDescription;
	private ModelElementList<Fork> pForks;
	private ModelElementList<Join> pJoins;
	private Value<String> pName;
	private ModelElementList<State> pStates;
	private ModelElementList<Task> pTasks;
	private Value<Integer> pVersion;

	// Used for an element nested under a parent particle and property. The parent and property are
	// passed straight to ModelElement with this type's TYPE.
	public WorkflowDefinitionImpl(IModelParticle parent,
			ModelProperty parentProperty, Resource resource)
	{
		super(TYPE, parent, parentProperty, resource);
	}

	// Builds a root element with no parent or parent property, bound only to the given resource.
	public WorkflowDefinitionImpl(Resource resource)
	{
		super(TYPE, null, null, resource);
	}

	// Locking on root() serializes this getter with the setters and refreshProperty across the
	// whole model. A forced refresh on first call builds the list, so the result is non-null
	// whenever the force branch ran.
	public ModelElementList<Condition> getConditions()
	{
		synchronized (root())
		{
			if (this.pConditions == null)
			{
				refresh(PROP_CONDITIONS, true);
			}

			return this.pConditions;
		}
	}

	// Only lists that were created are walked; lists never read stay null and have no children to
	// dispose. Value properties hold no child elements, so they are not touched here.
	protected void disposeProperties()
	{
		if (this.pConditions != null)
		{
			for (Iterator iterator = this.pConditions.iterator(); iterator
					.hasNext();)
			{
				IModelElement element = (IModelElement) iterator.next();

				element.dispose();
			}
		}

		if (this.pForks != null)
		{
			for (Iterator iterator = this.pForks.iterator(); iterator
					.hasNext();)
			{
				IModelElement element = (IModelElement) iterator.next();

				element.dispose();
			}
		}

		if (this.pJoins != null)
		{
			for (Iterator iterator = this.pJoins.iterator(); iterator
					.hasNext();)
			{
				IModelElement element = (IModelElement) iterator.next();

				element.dispose();
			}
		}

		if (this.pStates != null)
		{
			for (Iterator iterator = this.pStates.iterator(); iterator
					.hasNext();)
			{
				IModelElement element = (IModelElement) iterator.next();

				element.dispose();
			}
		}

		if (this.pTasks != null)
		{
			for (Iterator iterator = this.pTasks.iterator(); iterator
					.hasNext();)
			{
				IModelElement element = (IModelElement) iterator.next();

				element.dispose();
			}
		}
	}

	// First call forces a read of the description from the binding; later calls return the cached
	// Value until refreshProperty replaces it.
	public Value<String> getDescription()
	{
		synchronized (root())
		{
			if (this.pDescription == null)
			{
				refresh(PROP_DESCRIPTION, true);
			}

			return this.pDescription;
		}
	}

	// Empty input is turned into null so clearing and setting an empty string store the same
	// thing. Keywords are decoded and the value normalized before the comparison.
	public void setDescription(String value)
	{
		synchronized (root())
		{
			if ((value != null) && (value.equals("")))
			{
				value = null;
			}

			value = PROP_DESCRIPTION.decodeKeywords(value);

			value = service(
					PROP_DESCRIPTION, ValueNormalizationService.class)
					.normalize(value);

			// The forced refresh guarantees pDescription is non-null before getText is called and
			// reflects the binding's current content.
			refresh(PROP_DESCRIPTION, true);

			// The write happens only when the text changed. For example, calling it with the text
			// already stored writes nothing and fires no events; otherwise the write is followed
			// by an unforced refresh that rebuilds the Value and broadcasts the change.
			if (!equal(this.pDescription.getText(false), value))
			{
				resource().binding(
						PROP_DESCRIPTION).write(value);

				refresh(PROP_DESCRIPTION, false);
			}
		}
	}

	// Lazily loads the fork list on first call, like getConditions.
	public ModelElementList<Fork> getForks()
	{
		synchronized (root())
		{
			if (this.pForks == null)
			{
				refresh(PROP_FORKS, true);
			}

			return this.pForks;
		}
	}

	// Lazily loads the join list on first call, like getConditions.
	public ModelElementList<Join> getJoins()
	{
		synchronized (root())
		{
			if (this.pJoins == null)
			{
				refresh(PROP_JOINS, true);
			}

			return this.pJoins;
		}
	}

	// First call forces the name to be read from the binding; later calls return the cached Value.
	public Value<String> getName()
	{
		synchronized (root())
		{
			if (this.pName == null)
			{
				refresh(PROP_NAME, true);
			}

			return this.pName;
		}
	}

	// Same sequence as setDescription: blank becomes null, then keyword decoding, normalization, a
	// forced refresh, and a write only when the text differs.
	public void setName(String value)
	{
		synchronized (root())
		{
			if ((value != null) && (value.equals("")))
			{
				value = null;
			}

			value = PROP_NAME.decodeKeywords(value);

			value = service(
					PROP_NAME, ValueNormalizationService.class)
					.normalize(value);

			refresh(PROP_NAME, true);

			if (!equal(this.pName.getText(false), value))
			{
				resource().binding(
						PROP_NAME).write(value);

				refresh(PROP_NAME, false);
			}
		}
	}

	// Lazily loads the state list on first call, like getConditions.
	public ModelElementList<State> getStates()
	{
		synchronized (root())
		{
			if (this.pStates == null)
			{
				refresh(PROP_STATES, true);
			}

			return this.pStates;
		}
	}

	// Lazily loads the task list on first call, like getConditions.
	public ModelElementList<Task> getTasks()
	{
		synchronized (root())
		{
			if (this.pTasks == null)
			{
				refresh(PROP_TASKS, true);
			}

			return this.pTasks;
		}
	}

	// The version is held as Value<Integer>, but it is read and compared through its text.
	public Value<Integer> getVersion()
	{
		synchronized (root())
		{
			if (this.pVersion == null)
			{
				refresh(PROP_VERSION, true);
			}

			return this.pVersion;
		}
	}

	// Takes the version as text, following the same steps as setName; the string is written to the
	// binding as is after normalization.
	public void setVersion(String value)
	{
		synchronized (root())
		{
			if ((value != null) && (value.equals("")))
			{
				value = null;
			}

			value = PROP_VERSION.decodeKeywords(value);

			value = service(
					PROP_VERSION, ValueNormalizationService.class)
					.normalize(value);

			refresh(PROP_VERSION, true);

			if (!equal(this.pVersion.getText(false), value))
			{
				resource().binding(
						PROP_VERSION).write(value);

				refresh(PROP_VERSION, false);
			}
		}
	}

	// The Integer is turned into text by the property's serialization service and passed to the
	// String overload. For example, null skips encoding and passes null, which clears the version.
	public void setVersion(Integer value)
	{
		setVersion(value != null ? service(
				PROP_VERSION, ValueSerializationMasterService.class).encode(
				value) : null);
	}

	// The computation is delegated to WorkflowDefinitionMethods while holding the root lock, so it
	// sees a consistent model.
	public List getDiagramNodes()
	{
		synchronized (root())
		{
			return WorkflowDefinitionMethods.getDiagramNodes(this);
		}
	}

	// Property comparisons below use ==, so the incoming property is first refined against this
	// element to match the PROP_ constants. A false force only updates properties already loaded.
	protected void refreshProperty(ModelProperty property, boolean force)
	{
		synchronized (root())
		{
			property = property.refine(this);

			// List branch: an unloaded list is created only when forced. An existing list is
			// refreshed in place, and the list field keeps the same object.
			if (property == PROP_CONDITIONS)
			{
				if (this.pConditions == null)
				{
					if (force)
					{
						this.pConditions = new ModelElementList(this,
								PROP_CONDITIONS);

						ListBindingImpl binding = resource()
								.binding(
										PROP_CONDITIONS);
						this.pConditions.init(binding);

						refreshPropertyEnablement(PROP_CONDITIONS);

						broadcast(new PropertyInitializationEvent(this,
								PROP_CONDITIONS));
					}
				}
				else
				{
					// Enablement is recomputed before the list refresh. A separate enablement
					// event is sent only if the list's refresh reported no notification and
					// enablement changed.
					EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_CONDITIONS);

					boolean notified = this.pConditions.refresh();

					if ((!(notified)) && (enablementRefreshResult.changed()))
					{
						broadcast(new PropertyEnablementEvent(this,
								PROP_CONDITIONS, enablementRefreshResult
										.before(), enablementRefreshResult
										.after()));
					}
				}
			}
			else if (property == PROP_DESCRIPTION)
			{
				// Value branch: an unloaded description is skipped unless forced. Otherwise the
				// raw binding text is keyword-encoded and normalized into a fresh Value.
				if ((this.pDescription != null) || (force))
				{
					Value oldValue = this.pDescription;

					String val = resource().binding(
							PROP_DESCRIPTION).read();

					this.pDescription = new Value<String>(this,
							PROP_DESCRIPTION,
									service(
											PROP_DESCRIPTION,
											ValueNormalizationService.class)
											.normalize(
											PROP_DESCRIPTION
													.encodeKeywords(val)));

					this.pDescription.init();

					EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_DESCRIPTION);

					// No previous Value means this is the first load, so only an initialization
					// event is sent.
					if (oldValue == null)
					{
						broadcast(new PropertyInitializationEvent(this,
								PROP_DESCRIPTION));
					}
					else
					{
						// An equal new Value is discarded in favour of the old instance, so
						// callers holding the old Value still see the current one and no content
						// or validation event fires.
						if (this.pDescription.equals(oldValue))
						{
							this.pDescription = oldValue;
						}
						else
						{
							// A content event needs a change in the text or the default text. A
							// validation event is independent and compares the old and new
							// validation results.
							if ((!(equal(this.pDescription.getText(false),
									oldValue.getText(false)))) ||
									(!(equal(this.pDescription.getDefaultText(),
											oldValue.getDefaultText()))))
							{
								broadcast(new PropertyContentEvent(this,
										PROP_DESCRIPTION));
							}

							if (!(this.pDescription.validation().equals(oldValue
									.validation())))
							{
								broadcast(new PropertyValidationEvent(this,
										PROP_DESCRIPTION, oldValue
												.validation(), this.pDescription
												.validation()));
							}
						}

						// Enablement is reported whether or not the value itself changed.
						if (enablementRefreshResult.changed())
						{
							broadcast(new PropertyEnablementEvent(this,
									PROP_DESCRIPTION, enablementRefreshResult
											.before(), enablementRefreshResult
											.after()));
						}
					}
				}
			}
			else if (property == PROP_FORKS)
			{
				// Same lazy create-or-refresh logic for forks as for conditions.
				if (this.pForks == null)
				{
					if (force)
					{
						this.pForks = new ModelElementList(this,
								PROP_FORKS);

						ListBindingImpl binding = resource()
								.binding(
										PROP_FORKS);
						this.pForks.init(binding);

						refreshPropertyEnablement(PROP_FORKS);

						broadcast(new PropertyInitializationEvent(this,
								PROP_FORKS));
					}
				}
				else
				{
					EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_FORKS);

					boolean notified = this.pForks.refresh();

					if ((!(notified)) && (enablementRefreshResult.changed()))
					{
						broadcast(new PropertyEnablementEvent(this,
								PROP_FORKS, enablementRefreshResult
										.before(), enablementRefreshResult
										.after()));
					}
				}
			}
			else if (property == PROP_JOINS)
			{
				// Same lazy create-or-refresh logic for joins as for conditions.
				if (this.pJoins == null)
				{
					if (force)
					{
						this.pJoins = new ModelElementList(this,
								PROP_JOINS);

						ListBindingImpl binding = resource()
								.binding(
										PROP_JOINS);
						this.pJoins.init(binding);

						refreshPropertyEnablement(PROP_JOINS);

						broadcast(new PropertyInitializationEvent(this,
								PROP_JOINS));
					}
				}
				else
				{
					EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_JOINS);

					boolean notified = this.pJoins.refresh();

					if ((!(notified)) && (enablementRefreshResult.changed()))
					{
						broadcast(new PropertyEnablementEvent(this,
								PROP_JOINS, enablementRefreshResult
										.before(), enablementRefreshResult
										.after()));
					}
				}
			}
			else if (property == PROP_NAME)
			{
				// Same read, normalize and compare sequence as description, applied to the name.
				if ((this.pName != null) || (force))
				{
					Value oldValue = this.pName;

					String val = resource().binding(
							PROP_NAME).read();

					this.pName = new Value<String>(this, PROP_NAME,
							service(
									PROP_NAME,
									ValueNormalizationService.class).normalize(
									PROP_NAME
											.encodeKeywords(val)));

					this.pName.init();

					EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_NAME);

					if (oldValue == null)
					{
						broadcast(new PropertyInitializationEvent(this,
								PROP_NAME));
					}
					else
					{
						if (this.pName.equals(oldValue))
						{
							this.pName = oldValue;
						}
						else
						{
							if ((!(equal(this.pName.getText(false),
									oldValue.getText(false)))) ||
									(!(equal(this.pName.getDefaultText(),
											oldValue.getDefaultText()))))
							{
								broadcast(new PropertyContentEvent(this,
										PROP_NAME));
							}

							if (!(this.pName.validation().equals(oldValue
									.validation())))
							{
								broadcast(new PropertyValidationEvent(this,
										PROP_NAME, oldValue.validation(),
										this.pName.validation()));
							}
						}

						if (enablementRefreshResult.changed())
						{
							broadcast(new PropertyEnablementEvent(this,
									PROP_NAME, enablementRefreshResult
											.before(), enablementRefreshResult
											.after()));
						}
					}
				}
			}
			else if (property == PROP_STATES)
			{
				// Same lazy create-or-refresh logic for states as for conditions.
				if (this.pStates == null)
				{
					if (force)
					{
						this.pStates = new ModelElementList(this,
								PROP_STATES);

						ListBindingImpl binding = resource()
								.binding(
										PROP_STATES);
						this.pStates.init(binding);

						refreshPropertyEnablement(PROP_STATES);

						broadcast(new PropertyInitializationEvent(this,
								PROP_STATES));
					}
				}
				else
				{
					EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_STATES);

					boolean notified = this.pStates.refresh();

					if ((!(notified)) && (enablementRefreshResult.changed()))
					{
						broadcast(new PropertyEnablementEvent(this,
								PROP_STATES, enablementRefreshResult
										.before(), enablementRefreshResult
										.after()));
					}
				}
			}
			else if (property == PROP_TASKS)
			{
				// Same lazy create-or-refresh logic for tasks as for conditions.
				if (this.pTasks == null)
				{
					if (force)
					{
						this.pTasks = new ModelElementList(this,
								PROP_TASKS);

						ListBindingImpl binding = resource()
								.binding(
										PROP_TASKS);
						this.pTasks.init(binding);

						refreshPropertyEnablement(PROP_TASKS);

						broadcast(new PropertyInitializationEvent(this,
								PROP_TASKS));
					}
				}
				else
				{
					EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_TASKS);

					boolean notified = this.pTasks.refresh();

					if ((!(notified)) && (enablementRefreshResult.changed()))
					{
						broadcast(new PropertyEnablementEvent(this,
								PROP_TASKS, enablementRefreshResult
										.before(), enablementRefreshResult
										.after()));
					}
				}
			}
			else
			{
				// Unrecognized properties fall through to here and return without doing anything.
				// Version is skipped too when it has never been loaded and the call is not forced.
				if ((property != PROP_VERSION) || ((this.pVersion == null) &&
						(!(force))))
					return;

				Value oldValue = this.pVersion;

				String val = resource().binding(
						PROP_VERSION).read();

				// The text goes through the same encode and normalize steps as the string
				// properties, though it is wrapped as Value<Integer>.
				this.pVersion = new Value<Integer>(this, PROP_VERSION,
						service(
								PROP_VERSION,
								ValueNormalizationService.class).normalize(
								PROP_VERSION
										.encodeKeywords(val)));

				this.pVersion.init();

				EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_VERSION);

				if (oldValue == null)
				{
					broadcast(new PropertyInitializationEvent(this,
							PROP_VERSION));
				}
				else
				{
					// As with the other values, the old instance is kept when equal, and content,
					// validation and enablement events are checked separately.
					if (this.pVersion.equals(oldValue))
					{
						this.pVersion = oldValue;
					}
					else
					{
						if ((!(equal(this.pVersion.getText(false),
								oldValue.getText(false)))) ||
								(!(equal(this.pVersion.getDefaultText(),
										oldValue.getDefaultText()))))
						{
							broadcast(new PropertyContentEvent(this,
									PROP_VERSION));
						}

						if (!(this.pVersion.validation().equals(oldValue
								.validation())))
						{
							broadcast(new PropertyValidationEvent(this,
									PROP_VERSION, oldValue.validation(),
									this.pVersion.validation()));
						}
					}

					if (enablementRefreshResult.changed())
					{
						broadcast(new PropertyEnablementEvent(this,
								PROP_VERSION, enablementRefreshResult
										.before(), enablementRefreshResult
										.after()));
					}
				}
			}
		}
	}

	// Returns the typed getter's result for each known property, so a generic read also loads the
	// property on first use. Any other property goes to the superclass.
	public Object read(ModelProperty property)
	{
		property = property.refine(this);

		if (property == PROP_CONDITIONS)
		{
			return getConditions();
		}

		if (property == PROP_DESCRIPTION)
		{
			return getDescription();
		}

		if (property == PROP_FORKS)
		{
			return getForks();
		}

		if (property == PROP_JOINS)
		{
			return getJoins();
		}

		if (property == PROP_NAME)
		{
			return getName();
		}

		if (property == PROP_STATES)
		{
			return getStates();
		}

		if (property == PROP_TASKS)
		{
			return getTasks();
		}

		if (property == PROP_VERSION)
		{
			return getVersion();
		}

		return super.read(property);
	}

	// Generic writes to the three value properties go through the typed setters, so they get the
	// same blank-to-null handling, normalization and change check.
	public void write(ValueProperty property, Object value)
	{
		property = (ValueProperty) property.refine(this);

		if (property == PROP_DESCRIPTION)
		{
			setDescription((String) value);
		}
		else if (property == PROP_NAME)
		{
			setName((String) value);
		}
		else if (property == PROP_VERSION)
		{
			// A String goes to the text overload. Any other value is cast to Integer, so null
			// reaches setVersion(Integer) and clears the version, and a value of another type
			// causes a ClassCastException.
			if (!(value instanceof String))
			{
				setVersion((Integer) value);
			}
			else
			{
				setVersion((String) value);
			}
		}
		else
		{
			// Properties not handled here, including the list properties, are passed to
			// ModelElement.
			super.write(property, value);
		}
	}
}
