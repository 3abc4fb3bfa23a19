/*
 * Wraps one named SharedPreferences file opened in private mode. Callers read through get(),
 * obtain an editor from edit(), change it, then pass it to save(). save() picks asynchronous or
 * synchronous persistence based on the platform version.
 */
package io.fabric.sdk.android.services.persistence;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import io.fabric.sdk.android.Kit;

import strings.StringTable;

public class SharedPreferencesStore implements PreferenceStore {

    private final Context context;
    private final SharedPreferences sharedPreferences;

    private final String preferenceName;

    public SharedPreferencesStore(Context context, String preferencesName) {
        if (context == null) {
            throw new IllegalStateException(StringTable.get(7930));
        }

        this.context = context;
        this.preferenceName = preferencesName;
        // The preferences object is fetched once at construction and reused for every get and edit
        // call.
        this.sharedPreferences = this.context.getSharedPreferences(this.preferenceName,
                Context.MODE_PRIVATE);
    }

    @Deprecated
    public SharedPreferencesStore(Kit kit) {
        // The file is named after the kit's runtime class, so each kit class gets its own file. A
        // null kit context reaches the IllegalStateException above.
        this(kit.getContext(), kit.getClass().getName());
    }

    @Override
    public SharedPreferences get() {
        return sharedPreferences;
    }

    @Override
    public SharedPreferences.Editor edit() {
        return sharedPreferences.edit();
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    public boolean save(SharedPreferences.Editor editor) {
        // apply() queues the write and reports nothing, so true only means it was scheduled. Older
        // versions use commit(), which writes synchronously and returns the real outcome.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            editor.apply();
            return true;
        }
        return editor.commit();
    }
}
