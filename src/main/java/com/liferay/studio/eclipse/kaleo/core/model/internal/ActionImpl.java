/*
 * Keeps an Action's six value properties (description, execution type, name, priority, script,
 * script language) in a Sapphire model element, each backed by a resource binding. Each getter
 * loads its cached Value on first call by forcing a refresh. Each setter normalizes its input,
 * writes through the binding only when the text differs, then refreshes again. refreshProperty is
 * the one place that rebuilds a cached Value from the binding and broadcasts initialization,
 * content, validation and enablement events. The generic read and write methods route a refined
 * property to these getters and setters, and all cache access locks on the model root.
 */
package com.liferay.studio.eclipse.kaleo.core.model.internal;

import com.liferay.studio.eclipse.kaleo.core.model.Action;
import com.liferay.studio.eclipse.kaleo.core.model.ExecutionType;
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

/**
 * Every property follows the same pattern, so a change to one branch of a getter, setter or
 * refresh usually has to be repeated for the other five properties.
 */
public final class ActionImpl extends ModelElement implements Action
{

 /**
  * Builds an element nested under a parent, reached from it through parentProperty, with content
  * read from and written to the given resource.
  */
 public ActionImpl (IModelParticle parent, ModelProperty parentProperty, Resource resource)
 {
  super( TYPE, parent, parentProperty, resource );
 }

 /**
  * Builds a root element with no parent or parent property, so this.root() on it is the element
  * itself.
  */
 public ActionImpl (Resource resource)
 {
  super( TYPE, null, null, resource );
 }

 @Override
 public Value<String> getDescription ()
 {
  // Locking on root() rather than this puts every element of one model tree under a single lock,
  // so nested refreshes and broadcasts cannot interleave with another thread's access.
  synchronized( this.root() )
  {
   // A null cache means the property has never been read; the forced refresh reads the binding,
   // fills pDescription and broadcasts a PropertyInitializationEvent, so later calls return the
   // same Value without touching the resource.
   if( this.pDescription == null )
   {
    this.refresh( PROP_DESCRIPTION, true );
   }
   return this.pDescription;
  }
 }

 @Override
 public void setDescription (String value)
 {
  synchronized( this.root() )
  {
   // Treats the empty string as null, so clearing a field with "" and passing null both remove the
   // value instead of storing an empty one.
   if( value != null && value.equals( "" ) )
   {
    value = null;
   }
   // Decoding keywords and then normalizing puts the input in the same form that refreshProperty
   // stores (read, encodeKeywords, normalize), so the comparison below checks like against like.
   value = PROP_DESCRIPTION.decodeKeywords( value );
   value = this.service( PROP_DESCRIPTION, ValueNormalizationService.class ).normalize( value );
   // The forced refresh guarantees pDescription is non-null before getText is called, and it syncs
   // the cache with the resource in case something else changed the binding.
   this.refresh( PROP_DESCRIPTION, true );
   // Writing only on a real text change avoids rewriting the resource and firing change events
   // when, for example, "Foo" is set twice.
   if( !equal( this.pDescription.getText( false ), value ) )
   {
    this.resource().binding( PROP_DESCRIPTION ).write( value );
    // A non-forced refresh is enough here because the cache was just loaded; it re-reads the
    // written text and broadcasts the content, validation and enablement events that follow from
    // the write.
    this.refresh( PROP_DESCRIPTION, false );
   }
  }
 }

 @Override
 public Value<ExecutionType> getExecutionType ()
 {
  synchronized( this.root() )
  {
   if( this.pExecutionType == null )
   {
    this.refresh( PROP_EXECUTION_TYPE, true );
   }
   return this.pExecutionType;
  }
 }

