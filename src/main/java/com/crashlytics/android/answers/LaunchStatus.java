/*
 * Keeps a single launched flag in a named SharedPreferences store; markLaunched sets it true and
 * hasLaunched reads it back.
 */
package com.crashlytics.android.answers;

import android.annotation.SuppressLint;
import android.content.Context;

import strings.StringTable;

class LaunchStatus {
    private final io.fabric.sdk.android.services.persistence.PreferenceStore preferenceStore;

    public static LaunchStatus create(Context context) {
        io.fabric.sdk.android.services.persistence.SharedPreferencesStore sharedStore = new io.fabric.sdk.android.services.persistence.SharedPreferencesStore(context, StringTable.get(160));
        return new LaunchStatus(sharedStore);
    }

    /**
     * This constructor accepts any PreferenceStore, while create wires in the shared-preferences
     * one.
     */
    LaunchStatus(io.fabric.sdk.android.services.persistence.PreferenceStore store) {
        this.preferenceStore = store;
    }

    @SuppressLint({"CommitPrefEdits"})
    public void markLaunched() {
        this.preferenceStore.save(this.preferenceStore.edit().putBoolean(StringTable.get(161), true));
    }

    @SuppressLint({"CommitPrefEdits"})
    public boolean hasLaunched() {
        // Defaults to false, so a fresh install or cleared app data reads as not yet launched.
        return this.preferenceStore.get().getBoolean(StringTable.get(162), false);
    }
}
