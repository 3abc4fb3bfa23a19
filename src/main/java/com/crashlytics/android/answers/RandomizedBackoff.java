/*
 * Wraps another backoff and multiplies each delay it gives by a random factor near 1. The factor
 * spreads the delay by up to jitterRatio either way.
 */
package com.crashlytics.android.answers;

import java.util.Random;

import strings.StringTable;

class RandomizedBackoff implements io.fabric.sdk.android.services.concurrency.retry.Backoff {
   final double jitterRatio;
   final io.fabric.sdk.android.services.concurrency.retry.Backoff delegate;
   final Random random;

   public RandomizedBackoff(io.fabric.sdk.android.services.concurrency.retry.Backoff backoff, double jitterRatio) {
      this(backoff, jitterRatio, new Random());
   }

   public RandomizedBackoff(io.fabric.sdk.android.services.concurrency.retry.Backoff backoff, double jitterRatio, Random random) {
      // Ratios outside 0 to 1 are rejected before the null checks run, so that error wins when
      // both are wrong.
      if(!(jitterRatio < 0.0D) && !(jitterRatio > 1.0D)) {
         if(backoff == null) {
            throw new NullPointerException(StringTable.get(9003));
         } else if(random == null) {
            throw new NullPointerException(StringTable.get(9002));
         } else {
            this.delegate = backoff;
            this.jitterRatio = jitterRatio;
            this.random = random;
         }
      } else {
         throw new IllegalArgumentException(StringTable.get(9004));
      }
   }

   @Override
   public long getDelayMillis(int retryCount) {
      // With jitterRatio 0.1 and a delegate delay of 1000 ms, the factor lies in [0.9, 1.1). The
      // cast to long truncates, so the result is from 900 up to 1099.
      return (long)(this.nextRandomFactor() * this.delegate.getDelayMillis(retryCount));
   }

   /**
    * random.nextDouble() is in [0, 1), so the result is in [1 - jitterRatio, 1 + jitterRatio).
    */
   double nextRandomFactor() {
      double lowerBound = 1.0D - this.jitterRatio;
      return lowerBound + (1.0D + this.jitterRatio - lowerBound) * this.random.nextDouble();
   }
}
