package io.fabric.sdk.android;

import io.fabric.sdk.android.services.common.TimingMetric;

import strings.StringTable;

/**
 * Task wrapper that runs its kit's f() and reports the outcome through the kit's h field.
 */
class h<Result> extends io.fabric.sdk.android.services.concurrency.PriorityAsyncTask<Void, Void, Result> {
    final i<Result> a;

    public h(i<Result> kit) {
        this.a = kit;
    }

    // Cancels the task when the kit's prerequisites are not met.
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        TimingMetric newTrace = a(StringTable.get(4187));
        boolean prerequisitesMet;
        // If g_() throws the m exception, the trace is ended and a(true) called before it is
        // rethrown. Any other exception is logged and counts as false, which also reaches a(true).
        try {
            try {
                prerequisitesMet = this.a.g_();
            } catch (io.fabric.sdk.android.services.concurrency.UnmetDependencyException th) {
                throw th;
            } catch (Exception e) {
                io.fabric.sdk.android.c.h().e(StringTable.get(4188), StringTable.get(4189), e);
                prerequisitesMet = false;
            }
        } catch (Throwable th2) {
            newTrace.stopMeasuring();
            cancel(true);
            throw th2;
        }
        newTrace.stopMeasuring();
        if (!prerequisitesMet) {
            cancel(true);
        }
    }

    @Override
    protected Result doInBackground(Void... params) {
        TimingMetric newTrace = a(StringTable.get(4186));
        // f() runs only when e() is false; otherwise the result is null.
        Object result = !isCancelled() ? this.a.f() : null;
        newTrace.stopMeasuring();
        return (Result) result;
    }

    @Override
    protected void onPostExecute(Result result) {
        this.a.a(result);
        this.a.h.a(result);
    }

    @Override
    protected void onCancelled(Result result) {
        this.a.b(result);
        this.a.h.a(new g(this.a.b() + StringTable.get(4190)));
    }

    @Override
    public io.fabric.sdk.android.services.concurrency.Priority getPriority() {
        return io.fabric.sdk.android.services.concurrency.Priority.HIGH;
    }

    private TimingMetric a(String name) {
        TimingMetric trace = new TimingMetric(this.a.b() + StringTable.get(4184) + name, StringTable.get(4185));
        trace.startMeasuring();
        return trace;
    }
}
