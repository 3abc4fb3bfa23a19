package com.crashlytics.android.answers;

import java.util.Map;

import strings.StringTable;

/**
 * Base of the predefined events. A subclass supplies the name and fills attributes, which share
 * the validator with the event.
 */
public abstract class AnswersEvent<T extends AnswersEvent> extends EventBuilder<T> {
   final Attributes attributes = new Attributes(this.validator);

   abstract String getEventName();

   /**
    * Returns the map held by attributes itself, so changes to it show through.
    */
   Map<String, Object> getAttributes() {
      return this.attributes.values;
   }

   @Override
   public String toString() {
      return StringTable.get(8918) + this.getEventName() + "\"" + StringTable.get(8919) + this.attributes + StringTable.get(8920) + super.customAttributes + StringTable.get(8921);
   }
}
