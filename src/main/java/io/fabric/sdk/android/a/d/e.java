package io.fabric.sdk.android.a.d;

/**
 * How events are handled: flush() sends the waiting files, c() rolls the working file over
 * (false when it had nothing), d() stops the timer that calls c().
 */
public interface e {
    void flush();

    boolean c();

    void d();
}
