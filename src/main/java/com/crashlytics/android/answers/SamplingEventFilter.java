/*
 * Drops lifecycle events by sampling on the installation: only installations whose id hash falls
 * on a multiple of modulus keep them. Other event types always pass.
 */
package com.crashlytics.android.answers;

import java.util.HashSet;
import java.util.Set;

class SamplingEventFilter implements EventFilter {
   static final Set<SessionEvent.Type> LIFECYCLE_TYPES = new HashSet<SessionEvent.Type>() {
      {
         this.add(SessionEvent.Type.START);
         this.add(SessionEvent.Type.RESUME);
         this.add(SessionEvent.Type.PAUSE);
         this.add(SessionEvent.Type.STOP);
      }
   };
   final int modulus;

   public SamplingEventFilter(int modulus) {
      this.modulus = modulus;
   }

   @Override
   public boolean shouldDropEvent(SessionEvent sessionEvent) {
      // Only lifecycle types whose metadata.betaDeviceToken is null can give true.
      boolean passesLifecycleFilter = LIFECYCLE_TYPES.contains(sessionEvent.type) && sessionEvent.metadata.betaDeviceToken == null;
      // Java's % can be negative, hence Math.abs. With hashCode 7 and modulus 3, the result is 1
      // and the event is dropped. The same installationId always gets the same decision. A modulus
      // of 0 makes % throw ArithmeticException.
      boolean shouldDropBySampling = Math.abs(sessionEvent.metadata.installationId.hashCode() % this.modulus) != 0;
      return passesLifecycleFilter && shouldDropBySampling;
   }
}
