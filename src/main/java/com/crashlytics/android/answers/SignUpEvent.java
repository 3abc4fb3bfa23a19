/*
 * Builds a sign-up event whose method and success flag are stored as string attributes.
 */
package com.crashlytics.android.answers;

import strings.StringTable;

public class SignUpEvent extends AnswersEvent<SignUpEvent> {
   public SignUpEvent putMethod(String method) {
      this.attributes.putString(StringTable.get(6935), method);
      return this;
   }

   /**
    * The flag is stored as the string "true" or "false".
    */
   public SignUpEvent putSuccess(boolean success) {
      this.attributes.putString(StringTable.get(6936), Boolean.toString(success));
      return this;
   }

   @Override
   String getEventName() {
      return StringTable.get(6937);
   }
}
