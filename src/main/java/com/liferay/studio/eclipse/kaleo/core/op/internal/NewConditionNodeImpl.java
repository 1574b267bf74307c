/*
 * Implements a workflow condition node as a model element with four child lists (actions,
 * notifications, timers, transitions), one metadata element handle and four text-backed values
 * (description, name, script, script language). Each property object is created lazily. A getter
 * forces a refresh on first use, and refreshProperty builds the field from the resource binding
 * and broadcasts the matching events. Setters clean up the incoming text, refresh, and write to
 * the binding only when the text differs, then refresh again so change events fire. The generic
 * read and write methods route to these typed accessors, and every accessor and refresh runs while
 * holding the lock on root().
 */
package com.liferay.studio.eclipse.kaleo.core.op.internal;

import com.liferay.studio.eclipse.kaleo.core.model.Action;
import com.liferay.studio.eclipse.kaleo.core.model.ActionNotification;
import com.liferay.studio.eclipse.kaleo.core.model.ScriptLanguageType;
import com.liferay.studio.eclipse.kaleo.core.model.Timer;
import com.liferay.studio.eclipse.kaleo.core.model.Transition;
import com.liferay.studio.eclipse.kaleo.core.model.WorkflowNodeMetadata;
import com.liferay.studio.eclipse.kaleo.core.op.NewConditionNode;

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
import org.eclipse.sapphire.services.ValueSerializationMasterService;

/**
 * Getters, setters and refreshProperty all lock on root(), so lazy creation, comparison and
 * writing of the cached property objects are serialized across the whole model tree that shares
 * that root.
 */
