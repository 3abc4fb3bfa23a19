/*
 * Applies a JSON array of header objects to the app's private SharedPreferences, or resets the
 * stored settings when the array is empty. applyConfig writes some headers straight to preferences
 * and gathers name/value pairs into one JSON object that it stores after the loop. clearSettings
 * removes stored keys, then reloads ClientSettings' config, enabled flag and extras from what
 * remains.
 */
package com.ralsalor.common.settings;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.ralsalor.common.ClientSettings;

import strings.StringTable;

public final class ConfigApplier {

  public static void applyConfig( JSONObject settings, Context context ) throws JSONException {
    JSONArray headers = (JSONArray) settings.get( StringTable.get( 9069 ) );

    if ((headers == null) || (headers.length() == 0)) {
      clearSettings(context);
    }
    else {
      JSONObject entries = new JSONObject();

      for (int i = 0; i < headers.length(); i++) {
        JSONObject header = headers.getJSONObject(i);

        // Headers that pass this test feed the combined entries object; every other header goes to
        // the else branch, which writes one value per header.
        if ((header.has( StringTable.get( 9070 ) ) && !header.isNull( StringTable.get( 9071 ) )) ||
            !header.has( StringTable.get( 9072 ) )) {
          // Collect name/value entries
          if (header.has( StringTable.get( 9075 ) ) && header.has( StringTable.get( 9076 ) )) {
            // JSONObject.put replaces an existing key, so when two headers share a name only the
            // later value is kept.
            entries.put( header.getString( StringTable.get( 9077 ) ), header.getString( StringTable.get( 9078 ) ) );
          }
        }
        else {
          SharedPreferences settingPref = context.getSharedPreferences(ClientSettings.PREFS_NAME, Context.MODE_PRIVATE);
          // Each such header commits on its own, so with several of them the last one's value
          // remains.
          settingPref.edit().putString(StringTable.get( 9073 ), header.getString( StringTable.get( 9074 ) )).commit();
        }
      }

      // Store the collected entries, if any
      if (entries.length() > 0) {
        SharedPreferences settingPref = context.getSharedPreferences(ClientSettings.PREFS_NAME, Context.MODE_PRIVATE);
        settingPref.edit().putString(StringTable.get( 9079 ), entries.toString()).commit();
      }
      // otherwise, store the fallback value
      else {
        SharedPreferences settingPref = context.getSharedPreferences(ClientSettings.PREFS_NAME, Context.MODE_PRIVATE);
        // Reached when no header gave a complete name/value pair, for example when every header
        // took the else branch.
        settingPref.edit().putString(StringTable.get( 9080 ), StringTable.get( 9081 )).commit();
      }
    }
  }


  public static void clearSettings( Context context ) {
    SharedPreferences prefs = context.getSharedPreferences(ClientSettings.PREFS_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = prefs.edit();
    editor.remove( StringTable.get( 9062 ) );
    editor.remove( StringTable.get( 9063 ) );
    editor.remove( StringTable.get( 9064 ) );
    editor.commit();

    // The reload runs after the removals are committed, and each read falls back to the default
    // given here when its key is absent.
    ClientSettings.setConfig(ClientSettings.Config.parse(prefs.getString(StringTable.get( 9065 ), ClientSettings.defaultConfig().toString())));
    ClientSettings.setEnabled(prefs.getBoolean(StringTable.get( 9066 ), true));
    try {
      // A parse failure is ignored, so the extras are not set here.
      ClientSettings.setExtras(ClientSettings.parseExtras(new JSONObject(prefs.getString(StringTable.get( 9067 ), StringTable.get( 9068 ))))); //$NON-NLS-1$
    } catch (JSONException e) {
      // Do nothing
    }
  }
}
