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
      // Encoded with the charset named by the table entry.
      return this.toJson(event).toString().getBytes(StringTable.get(7391));
   }

   @TargetApi(9)
   public JSONObject toJson(SessionEvent event) throws IOException {
      try {
         JSONObject root = new JSONObject();
         SessionMetadata sessionData = event.metadata;
         root.put(StringTable.get(7392), sessionData.a);
         root.put(StringTable.get(7393), sessionData.b);
         root.put(StringTable.get(7394), sessionData.c);
         // Only one of d and e is written: e when it is non-empty, otherwise d.
         if(TextUtils.isEmpty(sessionData.e)) {
            root.put(StringTable.get(7395), sessionData.d);
         } else {
            root.put(StringTable.get(7396), sessionData.e);
         }

         root.put(StringTable.get(7397), sessionData.f);
         // org.json removes a key when put is given null, so null metadata fields are left out.
         root.put(StringTable.get(7398), sessionData.g);
         root.put(StringTable.get(7399), sessionData.h);
         root.put(StringTable.get(7400), sessionData.i);
         root.put(StringTable.get(7401), sessionData.j);
         root.put(StringTable.get(7402), sessionData.k);
         root.put(StringTable.get(7403), sessionData.l);
         root.put(StringTable.get(7404), event.timestamp);
         root.put(StringTable.get(7405), event.type.toString());
         // Null maps are skipped. new JSONObject copies the map's entries.
         if(event.stringAttributes != null) {
            root.put(StringTable.get(7406), new JSONObject(event.stringAttributes));
         }

         // A null customType or predefinedName leaves its key out.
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
         // IOException(String, Throwable) exists only from API 9. Older versions keep only the
         // message.
         if(Build.VERSION.SDK_INT >= 9) {
            throw new IOException(e.getMessage(), e);
         } else {
            throw new IOException(e.getMessage());
         }
      }
   }
}
