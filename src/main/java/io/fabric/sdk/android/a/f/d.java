package io.fabric.sdk.android.a.f;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import io.fabric.sdk.android.i;

import strings.StringTable;

public class d implements c {

    private final Context c;
    private final SharedPreferences a;

    private final String b;

    /**
     * A null context is rejected. Preferences are opened in private mode under preferencesName.
     */
    public d(Context context, String preferencesName) {
        if (context == null) {
            throw new IllegalStateException(StringTable.get(7930));
        }

        this.c = context;
        this.b = preferencesName;
        this.a = this.c.getSharedPreferences(this.b,
                Context.MODE_PRIVATE);
    }

    @Deprecated
    public d(i kit) {
        // The kit's class name becomes the preferences file name.
        this(kit.r(), kit.getClass().getName());
    }

    @Override
    public SharedPreferences a() {
        return a;
    }

    @Override
    public SharedPreferences.Editor b() {
        return a.edit();
    }

    @TargetApi(9)
    @Override
    public boolean a(SharedPreferences.Editor editor) {
        // On API 9 and later, apply() saves asynchronously and this always returns true. Older
        // versions return commit()'s actual result.
        if (Build.VERSION.SDK_INT >= 9) {
            editor.apply();
            return true;
        }
        return editor.commit();
    }
}
