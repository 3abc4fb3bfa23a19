/*
 * Turns a SessionEvent into one JSON object that holds the session metadata and the event fields.
 * toBytes then encodes it as text. JSON errors are turned into IOException so that callers deal
 * with a single exception type.
 */
package com.crashlytics.android.answers;

import android.annotation.TargetApi;
import android.os.Build;
import android.text.TextUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import strings.StringTable;

class SessionEventJsonTransform implements io.fabric.sdk.android.services.events.EventTransform<SessionEvent> {
   @Override
   public byte[] toBytes(SessionEvent event) throws IOException {
      // The string is encoded with the charset named by StringTable.get(7391).
      return this.toJson(event).toString().getBytes(StringTable.get(7391));
   }

   @TargetApi(Build.VERSION_CODES.GINGERBREAD)
   public JSONObject toJson(SessionEvent event) throws IOException {
      try {
         JSONObject root = new JSONObject();
         SessionMetadata sessionData = event.metadata;
         // In org.json, put with a null value removes the key, so any null metadata field is left
         // out of the output.
         root.put(StringTable.get(7392), sessionData.appIdentifier);
         root.put(StringTable.get(7393), sessionData.executionId);
         root.put(StringTable.get(7394), sessionData.installationId);
         // Only one of androidId and advertisingId is written: advertisingId if non-empty, else androidId.
         if(TextUtils.isEmpty(sessionData.advertisingId)) {
            root.put(StringTable.get(7395), sessionData.androidId);
         } else {
            root.put(StringTable.get(7396), sessionData.advertisingId);
         }

         root.put(StringTable.get(7397), sessionData.limitAdTrackingEnabled);
         root.put(StringTable.get(7398), sessionData.betaDeviceToken);
         root.put(StringTable.get(7399), sessionData.buildId);
         root.put(StringTable.get(7400), sessionData.deviceModel);
         root.put(StringTable.get(7401), sessionData.osVersion);
         root.put(StringTable.get(7402), sessionData.appVersionCode);
         root.put(StringTable.get(7403), sessionData.appVersionName);
         // The timestamp is in milliseconds, as set by the Builder.
         root.put(StringTable.get(7404), event.timestamp);
         root.put(StringTable.get(7405), event.type.toString());
         if(event.stringAttributes != null) {
            root.put(StringTable.get(7406), new JSONObject(event.stringAttributes));
         }

         // customType and predefinedName are null for most event types, and then their keys are
         // absent.
         root.put(StringTable.get(7407), event.customType);
         if(event.customAttributes != null) {
            root.put(StringTable.get(7408), new JSONObject(event.customAttributes));
         }

         root.put(StringTable.get(7409), event.predefinedName);
         if(event.predefinedAttributes != null) {
            root.put(StringTable.get(7410), new JSONObject(event.predefinedAttributes));
         }

         return root;
      } catch (JSONException e) {
         // The IOException constructor that takes a cause exists only from Gingerbread on; older
         // devices get the message alone.
         if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            throw new IOException(e.getMessage(), e);
         } else {
            throw new IOException(e.getMessage());
         }
      }
   }
}
