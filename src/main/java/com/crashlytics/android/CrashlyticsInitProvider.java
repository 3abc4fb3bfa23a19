package com.crashlytics.android;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Starts the crash kits (Crashlytics: Answers, BetaKit, CrashlyticsCore) when the app starts: the manifest declares this provider, and Android
 * creates it before the first activity. ManifestCollectionCheck (an EnabledCheck) can turn the start off.
 */
public class CrashlyticsInitProvider extends ContentProvider {
    /** Whether the kit may start in this app. */
    interface EnabledCheck {
        boolean isEnabled(Context context);
    }

    @Override
    public boolean onCreate() {
        Context context = getContext();
        if (new ManifestCollectionCheck().isEnabled(context)) {
            io.fabric.sdk.android.Fabric.start(context, new io.fabric.sdk.android.InitializationCallback<Object>() {
                @Override
                public void success(Object result) {
                    io.fabric.sdk.android.Fabric.getLogger().debug(CrashlyticsInitProvider.class.getSimpleName(), "kit started: " + result);
                }

                @Override
                public void failure(Exception exception) {
                    io.fabric.sdk.android.Fabric.getLogger().error(CrashlyticsInitProvider.class.getSimpleName(), "kit not started", exception);
                }
            }, new Crashlytics());
        }
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
