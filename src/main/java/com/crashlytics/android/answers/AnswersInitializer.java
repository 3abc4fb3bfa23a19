package com.crashlytics.android.answers;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;


import java.util.concurrent.ScheduledExecutorService;

import strings.StringTable;

class AnswersInitializer implements l.a_2 {
   final f eventProcessor;
   final io.fabric.sdk.android.a_2 lifecycleManager;
   final l executor;
   final i installation;
   private final long installTimestamp;

   /**
    * Builds the whole graph. One scheduled executor is shared by l and f, so their tasks run on
    * the same executor.
    */
   public static AnswersInitializer create(io.fabric.sdk.android.i kit, Context context, io.fabric.sdk.android.a.b.p idManager, String buildId, String appIdentifier, long installTimestamp) {
      SessionMetadataCollector sessionMetadataCollector = new SessionMetadataCollector(context, idManager, buildId, appIdentifier);
      g filesManagerProvider = new g(context, new io.fabric.sdk.android.a.f.b(kit));
      io.fabric.sdk.android.a.e.b httpRequestFactory = new io.fabric.sdk.android.a.e.b(io.fabric.sdk.android.c.h());
      io.fabric.sdk.android.a_2 lifecycleManager = new io.fabric.sdk.android.a_2(context);
      ScheduledExecutorService scheduledExecutorService = io.fabric.sdk.android.a.b.n.b(StringTable.get(7666));
      l executor = new l(scheduledExecutorService);
      t rootEventHandler = new t(context);
      f eventsHandler = new f(kit, context, filesManagerProvider, sessionMetadataCollector, httpRequestFactory, scheduledExecutorService, rootEventHandler);
      i launchStatus = i.a(context);
      return new AnswersInitializer(eventsHandler, lifecycleManager, executor, launchStatus, installTimestamp);
   }

   AnswersInitializer(f eventProcessor, io.fabric.sdk.android.a_2 lifecycleManager, l executor, i installation, long installTimestamp) {
      this.eventProcessor = eventProcessor;
      this.lifecycleManager = lifecycleManager;
      this.executor = executor;
      this.installation = installation;
      this.installTimestamp = installTimestamp;
   }

   /**
    * Order matters here. The processor's b() runs before lifecycle callbacks are registered, so it
    * is ready for the first callback. The executor is given this as listener afterwards.
    */
   public void start() {
      this.eventProcessor.b();
      this.lifecycleManager.a(new h(this, this.executor));
      this.executor.a(this);
      // The install event is sent only when enabled. installation.a() runs only after the event
      // has been queued.
      if(this.isEnabled()) {
         // Uses the timestamp passed to create, not the current time.
         this.onInstall(this.installTimestamp);
         this.installation.a();
      }

   }

   /**
    * Lifecycle callbacks are unregistered before the processor's a(), so no new lifecycle events
    * arrive during that call.
    */
   public void stop() {
      this.lifecycleManager.a();
      this.eventProcessor.a();
   }

   public void onCustomEvent(n event) {
      io.fabric.sdk.android.c.h().a(StringTable.get(7675), StringTable.get(7676) + event);
      this.eventProcessor.a(SessionEvent.customEvent(event));
   }

   public void onPredefinedEvent(AnswersEvent event) {
      io.fabric.sdk.android.c.h().a(StringTable.get(7673), StringTable.get(7674) + event);
      this.eventProcessor.a(SessionEvent.predefinedEvent(event));
   }

   public void onCrash(String sessionIdentifier, String crashId) {
      // Crash events must not be sent from the main thread. Such a call throws
      // IllegalStateException.
      if(Looper.myLooper() == Looper.getMainLooper()) {
         throw new IllegalStateException(StringTable.get(7679));
      } else {
         io.fabric.sdk.android.c.h().a(StringTable.get(7677), StringTable.get(7678));
         // Crash events go through c(...), install events through b(...), and all others through
         // a(...).
         this.eventProcessor.c(SessionEvent.crashEventWithMessage(sessionIdentifier, crashId));
      }
   }

   public void onInstall(long installedAtInMillis) {
      io.fabric.sdk.android.c.h().a(StringTable.get(7669), StringTable.get(7670));
      this.eventProcessor.b(SessionEvent.installEvent(installedAtInMillis));
   }

   public void onLifecycle(Activity activity, SessionEvent.Type type) {
      io.fabric.sdk.android.c.h().a(StringTable.get(7671), StringTable.get(7672) + type.name());
      this.eventProcessor.a(SessionEvent.lifecycleEvent(type, activity));
   }

   /**
    * This is the callback from l, and it calls the processor's c().
    */
   @Override
   public void a() {
      io.fabric.sdk.android.c.h().a(StringTable.get(7667), StringTable.get(7668));
      this.eventProcessor.c();
   }

   /**
    * Log messages are ignored here.
    */
   public void onLogMessage(String msg) {
   }

   public void onSettingsLoaded(io.fabric.sdk.android.a.g.b settingsData, String apiKey) {
      // settingsData.j reaches the executor before the processor gets the settings.
      this.executor.a(settingsData.j);
      this.eventProcessor.a(settingsData, apiKey);
   }

   boolean isEnabled() {
      // Enabled exactly when installation.b() is false.
      return !this.installation.b();
   }
}
