/*
 * Keeps every event: shouldDropEvent returns false whatever it is given.
 */
package com.crashlytics.android.answers;

class DefaultEventFilter implements EventFilter {
   @Override
   public boolean shouldDropEvent(SessionEvent event) {
      return false;
   }
}
