/*
 * Implements a Sapphire model element holding script text and a script language, the latter typed
 * as ScriptLanguageType. Both values load lazily through refresh with force true and are cached in
 * fields until re-read. Setters normalize the text, write it through the resource binding, and
 * refresh without force so that changes broadcast content, validation and enablement events. The
 * language can be set from text or from the enum; the enum form is serialized to text and goes
 * through the same setter. All access synchronizes on root().
 */
package com.liferay.studio.eclipse.kaleo.core.model.internal;

import com.liferay.studio.eclipse.kaleo.core.model.MustScript;
import com.liferay.studio.eclipse.kaleo.core.model.ScriptLanguageType;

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

public final class MustScriptImpl extends ModelElement implements MustScript {

	/**
	 * Null until first loaded; refreshProperty replaces it only when the re-read value differs
	 * from the cached one.
	 */
	private Value<String> pScript;

	/**
	 * Stored as a typed Value built from the serialized text read from the resource.
	 */
	private Value<ScriptLanguageType> pScriptLanguage;

	public MustScriptImpl(IModelParticle parent, ModelProperty property, Resource resource) {
		super(TYPE, parent, property, resource);
	}

	public MustScriptImpl(Resource resource) {
		super(TYPE, null, null, resource);
	}

	public Value<String> getScript() {
		synchronized (root()) {
			if (this.pScript == null) {
				refresh(PROP_SCRIPT, true);
			}

			return this.pScript;
		}
	}

