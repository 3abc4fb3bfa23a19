package com.crashlytics.android.answers;

import android.content.Context;

import java.util.UUID;

import strings.StringTable;

class SessionEventFileManager extends io.fabric.sdk.android.services.events.EventsFilesManager<SessionEvent> {
   private io.fabric.sdk.android.services.settings.AnalyticsSettings settings;

   SessionEventFileManager(Context context, SessionEventJsonTransform eventTransform, io.fabric.sdk.android.services.common.Clock clock, io.fabric.sdk.android.services.events.EventsStorage storage) {
      super(context, eventTransform, clock, storage, 100);
   }

   @Override
   protected int getMaxFilesToKeep() {
      // settings is read into a local once, so the null check and the field read see the same
      // object. Until setSettings runs, getMaxFilesToKeep() and getMaxByteSizePerFile() fall back
      // to the superclass values.
      io.fabric.sdk.android.services.settings.AnalyticsSettings settings = this.settings;
      return settings == null?super.getMaxFilesToKeep():settings.maxFilesToKeep;
   }

   @Override
   protected int getMaxByteSizePerFile() {
      io.fabric.sdk.android.services.settings.AnalyticsSettings settings = this.settings;
      return settings == null?super.getMaxByteSizePerFile():settings.maxByteSizePerFile;
   }

   @Override
   protected String nextRollOverFileName() {
      // A random UUID goes into each name, so every call yields a different name.
      UUID sessionId = UUID.randomUUID();
      return StringTable.get(7531) + StringTable.get(7532) + sessionId.toString() + StringTable.get(7533) + clock.currentTimeMillis() + StringTable.get(7534);
   }

   /**
    * Replacing settings affects only later calls to getMaxFilesToKeep() and
    * getMaxByteSizePerFile().
    */
   void setSettings(io.fabric.sdk.android.services.settings.AnalyticsSettings settings) {
      this.settings = settings;
   }
}
