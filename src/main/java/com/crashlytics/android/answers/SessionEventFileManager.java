package com.crashlytics.android.answers;

import android.content.Context;

import java.util.UUID;

import strings.StringTable;

class SessionEventFileManager extends io.fabric.sdk.android.a.d.b<SessionEvent> {
   private io.fabric.sdk.android.a.g.b settings;

   SessionEventFileManager(Context context, SessionEventJsonTransform eventTransform, io.fabric.sdk.android.services.common.Clock fileStore, io.fabric.sdk.android.a.d.c filesManagerProvider) {
      super(context, eventTransform, fileStore, filesManagerProvider, 100);
   }

   @Override
   protected int b() {
      // settings is read into a local once, so the null check and the field read see the same
      // object. Until setSettings runs, b() and c() fall back to the superclass values.
      io.fabric.sdk.android.a.g.b settings = this.settings;
      return settings == null?super.b():settings.e;
   }

   @Override
   protected int c() {
      io.fabric.sdk.android.a.g.b settings = this.settings;
      return settings == null?super.c():settings.c;
   }

   @Override
   protected String a() {
      // A random UUID goes into each name, so every call yields a different name.
      UUID sessionId = UUID.randomUUID();
      return StringTable.get(7531) + StringTable.get(7532) + sessionId.toString() + StringTable.get(7533) + c.currentTimeMillis() + StringTable.get(7534);
   }

   /**
    * Replacing settings affects only later calls to b() and c().
    */
   void setSettings(io.fabric.sdk.android.a.g.b settings) {
      this.settings = settings;
   }
}
