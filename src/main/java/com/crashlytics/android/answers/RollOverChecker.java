package com.crashlytics.android.answers;

import strings.StringTable;

class RollOverChecker {
   private io.fabric.sdk.android.services.concurrency.retry.RetryState retryState;
   /**
    * Starts at 0, so the first check measures from time zero.
    */
   long lastRollOverTime;

   public RollOverChecker(io.fabric.sdk.android.services.concurrency.retry.RetryState retryState) {
      if(retryState == null) {
         throw new NullPointerException(StringTable.get(7689));
      } else {
         this.retryState = retryState;
      }
   }

   public boolean shouldRollOver(long currentTimeInNanos) {
      // Converts retryState.getRetryDelay() to nanoseconds, treating it as milliseconds. For
      // example, 60000 gives 60,000,000,000.
      long timePassed = this.retryState.getRetryDelay() * 1000000L;
      return currentTimeInNanos - this.lastRollOverTime >= timePassed;
   }

   public void recordRollOver(long timeRolledOverInNanos) {
      this.lastRollOverTime = timeRolledOverInNanos;
      // After each rollover the retry state is replaced by what nextRetryState() returns. reset
      // swaps in initialRetryState() instead.
      this.retryState = this.retryState.nextRetryState();
   }

   public void reset() {
      this.lastRollOverTime = 0L;
      this.retryState = this.retryState.initialRetryState();
   }
}
