package com.crashlytics.android.answers;

/**
 * The analytics kit as the crash kit calls it: a crash (j.a_2) and a logged exception (j.b). Kept
 * until the analytics kit (Answers, submitCrash/submitCustomerData) joins the build and the crash
 * kit's two calls are pointed at it.
 */
public abstract class b extends io.fabric.sdk.android.i<Boolean> {
    public abstract void a(io.fabric.sdk.android.a.b.j.b customerData);

    public abstract void a(io.fabric.sdk.android.a.b.j.a_2 crash);
}
