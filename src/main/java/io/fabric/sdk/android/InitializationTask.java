package io.fabric.sdk.android;

import io.fabric.sdk.android.services.common.TimingMetric;

import strings.StringTable;

/**
 * Task wrapper that runs its kit's doInBackground() and reports the outcome through the kit's
 * initializationCallback field.
 */
class InitializationTask<Result> extends io.fabric.sdk.android.services.concurrency.PriorityAsyncTask<Void, Void, Result> {
    final Kit<Result> kit;

    public InitializationTask(Kit<Result> kit) {
        this.kit = kit;
    }

    // Cancels the task when the kit's prerequisites are not met.
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        TimingMetric newTrace = startTimingMetric(StringTable.get(4187));
        boolean prerequisitesMet;
        // If the kit's onPreExecute() throws UnmetDependencyException, the trace is ended and
        // cancel(true) called before it is rethrown. Any other exception is logged and counts as
        // false, which also reaches cancel(true).
        try {
            try {
                prerequisitesMet = this.kit.onPreExecute();
            } catch (io.fabric.sdk.android.services.concurrency.UnmetDependencyException unmetDependency) {
                throw unmetDependency;
            } catch (Exception e) {
                io.fabric.sdk.android.Fabric.getLogger().error(StringTable.get(4188), StringTable.get(4189), e);
                prerequisitesMet = false;
            }
        } catch (Throwable thrown) {
            newTrace.stopMeasuring();
            cancel(true);
            throw thrown;
        }
        newTrace.stopMeasuring();
        if (!prerequisitesMet) {
            cancel(true);
        }
    }

    @Override
    protected Result doInBackground(Void... params) {
        TimingMetric newTrace = startTimingMetric(StringTable.get(4186));
        // The kit's doInBackground() runs only when isCancelled() is false; otherwise the result is
        // null.
        Object result = !isCancelled() ? this.kit.doInBackground() : null;
        newTrace.stopMeasuring();
        return (Result) result;
    }

    @Override
    protected void onPostExecute(Result result) {
        this.kit.onPostExecute(result);
        this.kit.initializationCallback.success(result);
    }

    @Override
    protected void onCancelled(Result result) {
        this.kit.onCancelled(result);
        this.kit.initializationCallback.failure(new InitializationException(this.kit.getIdentifier() + StringTable.get(4190)));
    }

    @Override
    public io.fabric.sdk.android.services.concurrency.Priority getPriority() {
        return io.fabric.sdk.android.services.concurrency.Priority.HIGH;
    }

    private TimingMetric startTimingMetric(String name) {
        TimingMetric trace = new TimingMetric(this.kit.getIdentifier() + StringTable.get(4184) + name, StringTable.get(4185));
        trace.startMeasuring();
        return trace;
    }
}
