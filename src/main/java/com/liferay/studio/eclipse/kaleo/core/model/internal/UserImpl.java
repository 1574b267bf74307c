/*
 * Backs a user model element with three value properties, an email address, a screen name and an
 * integer user id, each cached as a Value built from the resource binding. Getters fill a missing
 * cache entry through a forced refresh. Setters normalize the input and compare it with freshly
 * refreshed text, and they write to the binding only on a difference before refreshing again.
 * refreshProperty rebuilds a Value and broadcasts events by comparing it with the previous one,
 * and read and write route generic property access to these accessors. The accessors and
 * refreshProperty lock on root() to serialize access.
 */
package com.liferay.studio.eclipse.kaleo.core.model.internal;

import com.liferay.studio.eclipse.kaleo.core.model.User;

import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ModelElement;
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
 * Each property keeps a lazily filled Value field, which stays null until first requested or
 * forced.
 */
public final class UserImpl extends ModelElement implements User {

	/**
	 * Attaches the element under a parent through the given parent property.
	 */
	public UserImpl(IModelParticle parent, ModelProperty parentProperty, Resource resource) {
		super(TYPE, parent, parentProperty, resource);
	}

	/**
	 * Creates a root element with no parent or parent property.
	 */
	public UserImpl(Resource resource) {
		super(TYPE, null, null, resource);
	}

	// *** EmailAddress ***

	private Value<String> pEmailAddress;

	public Value<String> getEmailAddress() {
		synchronized (root()) {
			// A null field means the property was never loaded, so a forced refresh is needed to
			// build it.
			if (this.pEmailAddress == null) {
				refresh(PROP_EMAIL_ADDRESS, true);
			}

			return this.pEmailAddress;
		}
	}

	public void setEmailAddress(String value) {
		synchronized (root()) {
			// An empty string is treated as null, so "" and null take the same path from here on.
			if (value != null && value.equals("")) { //$NON-NLS-1$
				value = null;
			}

			value = PROP_EMAIL_ADDRESS.decodeKeywords(value);
			// Decoding and then normalizing mirrors refreshProperty, which encodes and then
			// normalizes text read from the binding.
			value = service(PROP_EMAIL_ADDRESS, ValueNormalizationService.class).normalize(value);

			// Forcing the refresh guarantees pEmailAddress is non-null and current, because the
			// comparison below calls getText on it and would fail on a property never read before.
			refresh(PROP_EMAIL_ADDRESS, true);

			// The binding is written only when the text differs, so setting the same value twice
			// causes no write. The non-forced refresh then rebuilds the Value from the binding and
			// fires any events.
			if (!equal(this.pEmailAddress.getText(false), value)) {
				resource().binding(PROP_EMAIL_ADDRESS).write(value);
				refresh(PROP_EMAIL_ADDRESS, false);
			}
		}
	}

	// *** ScreenName ***

	private Value<String> pScreenName;

	public Value<String> getScreenName() {
		synchronized (root()) {
			if (this.pScreenName == null) {
				refresh(PROP_SCREEN_NAME, true);
			}

			return this.pScreenName;
		}
	}

	public void setScreenName(String value) {
		synchronized (root()) {
			if (value != null && value.equals("")) { //$NON-NLS-1$
				value = null;
			}

			value = PROP_SCREEN_NAME.decodeKeywords(value);
			value = service(PROP_SCREEN_NAME, ValueNormalizationService.class).normalize(value);

			refresh(PROP_SCREEN_NAME, true);

			if (!equal(this.pScreenName.getText(false), value)) {
				resource().binding(PROP_SCREEN_NAME).write(value);
				refresh(PROP_SCREEN_NAME, false);
			}
		}
	}

	// *** UserId ***

	private Value<Integer> pUserId;

	public Value<Integer> getUserId() {
		synchronized (root()) {
			if (this.pUserId == null) {
				refresh(PROP_USER_ID, true);
			}

			return this.pUserId;
		}
	}