 @Override
 public void setExecutionType (String value)
 {
  synchronized( this.root() )
  {
   // Follows the same blank-to-null, decode, normalize, compare and write sequence as
   // setDescription, for the execution type's string form.
   if( value != null && value.equals( "" ) )
   {
    value = null;
   }
   value = PROP_EXECUTION_TYPE.decodeKeywords( value );
   value = this.service( PROP_EXECUTION_TYPE, ValueNormalizationService.class ).normalize( value );
   this.refresh( PROP_EXECUTION_TYPE, true );
   if( !equal( this.pExecutionType.getText( false ), value ) )
   {
    this.resource().binding( PROP_EXECUTION_TYPE ).write( value );
    this.refresh( PROP_EXECUTION_TYPE, false );
   }
  }
 }

 @Override
 public void setExecutionType (ExecutionType value)
 {
  // The typed overload turns the enum into its serialized string and delegates to the string
  // setter; a null argument passes through as null and clears the property.
  this.setExecutionType( value != null ? this.service( PROP_EXECUTION_TYPE,
    ValueSerializationMasterService.class ).encode( value ) : null );
 }

 @Override
 public Value<String> getName ()
 {
  synchronized( this.root() )
  {
   if( this.pName == null )
   {
    this.refresh( PROP_NAME, true );
   }
   return this.pName;
  }
 }

 @Override
 public void setName (String value)
 {
  synchronized( this.root() )
  {
   // Same sequence as setDescription, applied to the name property.
   if( value != null && value.equals( "" ) )
   {
    value = null;
   }
   value = PROP_NAME.decodeKeywords( value );
   value = this.service( PROP_NAME, ValueNormalizationService.class ).normalize( value );
   this.refresh( PROP_NAME, true );
   if( !equal( this.pName.getText( false ), value ) )
   {
    this.resource().binding( PROP_NAME ).write( value );
    this.refresh( PROP_NAME, false );
   }
  }
 }

 @Override
 public Value<Integer> getPriority ()
 {
  synchronized( this.root() )
  {
   if( this.pPriority == null )
   {
    this.refresh( PROP_PRIORITY, true );
   }
   return this.pPriority;
  }
 }

 @Override
 public void setPriority (String value)
 {
  synchronized( this.root() )
  {
   // Same sequence as setDescription; the priority is compared and written as text, not as an
   // Integer.
   if( value != null && value.equals( "" ) )
   {
    value = null;
   }
   value = PROP_PRIORITY.decodeKeywords( value );
   value = this.service( PROP_PRIORITY, ValueNormalizationService.class ).normalize( value );
   this.refresh( PROP_PRIORITY, true );
   if( !equal( this.pPriority.getText( false ), value ) )
   {
    this.resource().binding( PROP_PRIORITY ).write( value );
    this.refresh( PROP_PRIORITY, false );
   }
  }
 }

 @Override
 public void setPriority (Integer value)
 {
  // Encodes the Integer to its text form before delegating, so setPriority(5) and setPriority("5")
  // both end in the string setter; null clears the value.
  this.setPriority( value != null ? this.service( PROP_PRIORITY, ValueSerializationMasterService.class )
    .encode( value ) : null );
 }

 @Override
 public Value<String> getScript ()
 {
  synchronized( this.root() )
  {
   if( this.pScript == null )
   {
    this.refresh( PROP_SCRIPT, true );
   }
   return this.pScript;
  }
 }

 @Override
 public void setScript (String value)
 {
  synchronized( this.root() )
  {
   // Same sequence as setDescription, applied to the script property.
   if( value != null && value.equals( "" ) )
   {
    value = null;
   }
   value = PROP_SCRIPT.decodeKeywords( value );
   value = this.service( PROP_SCRIPT, ValueNormalizationService.class ).normalize( value );
   this.refresh( PROP_SCRIPT, true );
   if( !equal( this.pScript.getText( false ), value ) )
   {
    this.resource().binding( PROP_SCRIPT ).write( value );
    this.refresh( PROP_SCRIPT, false );
   }
  }
 }

 @Override
 public Value<ScriptLanguageType> getScriptLanguage ()
 {
  synchronized( this.root() )
  {
   if( this.pScriptLanguage == null )
   {
    this.refresh( PROP_SCRIPT_LANGUAGE, true );
   }
   return this.pScriptLanguage;
  }
 }

