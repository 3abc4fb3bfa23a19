package com.crashlytics.android.answers;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;


import java.util.concurrent.ScheduledExecutorService;

import strings.StringTable;

class AnswersInitializer implements SessionAnalyticsExecutor.BackgroundListener {
   final EventsHandler eventProcessor;
   final io.fabric.sdk.android.ActivityLifecycleManager lifecycleManager;
   final SessionAnalyticsExecutor executor;
   final LaunchStatus installation;
   private final long installTimestamp;

   /**
    * Builds the whole graph. One scheduled executor is shared by SessionAnalyticsExecutor and EventsHandler, so their tasks run on
    * the same executor.
    */
   public static AnswersInitializer create(io.fabric.sdk.android.Kit kit, Context context, io.fabric.sdk.android.services.common.IdManager idManager, String appVersionCode, String appVersionName, long installTimestamp) {
      SessionMetadataCollector sessionMetadataCollector = new SessionMetadataCollector(context, idManager, appVersionCode, appVersionName);
      FilesManagerProvider filesManagerProvider = new FilesManagerProvider(context, new io.fabric.sdk.android.services.persistence.KitFileStore(kit));
      io.fabric.sdk.android.services.network.DefaultHttpRequestFactory httpRequestFactory = new io.fabric.sdk.android.services.network.DefaultHttpRequestFactory(io.fabric.sdk.android.Fabric.getLogger());
      io.fabric.sdk.android.ActivityLifecycleManager lifecycleManager = new io.fabric.sdk.android.ActivityLifecycleManager(context);
      ScheduledExecutorService scheduledExecutorService = io.fabric.sdk.android.services.common.ExecutorUtils.buildSingleThreadScheduledExecutor(StringTable.get(7666));
      SessionAnalyticsExecutor executor = new SessionAnalyticsExecutor(scheduledExecutorService);
      AnswersEventHandler rootEventHandler = new AnswersEventHandler(context);
      EventsHandler eventsHandler = new EventsHandler(kit, context, filesManagerProvider, sessionMetadataCollector, httpRequestFactory, scheduledExecutorService, rootEventHandler);
      LaunchStatus launchStatus = LaunchStatus.create(context);
      return new AnswersInitializer(eventsHandler, lifecycleManager, executor, launchStatus, installTimestamp);
   }

   AnswersInitializer(EventsHandler eventProcessor, io.fabric.sdk.android.ActivityLifecycleManager lifecycleManager, SessionAnalyticsExecutor executor, LaunchStatus installation, long installTimestamp) {
      this.eventProcessor = eventProcessor;
      this.lifecycleManager = lifecycleManager;
      this.executor = executor;
      this.installation = installation;
      this.installTimestamp = installTimestamp;
   }

   /**
    * Order matters here. The processor's enableEvents() runs before lifecycle callbacks are registered, so it
    * is ready for the first callback. The executor is given this as listener afterwards.
    */
   public void start() {
      this.eventProcessor.enableEvents();
      this.lifecycleManager.registerCallbacks(new LifecycleListener(this, this.executor));
      this.executor.addListener(this);
      // The install event is sent only at the first launch. installation.markLaunched() runs only after the event
      // has been queued.
      if(this.isFirstLaunch()) {
         // Uses the timestamp passed to create, not the current time.
         this.onInstall(this.installTimestamp);
         this.installation.markLaunched();
      }

   }

   /**
    * Lifecycle callbacks are unregistered before the processor's disableEvents(), so no new lifecycle events
    * arrive during that call.
    */
   public void stop() {
      this.lifecycleManager.resetCallbacks();
      this.eventProcessor.disableEvents();
   }

   public void onCustomEvent(PredefinedEvent event) {
      io.fabric.sdk.android.Fabric.getLogger().debug(StringTable.get(7675), StringTable.get(7676) + event);
      this.eventProcessor.enqueueEvent(SessionEvent.customEvent(event));
   }

   public void onPredefinedEvent(AnswersEvent event) {
      io.fabric.sdk.android.Fabric.getLogger().debug(StringTable.get(7673), StringTable.get(7674) + event);
      this.eventProcessor.enqueueEvent(SessionEvent.predefinedEvent(event));
   }

   public void onCrash(String sessionIdentifier, String crashId) {
      // Crash events must not be sent from the main thread. Such a call throws
      // IllegalStateException.
      if(Looper.myLooper() == Looper.getMainLooper()) {
         throw new IllegalStateException(StringTable.get(7679));
      } else {
         io.fabric.sdk.android.Fabric.getLogger().debug(StringTable.get(7677), StringTable.get(7678));
         // Crash events go through enqueueEventSync, install events through enqueueEventAndFlush,
         // and all others through enqueueEvent.
         this.eventProcessor.enqueueEventSync(SessionEvent.crashEventWithMessage(sessionIdentifier, crashId));
      }
   }

   public void onInstall(long installedAtInMillis) {
      io.fabric.sdk.android.Fabric.getLogger().debug(StringTable.get(7669), StringTable.get(7670));
      this.eventProcessor.enqueueEventAndFlush(SessionEvent.installEvent(installedAtInMillis));
   }

   public void onLifecycle(Activity activity, SessionEvent.Type type) {
      io.fabric.sdk.android.Fabric.getLogger().debug(StringTable.get(7671), StringTable.get(7672) + type.name());
      this.eventProcessor.enqueueEvent(SessionEvent.lifecycleEvent(type, activity));
   }

   /**
    * This is the callback from SessionAnalyticsExecutor, and it calls the processor's sendEvents().
    */
   @Override
   public void onBackground() {
      io.fabric.sdk.android.Fabric.getLogger().debug(StringTable.get(7667), StringTable.get(7668));
      this.eventProcessor.sendEvents();
   }

   /**
    * Log messages are ignored here.
    */
   public void onLogMessage(String msg) {
   }

   public void onSettingsLoaded(io.fabric.sdk.android.services.settings.AnalyticsSettings settingsData, String protocolAndHostOverride) {
      // settingsData.flushOnBackground reaches the executor before the processor gets the
      // settings.
      this.executor.setFlushOnBackground(settingsData.flushOnBackground);
      this.eventProcessor.updateSettings(settingsData, protocolAndHostOverride);
   }

   boolean isFirstLaunch() {
      // True exactly when hasLaunched() is false.
      return !this.installation.hasLaunched();
   }
}
