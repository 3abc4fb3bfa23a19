package io.fabric.sdk.android.services.settings;

import android.content.Context;
import android.graphics.BitmapFactory;

/**
 * The app's icon as the app calls send it: its hash, resource id, width and height.
 */
public class IconRequest {
    public final String hash;
    public final int resourceId;
    public final int width;
    public final int height;

    IconRequest(String hash, int resourceId, int width, int height) {
        this.hash = hash;
        this.resourceId = resourceId;
        this.width = width;
        this.height = height;
    }

    /** Null when there is no hash or the app has no icon. */
    public static IconRequest build(Context context, String iconHash) {
        int icon = context.getApplicationInfo().icon;
        if (iconHash == null || icon == 0) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), icon, bounds);
        return new IconRequest(iconHash, icon, bounds.outWidth, bounds.outHeight);
    }
}
