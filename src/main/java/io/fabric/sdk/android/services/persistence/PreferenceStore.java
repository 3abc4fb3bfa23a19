package io.fabric.sdk.android.services.persistence;

import android.content.SharedPreferences;

/**
 * A preferences store: get() reads, edit() starts an edit, save(editor) saves it.
 */
public interface PreferenceStore {
    SharedPreferences get();

    SharedPreferences.Editor edit();

    boolean save(SharedPreferences.Editor editor);
}
