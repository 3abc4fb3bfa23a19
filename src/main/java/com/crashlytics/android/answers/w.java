/*
 * Answers event with one string attribute; the setter returns this for call chaining.
 */
package com.crashlytics.android.answers;

import yxoteagt.B;

public class w extends AnswersEvent<w> {
   @Override
   String getEventName() {
      return B.a(2317);
   }

   public w a(String value) {
      this.attributes.putString(B.a(2316), value);
      return this;
   }
}