	public void setScript(String text) {
		synchronized (root()) {
			// Empty and null input are treated alike, so both end up written as null, and only if
			// the stored text is not already null.
			if (text != null && text.equals("")) {
				text = null;
			}

			text = PROP_SCRIPT.decodeKeywords(text);
			text = service(PROP_SCRIPT, ValueNormalizationService.class).normalize(text);
			// Ensures pScript is loaded before it is compared on the next line.
			refresh(PROP_SCRIPT, true);

			// An unchanged value causes no write and no events.
			if (!equal(this.pScript.getText(false), text)) {
				resource().binding(PROP_SCRIPT).write(text);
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
	 * This string-based setter is what the enum overload and the generic write both end up
	 * calling.
	 */
	public void setScriptLanguage(String text) {
		synchronized (root()) {
			if (text != null && text.equals("")) {
				text = null;
			}

			text = PROP_SCRIPT_LANGUAGE.decodeKeywords(text);
			text = service(PROP_SCRIPT_LANGUAGE, ValueNormalizationService.class).normalize(text);
			refresh(PROP_SCRIPT_LANGUAGE, true);

			if (!equal(this.pScriptLanguage.getText(false), text)) {
				resource().binding(PROP_SCRIPT_LANGUAGE).write(text);
				refresh(PROP_SCRIPT_LANGUAGE, false);
			}
		}
	}

	/**
	 * A null enum skips serialization and passes null, so it behaves like setting an empty string.
	 */
	public void setScriptLanguage(ScriptLanguageType value) {
		setScriptLanguage(value != null ? service(PROP_SCRIPT_LANGUAGE,
				ValueSerializationMasterService.class).encode(value) : null);
	}

	@Override
	protected void refreshProperty(ModelProperty property, boolean force) {
		synchronized (root()) {
			// Refining lets the == checks against PROP_SCRIPT and PROP_SCRIPT_LANGUAGE match.
			property = property.refine(this);

			if (property == PROP_SCRIPT) {
				// Not yet loaded and force false means nothing is read or announced.
				if (this.pScript != null || force) {
					Value<String> oldValue = this.pScript;
					String val = resource().binding(PROP_SCRIPT).read();
					this.pScript = new Value(this, PROP_SCRIPT,
							service(PROP_SCRIPT, ValueNormalizationService.class).normalize(PROP_SCRIPT.encodeKeywords(val)));
					this.pScript.init();
					EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_SCRIPT);

					if (oldValue == null) {
						broadcast(new PropertyInitializationEvent(this, PROP_SCRIPT));
					} else {
						// An equal re-read restores the old instance and suppresses content and
						// validation events, although an enablement change is still broadcast.
						if (this.pScript.equals(oldValue)) {
							this.pScript = oldValue;
						} else {
							if (!equal(this.pScript.getText(false), oldValue.getText(false))
									|| !equal(this.pScript.getDefaultText(), oldValue.getDefaultText())) {
								broadcast(new PropertyContentEvent(this, PROP_SCRIPT));
							}

							if (!this.pScript.validation().equals(oldValue.validation())) {
								broadcast(new PropertyValidationEvent(this, PROP_SCRIPT, oldValue.validation(),
										this.pScript.validation()));
							}
						}

						if (enablementRefreshResult.changed()) {
							broadcast(new PropertyEnablementEvent(this, PROP_SCRIPT, enablementRefreshResult.before(), enablementRefreshResult
									.after()));
						}
					}
				}
			} else if (property == PROP_SCRIPT_LANGUAGE) {
				// Same read, compare and broadcast flow as the script branch, with the normalized
				// text used to build a Value typed by ScriptLanguageType.
				if (this.pScriptLanguage != null || force) {
					Value<ScriptLanguageType> oldValue = this.pScriptLanguage;
					String val = resource().binding(PROP_SCRIPT_LANGUAGE).read();
					this.pScriptLanguage = new Value(this, PROP_SCRIPT_LANGUAGE,
							service(PROP_SCRIPT_LANGUAGE, ValueNormalizationService.class).normalize(PROP_SCRIPT_LANGUAGE
									.encodeKeywords(val)));
					this.pScriptLanguage.init();
					EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_SCRIPT_LANGUAGE);

					if (oldValue == null) {
						broadcast(new PropertyInitializationEvent(this, PROP_SCRIPT_LANGUAGE));
					} else {
						if (this.pScriptLanguage.equals(oldValue)) {
							this.pScriptLanguage = oldValue;
						} else {
							if (!equal(this.pScriptLanguage.getText(false), oldValue.getText(false))
									|| !equal(this.pScriptLanguage.getDefaultText(), oldValue.getDefaultText())) {
								broadcast(new PropertyContentEvent(this, PROP_SCRIPT_LANGUAGE));
							}

							if (!this.pScriptLanguage.validation().equals(oldValue.validation())) {
								broadcast(new PropertyValidationEvent(this, PROP_SCRIPT_LANGUAGE, oldValue
										.validation(), this.pScriptLanguage.validation()));
							}
						}

						if (enablementRefreshResult.changed()) {
							broadcast(new PropertyEnablementEvent(this, PROP_SCRIPT_LANGUAGE, enablementRefreshResult.before(),
									enablementRefreshResult.after()));
						}
					}
				}
			}
		}

	}

	/**
	 * Reads go through the getters, so each property loads on first access; unknown properties go
	 * to the superclass.
	 */
	public Object read(ModelProperty property) {
		property = property.refine(this);

		if (property == PROP_SCRIPT) {
			return getScript();
		}

		if (property == PROP_SCRIPT_LANGUAGE) {
			return getScriptLanguage();
		}

		return super.read(property);
	}

	public void write(ValueProperty property, Object value) {
		property = (ValueProperty) property.refine(this);

		if (property == PROP_SCRIPT) {
			setScript((String) value);
		} else if (property == PROP_SCRIPT_LANGUAGE) {
			// Any non-String value, including null, is cast to the enum overload. For example,
			// null reaches setScriptLanguage((ScriptLanguageType) null) and then sets null text.
			if (!(value instanceof String)) {
				setScriptLanguage((ScriptLanguageType) value);
			} else {
				setScriptLanguage((String) value);
			}
		} else {
			super.write(property, value);
		}

	}

}
