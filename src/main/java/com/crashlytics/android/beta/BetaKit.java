/*
 * Fabric kit that decides whether update checks can run and hands the needed collaborators to an
 * initializer. onPreExecute picks the initializer from the SDK level and must run before
 * doInBackground, whose setup call relies on that field. initializeBeta reads a build identifier
 * through a cache backed by ApkBuildIdReader. It then loads update settings and a properties
 * asset, and calls setup only when all are usable. The same build identifier is also exposed as
 * the FONT_TOKEN device identifier.
 */
package com.crashlytics.android.beta;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import io.fabric.sdk.android.services.common.DeviceIdentifierProvider;
import io.fabric.sdk.android.services.common.IdManager;
import io.fabric.sdk.android.services.common.SystemTimeClock;
import io.fabric.sdk.android.services.settings.Settings;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import strings.StringTable;

public class BetaKit extends io.fabric.sdk.android.Kit<Boolean> implements DeviceIdentifierProvider {
  private final io.fabric.sdk.android.services.cache.MemoryValueCache<String> stringCache;
  private final ApkBuildIdReader buildIdReader;
  private BetaInitializable initializer;

  public BetaKit() {
    this.stringCache = new io.fabric.sdk.android.services.cache.MemoryValueCache<>();
    this.buildIdReader = new ApkBuildIdReader();
  }

  @Override
  protected Boolean doInBackground() {
    // true means a build identifier was found, not that setup ran.
    return initializeBeta();
  }

  @Override
  @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
  protected boolean onPreExecute() {
    final Application application = (Application) getContext().getApplicationContext();
    initializer = createInitializer(Build.VERSION.SDK_INT, application);
    return true;
  }

  protected Boolean initializeBeta() {
    io.fabric.sdk.android.Fabric.getLogger().debug(StringTable.get(3881), StringTable.get(3882));

    final Context context = getContext();
    final IdManager idManager = getIdManager();

    final String buildId = readBuildId(context, idManager.getInstallerPackageName());
    // Without a build identifier, settings and properties are never loaded and the kit reports
    // false.
    if (TextUtils.isEmpty(buildId)) {
      io.fabric.sdk.android.Fabric.getLogger().debug(StringTable.get(3883), StringTable.get(3884));
      return false;
    }

    io.fabric.sdk.android.Fabric.getLogger().debug(StringTable.get(3885), StringTable.get(3886));

    final io.fabric.sdk.android.services.settings.UpdateSettings updateSettings = loadSettings();
    final BetaProperties properties = loadProperties(context);

    // When the configuration is incomplete, setup is skipped without logging and the method still
    // returns true.
    if (isConfigured(updateSettings, properties)) {
      // A new preference store, clock and request factory are created on each call and owned by
      // the initializer from then on.
      initializer.setup(
          context,
          this,
          idManager,
          updateSettings,
          properties,
          new io.fabric.sdk.android.services.persistence.SharedPreferencesStore(this),
          new SystemTimeClock(),
          new io.fabric.sdk.android.services.network.DefaultHttpRequestFactory(io.fabric.sdk.android.Fabric.getLogger())
      );
    }

    return true;
  }

  @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
  BetaInitializable createInitializer(int sdkInt, Application application) {
    // ICE_CREAM_SANDWICH is API level 14, so sdkInt 13 gets a DefaultBetaInitializer and 14 or
    // higher gets an ExecutorBetaInitializer using Fabric's lifecycle manager and executor.
    if (sdkInt >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      final io.fabric.sdk.android.ActivityLifecycleManager lifecycleManager = getFabric().getActivityLifecycleManager();
      final ExecutorService initExecutorService = getFabric().getExecutorService();
      return new ExecutorBetaInitializer(
          lifecycleManager,
          initExecutorService);
    } else {
      return new DefaultBetaInitializer();
    }
  }

