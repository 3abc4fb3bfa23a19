package io.fabric.sdk.android.a.b;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Helpers of the kits.
 */
public class i {
    static final String BUILD_ID = "build_id";

    public static void a(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }

    /** Closes quietly; a failure is logged with message. */
    public static void a(Closeable closeable, String message) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                io.fabric.sdk.android.c.h().e(i.class.getSimpleName(), message, e);
            }
        }
    }

    public static String a(InputStream inputStream) throws IOException {
        return new String(b(inputStream), StandardCharsets.UTF_8);
    }

    private static byte[] b(InputStream inputStream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = inputStream.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** The SHA-1 hex of the non-empty parts joined, or null when every part is empty. */
    public static String a(String... parts) {
        StringBuilder joined = new StringBuilder();
        for (String part : parts) {
            if (!d(part)) {
                joined.append(part);
            }
        }
        if (joined.length() == 0) {
            return null;
        }
        return c(joined.toString().getBytes(StandardCharsets.UTF_8));
    }

    public static String a(byte[] data) {
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static String c(byte[] data) {
        try {
            return a(MessageDigest.getInstance("SHA-1").digest(data));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The app's manifest meta-data value under name, or null. */
    public static String b(Context context, String name) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object value = metaData == null ? null : metaData.get(name);
            return value == null ? null : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The app's manifest meta-data boolean under name, or defaultValue. */
    public static boolean a(Context context, String name, boolean defaultValue) {
        String value = b(context, name);
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    public static boolean i(Context context) {
        return (context.getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean d(String value) {
        return value == null || value.length() == 0;
    }

    /** The build id the app carries (meta-data BUILD_ID), or null. */
    public static String m(Context context) {
        return b(context, BUILD_ID);
    }

    /** The SHA-1 hex of the app's icon, or null when it has none. */
    public static String k(Context context) {
        int icon = context.getApplicationInfo().icon;
        if (icon == 0) {
            return null;
        }
        InputStream in = null;
        try {
            in = context.getResources().openRawResource(icon);
            return c(b(in));
        } catch (Exception e) {
            io.fabric.sdk.android.c.h().e(i.class.getSimpleName(), "icon not read", e);
            return null;
        } finally {
            a((Closeable) in);
        }
    }

    /** Debug log of the kits' event code. */
    public static void a(Context context, String message) {
        io.fabric.sdk.android.c.h().a(i.class.getSimpleName(), message);
    }

    public static void a(Context context, String message, Throwable throwable) {
        io.fabric.sdk.android.c.h().e(i.class.getSimpleName(), message, throwable);
    }
}
