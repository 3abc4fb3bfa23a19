/*
 * Decides per SessionEvent whether EnabledEventsStrategy discards it before storage.
 */
package com.crashlytics.android.answers;

interface EventFilter {
    boolean shouldDropEvent(SessionEvent event);
}