 @Override
 public void setScriptLanguage (String value)
 {
  synchronized( this.root() )
  {
   // Same sequence as setDescription, for the script language's string form.
   if( value != null && value.equals( "" ) )
   {
    value = null;
   }
   value = PROP_SCRIPT_LANGUAGE.decodeKeywords( value );
   value = this.service( PROP_SCRIPT_LANGUAGE, ValueNormalizationService.class ).normalize( value );
   this.refresh( PROP_SCRIPT_LANGUAGE, true );
   if( !equal( this.pScriptLanguage.getText( false ), value ) )
   {
    this.resource().binding( PROP_SCRIPT_LANGUAGE ).write( value );
    this.refresh( PROP_SCRIPT_LANGUAGE, false );
   }
  }
 }

 @Override
 public void setScriptLanguage (ScriptLanguageType value)
 {
  // Serializes the enum through the property's serialization service and delegates to the string
  // setter; null clears the value.
  this.setScriptLanguage( value != null ? this
    .service( PROP_SCRIPT_LANGUAGE, ValueSerializationMasterService.class ).encode( value ) : null );
 }

 @Override
 protected void refreshProperty (ModelProperty property, boolean force)
 {
  synchronized( this.root() )
  {
   // Refining resolves the property as it applies to this element, so the identity comparisons
   // below match the PROP_ constants.
   property = property.refine( this );
   if( property == PROP_DESCRIPTION )
   {
    // Without force, a property that was never loaded stays unloaded, so a non-forced refresh only
    // updates values that some caller has already read.
    if( this.pDescription != null || force )
    {
     final Value<String> oldValue = this.pDescription;
     // Raw binding text goes through encodeKeywords and then normalization, the reverse of the
     // setter's decodeKeywords step, before it is wrapped in a new Value.
     final String val = this.resource().binding( PROP_DESCRIPTION ).read();
     this.pDescription = new Value<String>(
       this,
       PROP_DESCRIPTION,
       this.service( PROP_DESCRIPTION, ValueNormalizationService.class )
         .normalize( PROP_DESCRIPTION.encodeKeywords( val ) ) );
     this.pDescription.init();
     // Enablement is recomputed on every refresh, but its result is broadcast only when a previous
     // value existed.
     final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_DESCRIPTION );
     // On first load, only the initialization event is sent; no content, validation or enablement
     // events are broadcast for it.
     if( oldValue == null )
     {
      this.broadcast( new PropertyInitializationEvent( this, PROP_DESCRIPTION ) );
     }
     else
     {
      // When the rebuilt Value equals the old one, the old instance is kept, so callers holding it
      // still see the current object and no content or validation event fires.
      if( this.pDescription.equals( oldValue ) )
      {
       this.pDescription = oldValue;
      }
      else
      {
       // Values can differ while their text and default text match; in that case no content event
       // is sent, and only a validation change, if any, is reported.
       final boolean valuesAreTheSame =
                                        equal( this.pDescription.getText( false ), oldValue.getText( false ) ) &&
                                        equal( this.pDescription.getDefaultText(), oldValue.getDefaultText() );
       if( !valuesAreTheSame )
       {
        this.broadcast( new PropertyContentEvent( this, PROP_DESCRIPTION ) );
       }
       if( !this.pDescription.validation().equals( oldValue.validation() ) )
       {
        // The event carries the old and new validation results, so listeners can see the change
        // without keeping their own copy.
        this.broadcast( new PropertyValidationEvent( this, PROP_DESCRIPTION, oldValue.validation(), this.pDescription
          .validation() ) );
       }
      }
      // This check runs whether or not the value changed, so an enablement flip caused by another
      // property is still reported.
      if( enablementRefreshResult.changed() )
      {
       this.broadcast( new PropertyEnablementEvent( this, PROP_DESCRIPTION, enablementRefreshResult.before(),
         enablementRefreshResult.after() ) );
      }
     }
    }
   }
   else if( property == PROP_EXECUTION_TYPE )
   {
    // Same steps as the description branch, for the execution type value.
    if( this.pExecutionType != null || force )
    {
     final Value<ExecutionType> oldValue = this.pExecutionType;
     final String val = this.resource().binding( PROP_EXECUTION_TYPE ).read();
     this.pExecutionType = new Value<ExecutionType>(
       this,
       PROP_EXECUTION_TYPE,
       this.service( PROP_EXECUTION_TYPE, ValueNormalizationService.class ).normalize(
         PROP_EXECUTION_TYPE.encodeKeywords( val ) ) );
     this.pExecutionType.init();
     final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_EXECUTION_TYPE );
     if( oldValue == null )
     {
      this.broadcast( new PropertyInitializationEvent( this, PROP_EXECUTION_TYPE ) );
     }
     else
     {
      if( this.pExecutionType.equals( oldValue ) )
      {
       this.pExecutionType = oldValue;
      }
      else
      {
       final boolean valuesAreTheSame =
                                        equal( this.pExecutionType.getText( false ), oldValue.getText( false ) ) &&
                                        equal( this.pExecutionType.getDefaultText(), oldValue.getDefaultText() );
       if( !valuesAreTheSame )
       {
        this.broadcast( new PropertyContentEvent( this, PROP_EXECUTION_TYPE ) );
       }
       if( !this.pExecutionType.validation().equals( oldValue.validation() ) )
       {
        this.broadcast( new PropertyValidationEvent( this, PROP_EXECUTION_TYPE, oldValue.validation(),
          this.pExecutionType.validation() ) );
       }
      }
      if( enablementRefreshResult.changed() )
      {
       this.broadcast( new PropertyEnablementEvent( this, PROP_EXECUTION_TYPE, enablementRefreshResult.before(),
         enablementRefreshResult.after() ) );
      }
     }
    }
   }
   else if( property == PROP_NAME )
   {
    // Same steps as the description branch, for the name value.
    if( this.pName != null || force )
    {
     final Value<String> oldValue = this.pName;
     final String val = this.resource().binding( PROP_NAME ).read();
     this.pName = new Value<String>(
       this,
       PROP_NAME,
       this.service( PROP_NAME, ValueNormalizationService.class )
         .normalize( PROP_NAME.encodeKeywords( val ) ) );
     this.pName.init();
     final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_NAME );
     if( oldValue == null )
     {
      this.broadcast( new PropertyInitializationEvent( this, PROP_NAME ) );
     }
     else
     {
      if( this.pName.equals( oldValue ) )
      {
       this.pName = oldValue;
      }
      else
      {
       final boolean valuesAreTheSame =
                                        equal( this.pName.getText( false ), oldValue.getText( false ) ) &&
                                        equal( this.pName.getDefaultText(), oldValue.getDefaultText() );
       if( !valuesAreTheSame )
       {
        this.broadcast( new PropertyContentEvent( this, PROP_NAME ) );
       }
       if( !this.pName.validation().equals( oldValue.validation() ) )
       {
        this.broadcast( new PropertyValidationEvent( this, PROP_NAME, oldValue.validation(), this.pName.validation() ) );
       }
      }
      if( enablementRefreshResult.changed() )
      {
       this.broadcast( new PropertyEnablementEvent( this, PROP_NAME, enablementRefreshResult.before(),
         enablementRefreshResult.after() ) );
      }
     }
    }
   }
   else if( property == PROP_PRIORITY )
   {
    // Same steps as the description branch; the normalized text is wrapped in a Value typed as
    // Integer.
    if( this.pPriority != null || force )
    {
     final Value<Integer> oldValue = this.pPriority;
     final String val = this.resource().binding( PROP_PRIORITY ).read();
     this.pPriority = new Value<Integer>(
       this,
       PROP_PRIORITY,
       this.service( PROP_PRIORITY, ValueNormalizationService.class ).normalize(
         PROP_PRIORITY.encodeKeywords( val ) ) );
     this.pPriority.init();
     final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_PRIORITY );
     if( oldValue == null )
     {
      this.broadcast( new PropertyInitializationEvent( this, PROP_PRIORITY ) );
     }
     else
     {
      if( this.pPriority.equals( oldValue ) )
      {
       this.pPriority = oldValue;
      }
      else
      {
       final boolean valuesAreTheSame =
                                        equal( this.pPriority.getText( false ), oldValue.getText( false ) ) &&
                                        equal( this.pPriority.getDefaultText(), oldValue.getDefaultText() );
       if( !valuesAreTheSame )
       {
        this.broadcast( new PropertyContentEvent( this, PROP_PRIORITY ) );
       }
       if( !this.pPriority.validation().equals( oldValue.validation() ) )
       {
        this.broadcast( new PropertyValidationEvent( this, PROP_PRIORITY, oldValue.validation(), this.pPriority
          .validation() ) );
       }
      }
      if( enablementRefreshResult.changed() )
      {
       this.broadcast( new PropertyEnablementEvent( this, PROP_PRIORITY, enablementRefreshResult.before(),
         enablementRefreshResult.after() ) );
      }
     }
    }
   }
   else if( property == PROP_SCRIPT )
   {
    // Same steps as the description branch, for the script value.
    if( this.pScript != null || force )
    {
     final Value<String> oldValue = this.pScript;
     final String val = this.resource().binding( PROP_SCRIPT ).read();
     this.pScript = new Value<String>(
       this,
       PROP_SCRIPT,
       this.service( PROP_SCRIPT, ValueNormalizationService.class )
         .normalize( PROP_SCRIPT.encodeKeywords( val ) ) );
     this.pScript.init();
     final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_SCRIPT );
     if( oldValue == null )
     {
      this.broadcast( new PropertyInitializationEvent( this, PROP_SCRIPT ) );
     }
     else
     {
      if( this.pScript.equals( oldValue ) )
      {
       this.pScript = oldValue;
      }
      else
      {
       final boolean valuesAreTheSame =
                                        equal( this.pScript.getText( false ), oldValue.getText( false ) ) &&
                                        equal( this.pScript.getDefaultText(), oldValue.getDefaultText() );
       if( !valuesAreTheSame )
       {
        this.broadcast( new PropertyContentEvent( this, PROP_SCRIPT ) );
       }
       if( !this.pScript.validation().equals( oldValue.validation() ) )
       {
        this.broadcast( new PropertyValidationEvent( this, PROP_SCRIPT, oldValue.validation(),
          this.pScript.validation() ) );
       }
      }
      if( enablementRefreshResult.changed() )
      {
       this.broadcast( new PropertyEnablementEvent( this, PROP_SCRIPT, enablementRefreshResult.before(),
         enablementRefreshResult.after() ) );
      }
     }
    }
   }
   else if( property == PROP_SCRIPT_LANGUAGE )
   {
    // Same steps as the description branch, for the script language value.
    if( this.pScriptLanguage != null || force )
    {
     final Value<ScriptLanguageType> oldValue = this.pScriptLanguage;
     final String val = this.resource().binding( PROP_SCRIPT_LANGUAGE ).read();
     this.pScriptLanguage = new Value<ScriptLanguageType>(
       this,
       PROP_SCRIPT_LANGUAGE,
       this.service( PROP_SCRIPT_LANGUAGE, ValueNormalizationService.class ).normalize(
         PROP_SCRIPT_LANGUAGE.encodeKeywords( val ) ) );
     this.pScriptLanguage.init();
     final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_SCRIPT_LANGUAGE );
     if( oldValue == null )
     {
      this.broadcast( new PropertyInitializationEvent( this, PROP_SCRIPT_LANGUAGE ) );
     }
     else
     {
      if( this.pScriptLanguage.equals( oldValue ) )
      {
       this.pScriptLanguage = oldValue;
      }
      else
      {
       final boolean valuesAreTheSame =
                                        equal( this.pScriptLanguage.getText( false ), oldValue.getText( false ) ) &&
                                        equal( this.pScriptLanguage.getDefaultText(), oldValue.getDefaultText() );
       if( !valuesAreTheSame )
       {
        this.broadcast( new PropertyContentEvent( this, PROP_SCRIPT_LANGUAGE ) );
       }
       if( !this.pScriptLanguage.validation().equals( oldValue.validation() ) )
       {
        this.broadcast( new PropertyValidationEvent( this, PROP_SCRIPT_LANGUAGE, oldValue.validation(),
          this.pScriptLanguage.validation() ) );
       }
      }
      if( enablementRefreshResult.changed() )
      {
       this.broadcast( new PropertyEnablementEvent( this, PROP_SCRIPT_LANGUAGE, enablementRefreshResult.before(),
         enablementRefreshResult.after() ) );
      }
     }
    }
   }
  }
 }

 /**
  * Returns the cached Value for a known property, loading it lazily through its getter; any other
  * property is left to ModelElement.
  */
 @Override
 public Object read (ModelProperty property)
 {
  property = property.refine( this );
  if( property == PROP_DESCRIPTION )
  {
   return this.getDescription();
  }
  else if( property == PROP_EXECUTION_TYPE )
  {
   return this.getExecutionType();
  }
  else if( property == PROP_NAME )
  {
   return this.getName();
  }
  else if( property == PROP_PRIORITY )
  {
   return this.getPriority();
  }
  else if( property == PROP_SCRIPT )
  {
   return this.getScript();
  }
  else if( property == PROP_SCRIPT_LANGUAGE )
  {
   return this.getScriptLanguage();
  }
  // Properties not declared by this element, such as ones handled by the base class, fall through
  // to the inherited lookup.
  return super.read( property );
 }

 @Override
 public void write (ValueProperty property, Object value)
 {
  // The refined property is cast back to ValueProperty because refine's return type is
  // ModelProperty.
  property = (ValueProperty) property.refine( this );
  if( property == PROP_DESCRIPTION )
  {
   // Plain string properties cast the value directly, so a non-String, non-null argument raises
   // ClassCastException.
   this.setDescription( (String) value );
  }
  else if( property == PROP_EXECUTION_TYPE )
  {
   // Typed properties accept either a String or their typed form. A null is not an instance of
   // String, so it takes the typed branch. For example, write(PROP_PRIORITY, null) calls
   // setPriority((Integer) null), which passes null to the string setter and clears the priority.
   if( ! ( value instanceof String ) )
   {
    this.setExecutionType( (ExecutionType) value );
   }
   else
   {
    this.setExecutionType( (String) value );
   }
  }
  else if( property == PROP_NAME )
  {
   this.setName( (String) value );
  }
  else if( property == PROP_PRIORITY )
  {
   if( ! ( value instanceof String ) )
   {
    this.setPriority( (Integer) value );
   }
   else
   {
    this.setPriority( (String) value );
   }
  }
  else if( property == PROP_SCRIPT )
  {
   this.setScript( (String) value );
  }
  else if( property == PROP_SCRIPT_LANGUAGE )
  {
   if( ! ( value instanceof String ) )
   {
    this.setScriptLanguage( (ScriptLanguageType) value );
   }
   else
   {
    this.setScriptLanguage( (String) value );
   }
  }
  else
  {
   // Properties this element does not declare are handed to ModelElement's write.
   super.write( property, value );
  }
 }

 /**
  * Each cache field stays null until its property is first read or forced to refresh. Each is
  * replaced only inside refreshProperty, under the root lock.
  */
 private Value<String> pDescription;
 private Value<ExecutionType> pExecutionType;
 private Value<String> pName;
 private Value<Integer> pPriority;
 private Value<String> pScript;
 private Value<ScriptLanguageType> pScriptLanguage;
}