	public void setUserId(String value) {
		synchronized (root()) {
			if (value != null && value.equals("")) { //$NON-NLS-1$
				value = null;
			}

			value = PROP_USER_ID.decodeKeywords(value);
			value = service(PROP_USER_ID, ValueNormalizationService.class).normalize(value);

			refresh(PROP_USER_ID, true);

			// The steps match setEmailAddress; the user id is handled as text here, and conversion
			// happens in the Integer overload.
			if (!equal(this.pUserId.getText(false), value)) {
				resource().binding(PROP_USER_ID).write(value);
				refresh(PROP_USER_ID, false);
			}
		}
	}

	/**
	 * The Integer is encoded to text by the serialization service and then takes the String path.
	 * A null Integer passes through as null.
	 */
	public void setUserId(Integer value) {
		setUserId((value != null)
				? service(PROP_USER_ID, ValueSerializationMasterService.class).encode(value)
				: null);
	}

	// *** Generic Property Accessors ***

	protected void refreshProperty(ModelProperty property, boolean force) {
		synchronized (root()) {
			// refine may return a more specific property for this element, so the identity checks
			// below compare against the refined instance.
			property = property.refine(this);

			if (property == PROP_EMAIL_ADDRESS) {
				// Without force, only an already loaded value is rebuilt, so a property that was
				// never read stays unloaded.
				if (this.pEmailAddress != null || force) {
					final Value<String> oldValue = this.pEmailAddress;
					final String val = resource().binding(PROP_EMAIL_ADDRESS).read();

					// The text read from the binding is keyword-encoded before normalization, the
					// reverse of the setter's decode step.
					this.pEmailAddress = new Value<String>(
						this, PROP_EMAIL_ADDRESS,
						service(PROP_EMAIL_ADDRESS, ValueNormalizationService.class).normalize(
							PROP_EMAIL_ADDRESS.encodeKeywords(val)
						)
					);

					this.pEmailAddress.init();

					// Enablement is recomputed after the new Value exists, so its before and after
					// states feed the event below.
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_EMAIL_ADDRESS);

					// On first load only the initialization event is sent, because there is no
					// earlier state to compare with.
					if (oldValue == null) {
						broadcast(new PropertyInitializationEvent(this, PROP_EMAIL_ADDRESS));
					}
					else {
						// An equal rebuild is discarded in favour of the old instance, so callers
						// holding the old reference keep the same object and no content or
						// validation event fires.
						if (this.pEmailAddress.equals(oldValue)) {
							this.pEmailAddress = oldValue;
						}
						else {
							// A content event fires when either the explicit text or the default
							// text changes, for example binding text going from "a" to "b".
							if (!equal(this.pEmailAddress.getText(false), oldValue.getText(false)) ||
								!equal(this.pEmailAddress.getDefaultText(), oldValue.getDefaultText())) {
								broadcast(new PropertyContentEvent(this, PROP_EMAIL_ADDRESS));
							}

							if (!this.pEmailAddress.validation().equals(oldValue.validation())) {
								broadcast(new PropertyValidationEvent(this, PROP_EMAIL_ADDRESS, oldValue.validation(), this.pEmailAddress.validation()));
							}
						}

						// The enablement event is checked even when the value itself was
						// unchanged.
						if (enablementRefreshResult.changed()) {
							broadcast(new PropertyEnablementEvent(this, PROP_EMAIL_ADDRESS, enablementRefreshResult.before(), enablementRefreshResult.after()));
						}
					}
				}
			}
			else if (property == PROP_SCREEN_NAME) {
				// Same steps as the email branch, applied to the screen name.
				if (this.pScreenName != null || force) {
					final Value<String> oldValue = this.pScreenName;
					final String val = resource().binding(PROP_SCREEN_NAME).read();

					this.pScreenName = new Value<String>(
						this, PROP_SCREEN_NAME,
						service(PROP_SCREEN_NAME, ValueNormalizationService.class).normalize(
							PROP_SCREEN_NAME.encodeKeywords(val)
						)
					);

					this.pScreenName.init();

					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_SCREEN_NAME);

					if (oldValue == null) {
						broadcast(new PropertyInitializationEvent(this, PROP_SCREEN_NAME));
					}
					else {
						if (this.pScreenName.equals(oldValue)) {
							this.pScreenName = oldValue;
						}
						else {
							if (!equal(this.pScreenName.getText(false), oldValue.getText(false)) ||
								!equal(this.pScreenName.getDefaultText(), oldValue.getDefaultText())) {
								broadcast(new PropertyContentEvent(this, PROP_SCREEN_NAME));
							}

							if (!this.pScreenName.validation().equals(oldValue.validation())) {
								broadcast(new PropertyValidationEvent(this, PROP_SCREEN_NAME, oldValue.validation(), this.pScreenName.validation()));
							}
						}

						if (enablementRefreshResult.changed()) {
							broadcast(new PropertyEnablementEvent(this, PROP_SCREEN_NAME, enablementRefreshResult.before(), enablementRefreshResult.after()));
						}
					}
				}
			}
			else if (property == PROP_USER_ID) {
				// Same steps again for the user id, built as a Value of Integer from the binding
				// text.
				if (this.pUserId != null || force) {
					final Value<Integer> oldValue = this.pUserId;
					final String val = resource().binding(PROP_USER_ID).read();

					this.pUserId = new Value<Integer>(
						this, PROP_USER_ID,
						service(PROP_USER_ID, ValueNormalizationService.class).normalize(
							PROP_USER_ID.encodeKeywords(val)
						)
					);

					this.pUserId.init();

					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_USER_ID);

					if (oldValue == null) {
						broadcast(new PropertyInitializationEvent(this, PROP_USER_ID));
					}
					else {
						if (this.pUserId.equals(oldValue)) {
							this.pUserId = oldValue;
						}
						else {
							if (!equal(this.pUserId.getText(false), oldValue.getText(false)) ||
								!equal(this.pUserId.getDefaultText(), oldValue.getDefaultText())) {
								broadcast(new PropertyContentEvent(this, PROP_USER_ID));
							}

							if (!this.pUserId.validation().equals(oldValue.validation())) {
								broadcast(new PropertyValidationEvent(this, PROP_USER_ID, oldValue.validation(), this.pUserId.validation()));
							}
						}

						if (enablementRefreshResult.changed()) {
							broadcast(new PropertyEnablementEvent(this, PROP_USER_ID, enablementRefreshResult.before(), enablementRefreshResult.after()));
						}
					}
				}
			}
		}
	}

	@Override
	public Object read(ModelProperty property) {
		// Refinement happens before the identity match, and properties not listed fall through to
		// the superclass.
		property = property.refine(this);

		if (property == PROP_EMAIL_ADDRESS) {
			return getEmailAddress();
		}
		else if (property == PROP_SCREEN_NAME) {
			return getScreenName();
		}
		else if (property == PROP_USER_ID) {
			return getUserId();
		}

		return super.read(property);
	}

	@Override
	public void write(ValueProperty property, Object value) {
		property = (ValueProperty) property.refine(this);

		if (property == PROP_EMAIL_ADDRESS) {
			setEmailAddress((String) value);
		}
		else if (property == PROP_SCREEN_NAME) {
			setScreenName((String) value);
		}
		else if (property == PROP_USER_ID) {
			// Anything that is not a String goes to the Integer overload, so null reaches it and
			// is passed on as null, while a value of any other type fails the cast.
			if (!(value instanceof String)) {
				setUserId((Integer) value);
			}
			else {
				setUserId((String) value);
			}
		}
		else {
			// Properties not handled here are delegated to ModelElement.
			super.write(property, value);
		}
	}

}
