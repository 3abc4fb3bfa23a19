/*
 * A single-method contract that takes the context, kit, ids, update settings, properties,
 * preference store, clock and HTTP factory in one call.
 */
package com.crashlytics.android.beta;

import android.content.Context;

import io.fabric.sdk.android.services.common.Clock;
import io.fabric.sdk.android.services.common.IdManager;

/**
 * Takes what an update check needs, once BetaKit has it.
 */
interface BetaInitializable {
  /**
   * Returns nothing and declares no checked exception.
   */
  void setup(
      Context context,
      BetaKit betaKit,
      IdManager idManager,
      io.fabric.sdk.android.services.settings.UpdateSettings buildSettings,
      BetaProperties properties,
      io.fabric.sdk.android.services.persistence.PreferenceStore preferenceStore,
      Clock clock,
      io.fabric.sdk.android.services.network.HttpRequestFactory httpFactory);
}
