/*
 * Uploads event files in one POST as multipart parts, with fixed headers that carry the kit
 * version and the API key. send returns whether the status code counts as success.
 */
package com.crashlytics.android.answers;


import java.io.File;
import java.util.Iterator;
import java.util.List;

import strings.StringTable;

class SessionEventUploadRequest extends io.fabric.sdk.android.services.common.AbstractKitHttpCall implements io.fabric.sdk.android.services.events.FilesSender {
   private final String apiKey;

   public SessionEventUploadRequest(io.fabric.sdk.android.Kit kit, String protocolAndHostOverride, String url, io.fabric.sdk.android.services.network.HttpRequestFactory httpRequestFactory, String apiKey) {
      super(kit, protocolAndHostOverride, url, httpRequestFactory, io.fabric.sdk.android.services.network.HttpMethod.POST);
      this.apiKey = apiKey;
   }

   @Override
   public boolean send(List<File> files) {
      // Headers are set before any part is added.
      io.fabric.sdk.android.services.network.HttpRequest httpRequest = this.getHttpRequest().header(StringTable.get(7430), StringTable.get(7431)).header(StringTable.get(7432), kit.getVersion()).header(StringTable.get(7433), this.apiKey);
      int i = 0;

      File file;
      // i numbers the parts, so three files become parts whose names end in 0, 1 and 2. An empty
      // list adds no parts.
      for(Iterator<File> iterator = files.iterator(); iterator.hasNext(); ++i) {
         file = iterator.next();
         httpRequest.part(StringTable.get(7434) + i, file.getName(), StringTable.get(7435), file);
      }

      io.fabric.sdk.android.Fabric.getLogger().debug(StringTable.get(7436), StringTable.get(7437) + files.size() + StringTable.get(7438) + this.getUrl());
      // The status code is read from the request built above.
      int statusCode = httpRequest.code();
      io.fabric.sdk.android.Fabric.getLogger().debug(StringTable.get(7439), StringTable.get(7440) + statusCode);
      // Counts as success only when ResponseParser.parse maps the status code to 0.
      return io.fabric.sdk.android.services.common.ResponseParser.parse(statusCode) == 0;
   }
}
