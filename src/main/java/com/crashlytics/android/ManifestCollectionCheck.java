/*
 * Reads the app's manifest meta-data to decide whether collection is on. It is off only when
 * meta-data exists and the flag under StringTable.get(753) is explicitly false.
 */
package com.crashlytics.android;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import strings.StringTable;

class ManifestCollectionCheck implements CrashlyticsInitProvider.EnabledCheck {
   @Override
   public boolean isEnabled(Context context) {
      Bundle metaData;
      boolean enabled = true;

      try {
         // Without PackageManager.GET_META_DATA, metaData is not filled in.
         metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
         // A missing key falls back to true, so only an explicit false disables collection.
         if(metaData != null && !metaData.getBoolean(StringTable.get(753), true)) {
            enabled = false;
         }

         return enabled;
      } catch (PackageManager.NameNotFoundException e) {
         return true;
      }
   }
}
