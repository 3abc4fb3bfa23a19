package io.fabric.sdk.android.a.g;

import android.content.Context;
import android.graphics.BitmapFactory;

/**
 * The app's icon as the app calls send it: a hash, b resource id, c_3 width, d height.
 */
public class n {
    public final String a;
    public final int b;
    public final int c_3;
    public final int d;

    n(String a, int b, int c, int d) {
        this.a = a;
        this.b = b;
        this.c_3 = c;
        this.d = d;
    }

    /** Null when there is no hash or the app has no icon. */
    public static n a(Context context, String iconHash) {
        int icon = context.getApplicationInfo().icon;
        if (iconHash == null || icon == 0) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), icon, bounds);
        return new n(iconHash, icon, bounds.outWidth, bounds.outHeight);
    }
}
