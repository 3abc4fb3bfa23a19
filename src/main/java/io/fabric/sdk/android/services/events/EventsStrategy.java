package io.fabric.sdk.android.services.events;

/**
 * How events are handled: flush() sends the waiting files, rollFileOver() rolls the working file
 * over (false when it had nothing), cancelTimedRollOver() stops the timer that calls
 * rollFileOver().
 */
public interface EventsStrategy {
    void flush();

    boolean rollFileOver();

    void cancelTimedRollOver();
}
