package io.fabric.sdk.android.a.c.a;

/**
 * Where a series of retries stands: a() the delay before the next try, b() the state after one
 * more failure (the count stops at the limit), c() the state after a success.
 */
public class e {
    private final a_2 a;
    private final b b;
    private final int c;

    public e(a_2 backoff, b retryPolicy) {
        this(backoff, retryPolicy, 0);
    }

    private e(a_2 backoff, b retryPolicy, int retries) {
        this.a = backoff;
        this.b = retryPolicy;
        this.c = retries;
    }

    public long a() {
        return a.a(c);
    }

    public e b() {
        return new e(a, b, b.a(c + 1) ? c + 1 : c);
    }

    public e c() {
        return new e(a, b, 0);
    }
}
