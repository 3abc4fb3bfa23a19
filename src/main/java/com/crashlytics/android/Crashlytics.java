/*
 * Groups three kits (answers, beta and core) into one Fabric kit group and offers static calls for
 * logging and for setting custom keys. Each static method first runs checkInstance, which throws
 * when Fabric has no Crashlytics kit registered. It then passes the call to the core kit of the
 * instance that getInstance returns. The kit's own background step does no work and yields null.
 */
package com.crashlytics.android;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.beta.BetaKit;
import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.KitGroup;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import strings.StringTable;

public class Crashlytics extends io.fabric.sdk.android.Kit<Void> implements KitGroup {
   public final BetaKit beta;
   public final CrashlyticsCore core;
   public final Answers answers;
   /**
    * Holds the same three objects that the answers, beta and core fields hold.
    */
   public final Collection<? extends io.fabric.sdk.android.Kit> kits;


   protected Void emptyResult() {
      return null;
   }

   @Override
   public String getVersion() {
      return StringTable.get(510);
   }

   @Override
   public String getIdentifier() {
      return StringTable.get(511);
   }

   /**
    * Has no background work of its own; returns null through emptyResult.
    */
   @Override
   protected Void doInBackground() {
      return this.emptyResult();
   }

   public Crashlytics() {
      this(new Answers(), new BetaKit(), new CrashlyticsCore());
   }

   /**
    * Package-private so that the kits can be passed in; the public constructor creates new ones.
    */
   Crashlytics(Answers answers, BetaKit beta, CrashlyticsCore core) {
      this.answers = answers;
      this.beta = beta;
      this.core = core;
      // The order is fixed as answers, beta, core. The collection is unmodifiable, so callers of
      // getKits() cannot add or remove kits.
      this.kits = Collections.unmodifiableCollection(Arrays.asList(new io.fabric.sdk.android.Kit[]{answers, beta, core}));
   }

   @Override
   public Collection<? extends io.fabric.sdk.android.Kit> getKits() {
      return this.kits;
   }

   /**
    * Asks Fabric on every call; checkInstance treats a null result as "not registered".
    */
   public static Crashlytics getInstance() {
      return io.fabric.sdk.android.Fabric.getKit(Crashlytics.class);
   }

   public static void logException(Throwable throwable) {
      checkInstance();
      getInstance().core.logException(throwable);
   }

   public static void log(String s) {
      checkInstance();
      getInstance().core.log(s);
   }

   /**
    * logWarning, logInfo and logDebug differ from log only in passing an android.util.Log priority
    * to core.log.
    */
   public static void logWarning(String s) {
      checkInstance();
      getInstance().core.log(android.util.Log.WARN, s);
   }

   public static void logInfo(String s) {
      checkInstance();
      getInstance().core.log(android.util.Log.INFO, s);
   }

   public static void logDebug(String s) {
      checkInstance();
      getInstance().core.log(android.util.Log.DEBUG, s);
   }

   public static void setString(String key, String value) {
      checkInstance();
      getInstance().core.setCustomKey(key, value);
   }

   public static void setBool(String key, boolean value) {
      checkInstance();
      getInstance().core.setCustomBoolean(key, value);
   }

   public static void setDouble(String key, double value) {
      checkInstance();
      getInstance().core.setCustomDouble(key, value);
   }

   public static void setInt(String key, int value) {
      checkInstance();
      getInstance().core.setCustomInt(key, value);
   }

   /**
    * Guards every static entry point; the caller looks the instance up again afterwards rather
    * than reusing this result.
    */
   private static void checkInstance() {
      if(getInstance() == null) {
         throw new IllegalStateException(StringTable.get(509));
      }
   }
}
