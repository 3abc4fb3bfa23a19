package com.crashlytics.android.answers;

import android.annotation.SuppressLint;
import android.content.Context;

import strings.StringTable;

class LaunchStatus {
    private final io.fabric.sdk.android.a.f.c preferenceStore;

    /**
     * Backed by a named preference store, so the value survives process restarts.
     */
    public static LaunchStatus create(Context context) {
        io.fabric.sdk.android.a.f.d sharedStore = new io.fabric.sdk.android.a.f.d(context, StringTable.get(160));
        return new LaunchStatus(sharedStore);
    }

    LaunchStatus(io.fabric.sdk.android.a.f.c store) {
        this.preferenceStore = store;
    }

    @SuppressLint({"CommitPrefEdits"})
    public void markLaunched() {
        this.preferenceStore.a(this.preferenceStore.b().putBoolean(StringTable.get(161), true));
    }

    @SuppressLint({"CommitPrefEdits"})
    public boolean hasLaunched() {
        // Reports false when nothing has been written yet.
        return this.preferenceStore.a().getBoolean(StringTable.get(162), false);
    }
}
