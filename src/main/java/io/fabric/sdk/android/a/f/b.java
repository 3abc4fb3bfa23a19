package io.fabric.sdk.android.a.f;

import android.content.Context;

import io.fabric.sdk.android.i;

import java.io.File;

import strings.StringTable;

public class b implements a_2 {

    private final Context a;
    private final String b;
    private final String c_3;

    /**
     * kit.r() must be non-null. Otherwise construction fails with IllegalStateException before any
     * field is set.
     */
    public b(i kit) {
        if (kit.r() == null) {
            throw new IllegalStateException(StringTable.get(7772));
        }
        this.a = kit.r();
        this.b = kit.t();
        this.c_3 = StringTable.get(7771) + this.a.getPackageName();
    }

    @Override
    public File a() {
        return a(this.a.getFilesDir());
    }

    /**
     * Returns directory only if it exists or could be created. A null directory or a failed mkdirs
     * logs a message and returns null.
     */
    File a(File directory) {
        if (directory != null) {
            if (directory.exists() || directory.mkdirs()) {
                return directory;
            }
            io.fabric.sdk.android.c.h().d(StringTable.get(7773), StringTable.get(7774));
        } else {
            io.fabric.sdk.android.c.h().a(StringTable.get(7775), StringTable.get(7776));
        }

        return null;
    }
}
