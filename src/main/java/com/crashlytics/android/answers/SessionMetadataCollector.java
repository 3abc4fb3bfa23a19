/*
 * Assembles SessionMetadata for each session from IdManager and the app version strings. Each
 * build call gives a new random execution id.
 */
package com.crashlytics.android.answers;

import android.content.Context;

import java.util.Map;
import java.util.UUID;

class SessionMetadataCollector {
   private final Context context;
   private final io.fabric.sdk.android.services.common.IdManager idManager;
   private final String appVersionCode;
   private final String appVersionName;

   public SessionMetadataCollector(Context context, io.fabric.sdk.android.services.common.IdManager idManager, String appVersionCode, String appVersionName) {
      this.context = context;
      this.idManager = idManager;
      this.appVersionCode = appVersionCode;
      this.appVersionName = appVersionName;
   }

   public SessionMetadata build() {
      // Missing identifier types give null from get, and that null passes on into the metadata.
      Map<io.fabric.sdk.android.services.common.IdManager.DeviceIdentifierType, String> deviceIds = this.idManager.getDeviceIdentifiers();
      String appIdentifier = this.idManager.getAppIdentifier();
      String installationId = this.idManager.getAppInstallId();
      String androidId = deviceIds.get(io.fabric.sdk.android.services.common.IdManager.DeviceIdentifierType.ANDROID_ID);
      String advertisingId = deviceIds.get(io.fabric.sdk.android.services.common.IdManager.DeviceIdentifierType.ANDROID_ADVERTISING_ID);
      Boolean limitAdTrackingEnabled = this.idManager.isLimitAdTrackingEnabled();
      // When this is null, SamplingEventFilter may drop the session's lifecycle events.
      String betaDeviceToken = deviceIds.get(io.fabric.sdk.android.services.common.IdManager.DeviceIdentifierType.FONT_TOKEN);
      String buildId = io.fabric.sdk.android.services.common.CommonUtils.getBuildId(this.context);
      String deviceModel = this.idManager.getModelName();
      String osVersion = this.idManager.getOsVersionString();
      // A new UUID on every call, so two calls never share an executionId.
      String executionId = UUID.randomUUID().toString();
      // The argument order must match the SessionMetadata constructor.
      return new SessionMetadata(appIdentifier, executionId, installationId, androidId, advertisingId, limitAdTrackingEnabled, betaDeviceToken, buildId, deviceModel, osVersion, this.appVersionCode, this.appVersionName);
   }
}
