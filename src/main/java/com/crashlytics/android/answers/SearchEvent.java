/*
 * Builds a search event from chained put calls. The query and the content name, type and id are
 * each stored as string attributes.
 */
package com.crashlytics.android.answers;

import strings.StringTable;

public class SearchEvent extends AnswersEvent<SearchEvent> {
   public SearchEvent putQuery(String query) {
      this.attributes.putString(StringTable.get(7033), query);
      return this;
   }

   public SearchEvent putContentName(String contentName) {
      this.attributes.putString(StringTable.get(7035), contentName);
      return this;
   }

   public SearchEvent putContentType(String contentType) {
      this.attributes.putString(StringTable.get(7036), contentType);
      return this;
   }

   public SearchEvent putContentId(String contentId) {
      this.attributes.putString(StringTable.get(7037), contentId);
      return this;
   }

   @Override
   String getEventName() {
      return StringTable.get(7034);
   }
}
