package com.crashlytics.android.answers;

import strings.StringTable;

class RollOverChecker {
   private io.fabric.sdk.android.a.c.a.e timer;
   /**
    * Starts at 0, so the first check measures from time zero.
    */
   long lastRollOverTime;

   public RollOverChecker(io.fabric.sdk.android.a.c.a.e timer) {
      if(timer == null) {
         throw new NullPointerException(StringTable.get(7689));
      } else {
         this.timer = timer;
      }
   }

   public boolean shouldRollOver(long currentTimeInNanos) {
      // Converts timer.a() to nanoseconds, treating it as milliseconds. For example, 60000 gives
      // 60,000,000,000.
      long timePassed = this.timer.a() * 1000000L;
      return currentTimeInNanos - this.lastRollOverTime >= timePassed;
   }

   public void recordRollOver(long timeRolledOverInNanos) {
      this.lastRollOverTime = timeRolledOverInNanos;
      // After each rollover the timer is replaced by what b() returns. reset swaps in c() instead.
      this.timer = this.timer.b();
   }

   public void reset() {
      this.lastRollOverTime = 0L;
      this.timer = this.timer.c();
   }
}