public final class NewConditionNodeImpl extends ModelElement implements
		NewConditionNode {

	/**
	 * Cached property objects; each stays null until its getter or a forced refresh builds it, and
	 * disposeProperties and the non-forced refresh path both treat null as never loaded.
	 */
	private ModelElementList<Action> pActions;
	private Value<String> pDescription;
	private ModelElementHandle<WorkflowNodeMetadata> pMetadata;
	private Value<String> pName;
	private ModelElementList<ActionNotification> pNotifications;
	private Value<String> pScript;
	/**
	 * Declared with the enum type, yet refreshProperty reads it from the binding as text just like
	 * the string values, and the enum overload of setScriptLanguage encodes back to text before
	 * writing.
	 */
	private Value<ScriptLanguageType> pScriptLanguage;
	private ModelElementList<Timer> pTimers;
	private ModelElementList<Transition> pTransitions;

	/**
	 * Creates an element attached to parent under parentProperty; no property is read from the
	 * resource until it is first accessed.
	 */
	public NewConditionNodeImpl(final IModelParticle parent,
			final ModelProperty parentProperty, final Resource resource) {
		super(TYPE, parent, parentProperty, resource);
	}

	/**
	 * Creates an element with no parent and no parent property, backed only by the given resource.
	 */
	public NewConditionNodeImpl(final Resource resource) {
		super(TYPE, null, null, resource);
	}

	/**
	 * Every getter follows this pattern: the first call forces a refresh that creates and
	 * initializes the field, and later calls return the same cached instance without touching the
	 * binding.
	 */
	public ModelElementList<Action> getActions() {
		synchronized (root()) {
			if (this.pActions == null) {
				refresh(PROP_ACTIONS, true);
			}
			return this.pActions;
		}
	}

	/**
	 * Disposes the child model elements held by the four lists and by the metadata handle; the
	 * value properties hold no child elements. Properties never loaded are null and are skipped
	 * rather than created just to be disposed.
	 */
	protected void disposeProperties() {
		if (this.pActions != null) {
			for (final Iterator iterator = this.pActions.iterator(); iterator
					.hasNext();) {
				final IModelElement element = (IModelElement) iterator.next();
				element.dispose();
			}
		}
		if (this.pMetadata != null) {
			// Called with false and null-checked, so a missing metadata element is skipped.
			final IModelElement element = this.pMetadata.element(false);
			if (element != null) {
				element.dispose();
			}
		}
		if (this.pNotifications != null) {
			for (final Iterator iterator = this.pNotifications.iterator(); iterator
					.hasNext();) {
				final IModelElement element = (IModelElement) iterator.next();
				element.dispose();
			}
		}
		if (this.pTimers != null) {
			for (final Iterator iterator = this.pTimers.iterator(); iterator
					.hasNext();) {
				final IModelElement element = (IModelElement) iterator.next();
				element.dispose();
			}
		}
		if (this.pTransitions != null) {
			for (final Iterator iterator = this.pTransitions.iterator(); iterator
					.hasNext();) {
				final IModelElement element = (IModelElement) iterator.next();
				element.dispose();
			}
		}
	}

	public Value<String> getDescription() {
		synchronized (root()) {
			if (this.pDescription == null) {
				refresh(PROP_DESCRIPTION, true);
			}
			return this.pDescription;
		}
	}

	/**
	 * Turns the incoming text into the form the binding stores, and writes only on a real change
	 * so that redundant sets fire no events.
	 */
	public void setDescription(final String value) {
		synchronized (root()) {
			String val = null;
			// Empty text and null are handled alike. For example, setDescription("") on a
			// description that has no stored text compares null with null and writes nothing.
			if ((value != null) && value.equals("")) {
				val = null;
			} else {
				val = value;
			}
			// Keyword decoding and then normalization happen before the comparison, so val is
			// exactly what would be passed to the binding.
			val = PROP_DESCRIPTION.decodeKeywords(val);
			val = service(PROP_DESCRIPTION,
					ValueNormalizationService.class).normalize(val);
			// The forced refresh guarantees pDescription is non-null before getText is called on
			// it, and it also picks up any change made to the resource since the last read.
			refresh(PROP_DESCRIPTION, true);
			// Stored text "Review" and value "Review" skip both the write and the second refresh.
			// Value "Approve" is written, and the non-forced refresh then rebuilds the Value and
			// broadcasts a content event.
			if (!equal(this.pDescription.getText(false), val)) {
				resource().binding(PROP_DESCRIPTION).write(val);
				refresh(PROP_DESCRIPTION, false);
			}
		}
	}

	public ModelElementHandle<WorkflowNodeMetadata> getMetadata() {
		synchronized (root()) {
			if (this.pMetadata == null) {
				refresh(PROP_METADATA, true);
			}
			return this.pMetadata;
		}
	}

	public Value<String> getName() {
		synchronized (root()) {
			if (this.pName == null) {
				refresh(PROP_NAME, true);
			}
			return this.pName;
		}
	}

	/**
	 * Follows the same decode, normalize, compare and write sequence as setDescription, on the
	 * name binding.
	 */
	public void setName(final String value) {
		synchronized (root()) {
			String val = null;
			if ((value != null) && value.equals("")) {
				val = null;
			} else {
				val = value;
			}
			val = PROP_NAME.decodeKeywords(val);
			val = service(PROP_NAME,
					ValueNormalizationService.class).normalize(val);
			refresh(PROP_NAME, true);
			if (!equal(this.pName.getText(false), val)) {
				resource().binding(PROP_NAME).write(val);
				refresh(PROP_NAME, false);
			}
		}
	}

	public ModelElementList<ActionNotification> getNotifications() {
		synchronized (root()) {
			if (this.pNotifications == null) {
				refresh(PROP_NOTIFICATIONS, true);
			}
			return this.pNotifications;
		}
	}

	public Value<String> getScript() {
		synchronized (root()) {
			if (this.pScript == null) {
				refresh(PROP_SCRIPT, true);
			}
			return this.pScript;
		}
	}

	/**
	 * Follows the same sequence as setDescription, on the script binding.
	 */
	public void setScript(final String value) {
		synchronized (root()) {
			String val = null;
			if ((value != null) && value.equals("")) {
				val = null;
			} else {
				val = value;
			}
			val = PROP_SCRIPT.decodeKeywords(val);
			val = service(PROP_SCRIPT,
					ValueNormalizationService.class).normalize(val);
			refresh(PROP_SCRIPT, true);
			if (!equal(this.pScript.getText(false), val)) {
				resource().binding(PROP_SCRIPT).write(val);
				refresh(PROP_SCRIPT, false);
			}
		}
	}

	public Value<ScriptLanguageType> getScriptLanguage() {
		synchronized (root()) {
			if (this.pScriptLanguage == null) {
				refresh(PROP_SCRIPT_LANGUAGE, true);
			}
			return this.pScriptLanguage;
		}
	}

	/**
	 * Takes the text form of the script language; the enum overload below and write both end up
	 * here.
	 */
	public void setScriptLanguage(final String value) {
		synchronized (root()) {
			String val = null;
			if ((value != null) && value.equals("")) {
				val = null;
			} else {
				val = value;
			}
			val = PROP_SCRIPT_LANGUAGE.decodeKeywords(val);
			val = service(PROP_SCRIPT_LANGUAGE,
					ValueNormalizationService.class).normalize(val);
			refresh(PROP_SCRIPT_LANGUAGE, true);
			if (!equal(this.pScriptLanguage.getText(false), val)) {
				resource().binding(PROP_SCRIPT_LANGUAGE).write(val);
				refresh(PROP_SCRIPT_LANGUAGE, false);
			}
		}
	}

	/**
	 * Encodes the enum to text through the property's serialization service and delegates to the
	 * String overload. A null value skips encoding, so null is passed on and treated as no value.
	 */
	public void setScriptLanguage(final ScriptLanguageType value) {
		setScriptLanguage(value != null ? service(
				PROP_SCRIPT_LANGUAGE, ValueSerializationMasterService.class)
				.encode(value) : null);
	}

	public ModelElementList<Timer> getTimers() {
		synchronized (root()) {
			if (this.pTimers == null) {
				refresh(PROP_TIMERS, true);
			}
			return this.pTimers;
		}
	}

	public ModelElementList<Transition> getTransitions() {
		synchronized (root()) {
			if (this.pTransitions == null) {
				refresh(PROP_TRANSITIONS, true);
			}
			return this.pTransitions;
		}
	}

	/**
	 * Runs when a property is refreshed, where force decides whether a never-loaded property is
	 * created. Lists and the metadata handle are created once and later refresh their own content
	 * in place. Values are rebuilt from the binding on every refresh and compared with the
	 * previous Value to choose which events to broadcast.
	 */
	@SuppressWarnings("unchecked")
	protected void refreshProperty(ModelProperty property, final boolean force) {
		synchronized (root()) {
			// refine may return a more specific property for this element, so the identity
			// comparisons below must use the refined instance.
			property = property.refine(this);
			if (property == PROP_ACTIONS) {
				if (this.pActions == null) {
					// Without force, a list that nothing has read stays null, so a general refresh
					// does not load unused lists.
					if (force) {
						this.pActions = new ModelElementList(this, PROP_ACTIONS);
						final ListBindingImpl binding = resource().binding(
								PROP_ACTIONS);
						this.pActions.init(binding);
						refreshPropertyEnablement(PROP_ACTIONS);
						broadcast(new PropertyInitializationEvent(this,
								PROP_ACTIONS));
					}
				} else {
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_ACTIONS);
					// The list's refresh reports whether it broadcast a change itself. An
					// enablement event is sent only when it did not, so this path broadcasts at
					// most one event.
					final boolean notified = this.pActions.refresh();
					if (!notified && enablementRefreshResult.changed()) {
						broadcast(new PropertyEnablementEvent(this,
								PROP_ACTIONS,
								enablementRefreshResult.before(),
								enablementRefreshResult.after()));
					}
				}
			} else {
				if (property == PROP_DESCRIPTION) {
					// A value refreshes when it is already loaded or when forced. Each rebuild
					// reads the binding, then encodes keywords, then normalizes, which mirrors the
					// decode-then-normalize order in setDescription.
					if ((this.pDescription != null) || force) {
						final Value<String> oldValue = this.pDescription;
						final String val = resource()
								.binding(PROP_DESCRIPTION).read();
						this.pDescription = new Value(
								this,
								PROP_DESCRIPTION,
								service(
										PROP_DESCRIPTION,
										ValueNormalizationService.class)
										.normalize(PROP_DESCRIPTION
												.encodeKeywords(val)));
						this.pDescription.init();
						final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_DESCRIPTION);
						// A first load announces initialization only; no content, validation or
						// enablement event is sent.
						if (oldValue == null) {
							broadcast(new PropertyInitializationEvent(this,
									PROP_DESCRIPTION));
						} else {
							// An equal rebuilt Value is discarded and the old instance kept, so
							// holders of the earlier object still see the current one and no
							// content or validation event fires.
							if (this.pDescription.equals(oldValue)) {
								this.pDescription = oldValue;
							} else {
								// A content event fires when either the stored text or the default
								// text changed. For example, unchanged text "Review" with a new
								// default still notifies.
								if (!equal(
										this.pDescription.getText(false),
										oldValue.getText(false))
										|| !equal(
												this.pDescription
														.getDefaultText(),
												oldValue.getDefaultText())) {
									broadcast(new PropertyContentEvent(this,
											PROP_DESCRIPTION));
								}
								// Validity is checked separately, so a change in validation alone
								// produces an event carrying both the old and the new result.
								if (!this.pDescription.validation().equals(
										oldValue.validation())) {
									broadcast(new PropertyValidationEvent(this,
											PROP_DESCRIPTION, oldValue
													.validation(),
											this.pDescription.validation()));
								}
							}
							// An enablement change is reported even when the value itself is
							// unchanged, though never on the first load.
							if (enablementRefreshResult.changed()) {
								broadcast(new PropertyEnablementEvent(this,
										PROP_DESCRIPTION,
										enablementRefreshResult.before(),
										enablementRefreshResult.after()));
							}
						}
					}
				} else {
					if (property == PROP_METADATA) {
						if (this.pMetadata == null) {
							if (force) {
								this.pMetadata = new ModelElementHandle(this,
										PROP_METADATA);
								this.pMetadata.init();
								refreshPropertyEnablement(PROP_METADATA);
								broadcast(new PropertyInitializationEvent(this,
										PROP_METADATA));
							}
						} else {
							final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_METADATA);
							// Mirrors the list branch above: an enablement event is sent only when
							// the handle's own refresh broadcast nothing.
							final boolean notified = this.pMetadata.refresh();
							if (!notified && enablementRefreshResult.changed()) {
								broadcast(new PropertyEnablementEvent(this,
										PROP_METADATA,
										enablementRefreshResult.before(),
										enablementRefreshResult.after()));
							}
						}
					} else {
						// Uses the same rebuild-and-compare logic as the description branch, on
						// the name binding.
						if (property == PROP_NAME) {
							if ((this.pName != null) || force) {
								final Value<String> oldValue = this.pName;
								final String val = resource()
										.binding(PROP_NAME).read();
								this.pName = new Value(
										this,
										PROP_NAME,
										service(
												PROP_NAME,
												ValueNormalizationService.class)
												.normalize(PROP_NAME
														.encodeKeywords(val)));
								this.pName.init();
								final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_NAME);
								if (oldValue == null) {
									broadcast(new PropertyInitializationEvent(
											this, PROP_NAME));
								} else {
									if (this.pName.equals(oldValue)) {
										this.pName = oldValue;
									} else {
										if (!equal(
												this.pName.getText(false),
												oldValue.getText(false))
												|| !equal(this.pName
														.getDefaultText(),
														oldValue.getDefaultText())) {
											broadcast(new PropertyContentEvent(
													this, PROP_NAME));
										}
										if (!this.pName.validation().equals(
												oldValue.validation())) {
											broadcast(new PropertyValidationEvent(
													this, PROP_NAME, oldValue
															.validation(),
													this.pName.validation()));
										}
									}
									if (enablementRefreshResult.changed()) {
										broadcast(new PropertyEnablementEvent(
												this, PROP_NAME,
												enablementRefreshResult
														.before(),
												enablementRefreshResult
														.after()));
									}
								}
							}
						} else {
							// Uses the same lazy-create or refresh-in-place logic as the actions
							// list.
							if (property == PROP_NOTIFICATIONS) {
								if (this.pNotifications == null) {
									if (force) {
										this.pNotifications = new ModelElementList(
												this, PROP_NOTIFICATIONS);
										final ListBindingImpl binding = resource()
												.binding(PROP_NOTIFICATIONS);
										this.pNotifications.init(binding);
										refreshPropertyEnablement(PROP_NOTIFICATIONS);
										broadcast(new PropertyInitializationEvent(
												this, PROP_NOTIFICATIONS));
									}
								} else {
									final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_NOTIFICATIONS);
									final boolean notified = this.pNotifications
											.refresh();
									if (!notified
											&& enablementRefreshResult
													.changed()) {
										broadcast(new PropertyEnablementEvent(
												this, PROP_NOTIFICATIONS,
												enablementRefreshResult
														.before(),
												enablementRefreshResult
														.after()));
									}
								}
							} else {
								// Uses the same rebuild-and-compare logic as the description
								// branch, on the script binding.
								if (property == PROP_SCRIPT) {
									if ((this.pScript != null) || force) {
										final Value<String> oldValue = this.pScript;
										final String val = resource()
												.binding(PROP_SCRIPT).read();
										this.pScript = new Value(
												this,
												PROP_SCRIPT,
												service(
														PROP_SCRIPT,
														ValueNormalizationService.class)
														.normalize(PROP_SCRIPT
																.encodeKeywords(val)));
										this.pScript.init();
										final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_SCRIPT);
										if (oldValue == null) {
											broadcast(new PropertyInitializationEvent(
													this, PROP_SCRIPT));
										} else {
											if (this.pScript.equals(oldValue)) {
												this.pScript = oldValue;
											} else {
												if (!equal(
														this.pScript
																.getText(false),
														oldValue.getText(false))
														|| !equal(
																this.pScript
																		.getDefaultText(),
																oldValue.getDefaultText())) {
													broadcast(new PropertyContentEvent(
															this, PROP_SCRIPT));
												}
												if (!this.pScript.validation()
														.equals(
																oldValue.validation())) {
													broadcast(new PropertyValidationEvent(
															this,
															PROP_SCRIPT,
															oldValue
																	.validation(),
															this.pScript
																	.validation()));
												}
											}
											if (enablementRefreshResult
													.changed()) {
												broadcast(new PropertyEnablementEvent(
														this, PROP_SCRIPT,
														enablementRefreshResult
																.before(),
														enablementRefreshResult
																.after()));
											}
										}
									}
								} else {
									if (property == PROP_SCRIPT_LANGUAGE) {
										if ((this.pScriptLanguage != null)
												|| force) {
											final Value<ScriptLanguageType> oldValue = this.pScriptLanguage;
											final String val = resource()
													.binding(
															PROP_SCRIPT_LANGUAGE)
													.read();
											// Built from the binding's text exactly like the
											// string values, even though the field holds
											// ScriptLanguageType.
											this.pScriptLanguage = new Value(
													this,
													PROP_SCRIPT_LANGUAGE,
													service(
															PROP_SCRIPT_LANGUAGE,
															ValueNormalizationService.class)
															.normalize(PROP_SCRIPT_LANGUAGE
																	.encodeKeywords(val)));
											this.pScriptLanguage.init();
											final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_SCRIPT_LANGUAGE);
											if (oldValue == null) {
												broadcast(new PropertyInitializationEvent(
														this,
														PROP_SCRIPT_LANGUAGE));
											} else {
												if (this.pScriptLanguage
														.equals(oldValue)) {
													this.pScriptLanguage = oldValue;
												} else {
													if (!equal(
															this.pScriptLanguage
																	.getText(false),
															oldValue.getText(false))
															|| !equal(
																	this.pScriptLanguage
																			.getDefaultText(),
																	oldValue.getDefaultText())) {
														broadcast(new PropertyContentEvent(
																this,
																PROP_SCRIPT_LANGUAGE));
													}
													if (!this.pScriptLanguage
															.validation()
															.equals(oldValue
																	.validation())) {
														broadcast(new PropertyValidationEvent(
																this,
																PROP_SCRIPT_LANGUAGE,
																oldValue.validation(),
																this.pScriptLanguage
																		.validation()));
													}
												}
												if (enablementRefreshResult
														.changed()) {
													broadcast(new PropertyEnablementEvent(
															this,
															PROP_SCRIPT_LANGUAGE,
															enablementRefreshResult
																	.before(),
															enablementRefreshResult
																	.after()));
												}
											}
										}
									} else {
										// Uses the same lazy-create or refresh-in-place logic as
										// the actions list.
										if (property == PROP_TIMERS) {
											if (this.pTimers == null) {
												if (force) {
													this.pTimers = new ModelElementList(
															this, PROP_TIMERS);
													final ListBindingImpl binding = resource()
															.binding(
																	PROP_TIMERS);
													this.pTimers.init(binding);
													refreshPropertyEnablement(PROP_TIMERS);
													broadcast(new PropertyInitializationEvent(
															this, PROP_TIMERS));
												}
											} else {
												final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_TIMERS);
												final boolean notified = this.pTimers
														.refresh();
												if (!notified
														&& enablementRefreshResult
																.changed()) {
													broadcast(new PropertyEnablementEvent(
															this,
															PROP_TIMERS,
															enablementRefreshResult
																	.before(),
															enablementRefreshResult
																	.after()));
												}
											}
										} else {
											// Same logic again for transitions; a property
											// matching none of these branches is ignored by this
											// method.
											if (property == PROP_TRANSITIONS) {
												if (this.pTransitions == null) {
													if (force) {
														this.pTransitions = new ModelElementList(
																this,
																PROP_TRANSITIONS);
														final ListBindingImpl binding = resource()
																.binding(
																		PROP_TRANSITIONS);
														this.pTransitions
																.init(binding);
														refreshPropertyEnablement(PROP_TRANSITIONS);
														broadcast(new PropertyInitializationEvent(
																this,
																PROP_TRANSITIONS));
													}
												} else {
													final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_TRANSITIONS);
													final boolean notified = this.pTransitions
															.refresh();
													if (!notified
															&& enablementRefreshResult
																	.changed()) {
														broadcast(new PropertyEnablementEvent(
																this,
																PROP_TRANSITIONS,
																enablementRefreshResult
																		.before(),
																enablementRefreshResult
																		.after()));
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Routes a generic read to the typed getters, so reading through this path also triggers
	 * first-time loading. Properties not declared here fall through to the superclass.
	 */
	@Override
	public Object read(ModelProperty property) {
		property = property.refine(this);
		if (property == PROP_ACTIONS) {
			return getActions();
		}
		if (property == PROP_DESCRIPTION) {
			return getDescription();
		}
		if (property == PROP_METADATA) {
			return getMetadata();
		}
		if (property == PROP_NAME) {
			return getName();
		}
		if (property == PROP_NOTIFICATIONS) {
			return getNotifications();
		}
		if (property == PROP_SCRIPT) {
			return getScript();
		}
		if (property == PROP_SCRIPT_LANGUAGE) {
			return getScriptLanguage();
		}
		if (property == PROP_TIMERS) {
			return getTimers();
		}
		if (property == PROP_TRANSITIONS) {
			return getTransitions();
		}
		return super.read(property);
	}

	@Override
	public void write(ValueProperty property, final Object value) {
		property = (ValueProperty) property.refine(this);
		if (property == PROP_DESCRIPTION) {
			// The cast requires a String (or null); a value of another type throws
			// ClassCastException.
			setDescription((String) value);
			return;
		}
		if (property == PROP_NAME) {
			setName((String) value);
			return;
		}
		if (property == PROP_SCRIPT) {
			setScript((String) value);
			return;
		}
		if (property == PROP_SCRIPT_LANGUAGE) {
			// Script language accepts either form. A String goes to the text overload, and
			// anything else is cast to the enum, so null reaches the enum overload while a value
			// of another type throws ClassCastException.
			if (!(value instanceof String)) {
				setScriptLanguage((ScriptLanguageType) value);
			} else {
				setScriptLanguage((String) value);
			}
			return;
		}
		// Anything that is not one of the four value properties above is handled by the
		// superclass.
		super.write(property, value);
	}
}
