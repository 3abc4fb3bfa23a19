package io.fabric.sdk.android.services.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.Flushable;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Comparator;

/**
 * Helpers of the kits.
 */
public class CommonUtils {
    static final String BUILD_ID = "build_id";

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }

    /** Closes quietly; a failure is logged with message. */
    public static void closeOrLog(Closeable closeable, String message) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                io.fabric.sdk.android.Fabric.getLogger().error(CommonUtils.class.getSimpleName(), message, e);
            }
        }
    }

    public static String streamToString(InputStream inputStream) throws IOException {
        return new String(streamToBytes(inputStream), StandardCharsets.UTF_8);
    }

    /** The stream's bytes, read to its end. */
    public static byte[] streamToBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = inputStream.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** The SHA-1 hex of the non-empty parts joined, or null when every part is empty. */
    public static String sha1HexOfParts(String... parts) {
        StringBuilder joined = new StringBuilder();
        for (String part : parts) {
            if (!isNullOrEmpty(part)) {
                joined.append(part);
            }
        }
        if (joined.length() == 0) {
            return null;
        }
        return sha1Hex(joined.toString().getBytes(StandardCharsets.UTF_8));
    }

    public static String toHex(byte[] data) {
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static String sha1Hex(byte[] data) {
        try {
            return toHex(MessageDigest.getInstance("SHA-1").digest(data));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The app's manifest meta-data value under name, or null. */
    public static String getMetaDataString(Context context, String name) {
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
    public static boolean getMetaDataBoolean(Context context, String name, boolean defaultValue) {
        String value = getMetaDataString(context, name);
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    public static boolean isAppDebuggable(Context context) {
        return (context.getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.length() == 0;
    }

    /** The build id the app carries (meta-data BUILD_ID), or null. */
    public static String getBuildId(Context context) {
        return getMetaDataString(context, BUILD_ID);
    }

    /** The SHA-1 hex of the app's icon, or null when it has none. */
    public static String getIconHash(Context context) {
        int icon = context.getApplicationInfo().icon;
        if (icon == 0) {
            return null;
        }
        InputStream in = null;
        try {
            in = context.getResources().openRawResource(icon);
            return sha1Hex(streamToBytes(in));
        } catch (Exception e) {
            io.fabric.sdk.android.Fabric.getLogger().error(CommonUtils.class.getSimpleName(), "icon not read", e);
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /** Debug log of the kits' event code. */
    public static void logDebug(Context context, String message) {
        io.fabric.sdk.android.Fabric.getLogger().debug(CommonUtils.class.getSimpleName(), message);
    }

    public static void logError(Context context, String message, Throwable throwable) {
        io.fabric.sdk.android.Fabric.getLogger().error(CommonUtils.class.getSimpleName(), message, throwable);
    }

    /** Oldest file first, by last modification. */
    public static final Comparator<File> FILE_MODIFIED_COMPARATOR = new Comparator<File>() {
        @Override
        public int compare(File first, File second) {
            return Long.compare(first.lastModified(), second.lastModified());
        }
    };

    /** Flushes quietly; a failure is logged with message. */
    public static void flushOrLog(Flushable flushable, String message) {
        if (flushable != null) {
            try {
                flushable.flush();
            } catch (IOException e) {
                io.fabric.sdk.android.Fabric.getLogger().error(CommonUtils.class.getSimpleName(), message, e);
            }
        }
    }

    /** A counter as fixed-width hex, so names made from it sort in counting order. */
    public static String toFixedWidthHex(int counter) {
        return String.format(java.util.Locale.US, "%08x", counter);
    }

    /** The name of an android.util.Log level. */
    public static String logLevelName(int level) {
        switch (level) {
            case android.util.Log.ASSERT: return "A";
            case android.util.Log.DEBUG: return "D";
            case android.util.Log.ERROR: return "E";
            case android.util.Log.INFO: return "I";
            case android.util.Log.VERBOSE: return "V";
            case android.util.Log.WARN: return "W";
            default: return "?";
        }
    }

    /** True when a network is connected or the connectivity state can't be read. */
    public static boolean canTryConnection(Context context) {
        android.net.ConnectivityManager manager = (android.net.ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return manager == null || (network != null && network.isConnectedOrConnecting());
    }

    /** True when the build is signed with test keys or an su binary is present. */
    public static boolean isRooted(Context context) {
        return (android.os.Build.TAGS != null && android.os.Build.TAGS.contains("test-keys"))
                || new File("/system/xbin/su").exists() || new File("/system/bin/su").exists();
    }

    public static boolean isEmulator(Context context) {
        return "sdk".equals(android.os.Build.PRODUCT) || "google_sdk".equals(android.os.Build.PRODUCT)
                || android.os.Build.FINGERPRINT == null || android.os.Build.FINGERPRINT.startsWith("generic");
    }

    /** Device state bits: 1 emulator, 2 rooted, 4 debugger attached. */
    public static int getDeviceState(Context context) {
        return (isEmulator(context) ? 1 : 0) | (isRooted(context) ? 2 : 0) | (android.os.Debug.isDebuggerConnected() ? 4 : 0);
    }

    /** The CPU architecture as an index: 0 unknown, 1 x86, 2 x86_64, 3 armeabi, 4 arm64. */
    public static int getCpuArchitecture() {
        String abi = android.os.Build.SUPPORTED_ABIS.length > 0 ? android.os.Build.SUPPORTED_ABIS[0] : "";
        String[] known = {"x86", "x86_64", "armeabi-v7a", "arm64-v8a"};
        return java.util.Arrays.asList(known).indexOf(abi) + 1;
    }

    /** Total RAM in bytes, from /proc/meminfo; 0 when it can't be read. */
    public static long getTotalRam() {
        try (java.io.BufferedReader reader = new java.io.BufferedReader(new java.io.FileReader("/proc/meminfo"))) {
            for (String line; (line = reader.readLine()) != null; ) {
                if (line.startsWith("MemTotal:")) {
                    return Long.parseLong(line.replaceAll("[^0-9]", "")) * 1024;
                }
            }
        } catch (IOException | NumberFormatException e) {
            io.fabric.sdk.android.Fabric.getLogger().error(CommonUtils.class.getSimpleName(), "meminfo not read", e);
        }
        return 0;
    }

    /** Free RAM in bytes. */
    public static long getFreeRam(Context context) {
        android.app.ActivityManager.MemoryInfo info = new android.app.ActivityManager.MemoryInfo();
        ((android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info.availMem;
    }

    /** Battery level as a fraction, or null when the battery state isn't known. */
    public static Float getBatteryLevel(Context context) {
        android.content.Intent battery = context.registerReceiver(null, new android.content.IntentFilter(android.content.Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return null;
        }
        int level = battery.getIntExtra(android.os.BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(android.os.BatteryManager.EXTRA_SCALE, -1);
        return level < 0 || scale <= 0 ? null : level / (float) scale;
    }

    /** Used bytes of the file system at path. */
    public static long getUsedDiskSpace(String path) {
        android.os.StatFs stat = new android.os.StatFs(path);
        return (stat.getBlockCountLong() - stat.getAvailableBlocksLong()) * stat.getBlockSizeLong();
    }

    /** Battery velocity: 1 discharging, 2 charging, 3 full and charging. */
    public static int getBatteryVelocity(Context context, boolean charging) {
        Float level = getBatteryLevel(context);
        if (!charging || level == null) {
            return 1;
        }
        return level >= 0.99f ? 3 : 2;
    }

    /** True when the proximity sensor is there. */
    public static boolean hasProximitySensor(Context context) {
        android.hardware.SensorManager sensors = (android.hardware.SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        return sensors != null && sensors.getDefaultSensor(android.hardware.Sensor.TYPE_PROXIMITY) != null;
    }

    /** The running process of the package, or null. */
    public static android.app.ActivityManager.RunningAppProcessInfo getRunningProcess(String packageName, Context context) {
        java.util.List<android.app.ActivityManager.RunningAppProcessInfo> processes =
                ((android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        if (processes != null) {
            for (android.app.ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.processName.equals(packageName)) {
                    return process;
                }
            }
        }
        return null;
    }
}
