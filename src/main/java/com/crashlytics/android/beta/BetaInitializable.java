package com.crashlytics.android.beta;

import android.content.Context;

import io.fabric.sdk.android.a.b.k;
import io.fabric.sdk.android.a.b.p;

/**
 * Takes what an update check needs, once BetaKit has it.
 */
interface BetaInitializable {
  void setup(
      Context context,
      BetaKit betaKit,
      p settings,
      io.fabric.sdk.android.a.g.f buildSettings,
      BetaProperties properties,
      io.fabric.sdk.android.a.f.c preferenceStore,
      k clock,
      io.fabric.sdk.android.a.e.e httpFactory);
}
