package com.crashlytics.android.beta;

/**
 * For systems without activity callbacks: enabled from the start, so setup checks at once.
 */
class DefaultBetaInitializer extends AbstractBetaInitializer {
  DefaultBetaInitializer() {
    super(true);
  }
}
