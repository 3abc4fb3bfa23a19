/*
 * Builds a login event whose method and success flag are stored as string attributes.
 */
package com.crashlytics.android.answers;

import strings.StringTable;

public class LoginEvent extends AnswersEvent<LoginEvent> {
   public LoginEvent putMethod(String method) {
      this.attributes.putString(StringTable.get(8938), method);
      return this;
   }

   /**
    * The flag is stored as the string "true" or "false".
    */
   public LoginEvent putSuccess(boolean success) {
      this.attributes.putString(StringTable.get(8939), Boolean.toString(success));
      return this;
   }

   @Override
   String getEventName() {
      return StringTable.get(8940);
   }
}
