package io.fabric.sdk.android.a.f;

import android.content.SharedPreferences;

/**
 * A preferences store: a() reads, b() starts an edit, a(editor) saves it.
 */
public interface c {
    SharedPreferences a();

    SharedPreferences.Editor b();

    boolean a(SharedPreferences.Editor editor);
}
