/*
 * Builds a content-view event. Each put method stores one named attribute and returns this for
 * chaining.
 */
package com.crashlytics.android.answers;

import strings.StringTable;

public class ContentViewEvent extends AnswersEvent<ContentViewEvent> {
   public ContentViewEvent putContentName(String contentName) {
      this.attributes.putString(StringTable.get(7699), contentName);
      return this;
   }

   public ContentViewEvent putContentType(String contentType) {
      this.attributes.putString(StringTable.get(7701), contentType);
      return this;
   }

   public ContentViewEvent putContentId(String contentId) {
      this.attributes.putString(StringTable.get(7702), contentId);
      return this;
   }

   /**
    * The count is stored as an Integer number, while the other three attributes are strings.
    */
   public ContentViewEvent putItemCount(int itemCount) {
      this.attributes.putNumber(StringTable.get(7698), Integer.valueOf(itemCount));
      return this;
   }

   @Override
   String getEventName() {
      return StringTable.get(7700);
   }
}