  @Override
  public Map<IdManager.DeviceIdentifierType, String> getDeviceIdentifiers() {
    final String installerPackageName = getIdManager().getInstallerPackageName();
    final String buildId = readBuildId(getContext(), installerPackageName);

    Map<IdManager.DeviceIdentifierType, String> headers = new HashMap<>();
    // A null or empty build identifier yields an empty map, never null.
    if (!TextUtils.isEmpty(buildId)) {
      headers.put(IdManager.DeviceIdentifierType.FONT_TOKEN, buildId);
    }
    return headers;
  }

  /**
   * Only checks that the values are present; the fields inside properties can still be null.
   */
  boolean isConfigured(io.fabric.sdk.android.services.settings.UpdateSettings updateSettings, BetaProperties properties) {
    if (updateSettings == null) {
      return false;
    }

    if (TextUtils.isEmpty(updateSettings.url)) {
      return false;
    }

    if (properties == null) {
      return false;
    }

    return true;
  }

  /**
   * Returns the cached build identifier read from the APK, or null if it is missing or has the
   * default value.
   */
  private String readBuildId(Context context, String installerPackageName) {
    String buildId = null;

    try {
      // The value comes from stringCache with buildIdReader as the loader. equals is called on the
      // table value, so a null value simply stays null.
      String value = stringCache.get(context, buildIdReader);
      if (!StringTable.get(3874).equals(value)) {
        buildId = value;
      }
    } catch (Exception e) {
      // Any exception from the cache or loader is logged and leaves buildId null.
      io.fabric.sdk.android.Fabric.getLogger().error(StringTable.get(3875), StringTable.get(3876), e);
    }

    // Only whether an identifier exists is logged, not its value.
    io.fabric.sdk.android.Fabric.getLogger()
        .debug(StringTable.get(3877), StringTable.get(3878) + !TextUtils.isEmpty(buildId));
    return buildId;
  }

  private io.fabric.sdk.android.services.settings.UpdateSettings loadSettings() {
    final io.fabric.sdk.android.services.settings.SettingsData settings = Settings.getInstance().awaitSettingsData();
    if (settings != null) {
      // settings.update may itself be null, which isConfigured rejects.
      return settings.update;
    }
    return null;
  }

  private BetaProperties loadProperties(Context context) {
    BetaProperties properties = null;
    InputStream in = null;
    // the message logged when closing fails depends on how loading ended
    boolean loadFailed = false;
    boolean completed = false;

    try {
      try {
        in = context.getAssets().open(StringTable.get(3861));
        if (in != null) {
          properties = BetaProperties.fromStream(in);
          io.fabric.sdk.android.Fabric.getLogger()
              .debug(StringTable.get(3862), properties.instanceId
                  + StringTable.get(3863) + properties.buildVersion
                  + StringTable.get(3864) + properties.apiKey
                  + StringTable.get(3865) + properties.buildId);
        }
      } catch (Exception e) {
        // The catch takes every Exception, so completed stays false only for an Error. The three
        // close-failure messages distinguish an Error, a failed load and a normal load.
        loadFailed = true;
        io.fabric.sdk.android.Fabric.getLogger()
            .error(StringTable.get(3868), StringTable.get(3869), e);
      }
      completed = true;
    } finally {
      if (in != null) {
        try {
          in.close();
        } catch (IOException e) {
          if (!completed) {
            io.fabric.sdk.android.Fabric.getLogger()
                .error(StringTable.get(3872), StringTable.get(3873), e);
          } else if (loadFailed) {
            io.fabric.sdk.android.Fabric.getLogger()
                .error(StringTable.get(3870), StringTable.get(3871), e);
          } else {
            io.fabric.sdk.android.Fabric.getLogger()
                .error(StringTable.get(3866), StringTable.get(3867), e);
          }
        }
      }
    }
    // null when the asset cannot be opened or parsed.
    return properties;
  }

  String getProtocolAndHostOverride() {
    // The returned value is passed to BetaInfoRequest as its protocol and host override.
    return io.fabric.sdk.android.services.common.CommonUtils.getMetaDataString(getContext(), StringTable.get(3887));
  }

  @Override
  public String getVersion() {
    return StringTable.get(3879);
  }

  @Override
  public String getIdentifier() {
    return StringTable.get(3880);
  }
}
