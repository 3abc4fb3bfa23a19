/*
 * Maps a JSON response object to a BetaInfo by reading six string fields under string-table keys.
 */
package com.crashlytics.android.beta;

import org.json.JSONObject;

import strings.StringTable;

/**
 * Parses a response from the Beta update service.
 */
class BetaInfoParser {

  public BetaInfo parse(JSONObject json) {
    if(json == null) {
      return null;
    }

    // optString with a null fallback leaves each absent field null rather than empty; a null json
    // returns null instead of a BetaInfo.
    String id = json.optString(StringTable.get(3394), null);
    String status = json.optString(StringTable.get(3395), null);
    String releaseNotes = json.optString(StringTable.get(3396), null);
    String updateUrl = json.optString(StringTable.get(3397), null);
    String displayVersion = json.optString(StringTable.get(3398), null);
    String identifier = json.optString(StringTable.get(3399), null);

    return new BetaInfo(id, status, updateUrl, releaseNotes, displayVersion, identifier);
  }
}
