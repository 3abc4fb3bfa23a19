/*
 * Holds six package-visible string fields. The constructor sets each one once, exactly as passed
 * and with no checks, so any of them may be null.
 */
package com.crashlytics.android.beta;

/**
 * One answer of the update service: the build on offer.
 */
class BetaInfo {
  final String id;
  final String status;
  final String updateUrl;
  final String releaseNotes;
  final String displayVersion;
  final String identifier;

  BetaInfo(String id, String status, String updateUrl, String releaseNotes, String displayVersion, String identifier) {
    this.id = id;
    this.status = status;
    this.updateUrl = updateUrl;
    this.releaseNotes = releaseNotes;
    this.displayVersion = displayVersion;
    this.identifier = identifier;
  }
}
