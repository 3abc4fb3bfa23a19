package com.crashlytics.android.beta;

import android.annotation.SuppressLint;
import android.content.Context;

import io.fabric.sdk.android.services.common.Clock;
import io.fabric.sdk.android.services.common.IdManager;

import java.util.concurrent.atomic.AtomicBoolean;

import strings.StringTable;

/**
 * Holds the collaborators passed to setup and runs an update check only once both the initialized
 * and the enabled flags are set. Either flag may be set first.
 */
abstract class AbstractBetaInitializer implements BetaInitializable {

  private Context context;
  private BetaKit betaKit;
  private IdManager idManager;
  private io.fabric.sdk.android.services.settings.UpdateSettings buildSettings;
  private BetaProperties properties;
  private io.fabric.sdk.android.services.persistence.PreferenceStore preferenceStore;
  private Clock clock;
  private io.fabric.sdk.android.services.network.HttpRequestFactory httpFactory;

  private final AtomicBoolean initialized = new AtomicBoolean();
  /**
   * Starts from the constructor argument. The no-arg constructor starts disabled, so a check then
   * waits for markEnabled.
   */
  private final AtomicBoolean enabled;

  private long lastCheckTime = 0;

  public AbstractBetaInitializer(boolean enabled) {
    this.enabled = new AtomicBoolean(enabled);
  }

  public AbstractBetaInitializer() {
    this(false);
  }

  @Override
  public void setup(
      Context context,
      BetaKit betaKit,
      IdManager idManager,
      io.fabric.sdk.android.services.settings.UpdateSettings buildSettings,
      BetaProperties properties,
      io.fabric.sdk.android.services.persistence.PreferenceStore preferenceStore,
      Clock clock,
      io.fabric.sdk.android.services.network.HttpRequestFactory httpFactory) {

    this.context = context;
    this.betaKit = betaKit;
    this.idManager = idManager;
    this.buildSettings = buildSettings;
    this.properties = properties;
    this.preferenceStore = preferenceStore;
    this.clock = clock;
    this.httpFactory = httpFactory;
    // Only starts a check if the initializer was already enabled. Otherwise, whoever calls
    // markEnabled starts it when that returns true.
    if (markInitialized()) {
      checkForUpdates();
    }
  }

  /**
   * Marks this initializer as enabled. If initialization has already completed, checking for
   * updates should start.
   *
   * @return the initialized state
   */
  protected boolean markEnabled() {
    enabled.set(true);
    return initialized.get();
  }

  /**
   * Marks initialization as completed. Initialization completes when the context is available. The
   * enabled state will be returned. If enabled is true, then checking for updates should start.
   *
   * @return the enabled state
   */
  boolean markInitialized() {
    initialized.set(true);
    return enabled.get();
  }

  /**
   * Checks for new app updates once the update check delay has passed since the last check.
   */
  @SuppressLint("CommitPrefEdits")
  protected void checkForUpdates() {
    // drop a stale stored preference before checking
    synchronized (preferenceStore) {
      if (preferenceStore.get().contains(StringTable.get(3997))) {
        preferenceStore.save(preferenceStore.edit().remove(StringTable.get(3998)));
      }
    }

    final long now = clock.currentTimeMillis();
    // The setting is in seconds. For example, 3600 becomes 3,600,000 ms. The 1000L keeps the
    // product in long arithmetic.
    final long updateCheckDelayMillis = buildSettings.intervalSeconds * 1000L;

    io.fabric.sdk.android.Fabric.getLogger()
        .debug(
            StringTable.get(3999),
            StringTable.get(4000) + updateCheckDelayMillis);
    io.fabric.sdk.android.Fabric.getLogger()
        .debug(StringTable.get(4001), StringTable.get(4002) + getLastCheckTime());

    // lastCheckTime starts at 0, so the first check runs as soon as now reaches the delay.
    long nextCheck = getLastCheckTime() + updateCheckDelayMillis;
    io.fabric.sdk.android.Fabric.getLogger()
        .debug(
            StringTable.get(4003),
            StringTable.get(4004) + now + StringTable.get(4005) + nextCheck);

    if (now >= nextCheck) {
      try {
        fetchBetaInfo();
      } finally {
        // The time is recorded even when the fetch throws, so a failing fetch is not retried until
        // the delay has passed again.
        setLastCheckTime(now);
      }
    } else {
      io.fabric.sdk.android.Fabric.getLogger()
          .debug(
              StringTable.get(4006),
              StringTable.get(4007));
    }
  }

  private void fetchBetaInfo() {
    io.fabric.sdk.android.Fabric.getLogger()
        .debug(StringTable.get(3995), StringTable.get(3996));
    String apiKey = new io.fabric.sdk.android.services.common.ApiKey().getValue(context);
    String betaDeviceToken = idManager.getDeviceIdentifiers().get(IdManager.DeviceIdentifierType.FONT_TOKEN);
    // buildSettings.url is the request URL. BetaKit only calls setup after checking that it is
    // non-empty.
    final BetaInfoRequest request =
        new BetaInfoRequest(
            betaKit,
            betaKit.getProtocolAndHostOverride(),
            buildSettings.url,
            httpFactory,
            new BetaInfoParser()
        );
    request.fetch(apiKey, betaDeviceToken, properties);
  }

  /**
   * Sets the time of the last update check.
   *
   * @param lastCheckTime time of the last check
   */
  void setLastCheckTime(long lastCheckTime) {
    this.lastCheckTime = lastCheckTime;
  }

  /**
   * @return time of the last update check
   */
  long getLastCheckTime() {
    return lastCheckTime;
  }
}
