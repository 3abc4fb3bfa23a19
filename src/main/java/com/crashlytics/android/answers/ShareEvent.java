/*
 * Builds a share event whose method is stored as a string attribute.
 */
package com.crashlytics.android.answers;

import strings.StringTable;

public class ShareEvent extends AnswersEvent<ShareEvent> {
   public ShareEvent putMethod(String method) {
      this.attributes.putString(StringTable.get(7733), method);
      return this;
   }

   @Override
   String getEventName() {
      return StringTable.get(7734);
   }
}
