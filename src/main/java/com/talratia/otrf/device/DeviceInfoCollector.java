/*
 * Gathers device, platform, hardware, network, battery, audio, storage and app-signing facts
 * through Android system services, settings reads, reflection and a spawned process. Each fact
 * comes from its own static helper, and most helpers return a value, a sentinel number or a table
 * default instead of throwing. The helpers read no shared mutable state; they use only Build
 * constants, the passed Context and the two ignore lists that the static initialiser fills once.
 * Lookup keys, service names and fallback texts come from StringTable and LazyStrings, and
 * diagnostics go to Logger. getDeviceIdBytes combines several sources: it tries the DRM id when
 * asked, then the telephony id, then the serial, and encodes a tag byte plus the value of the
 * first source that yields something.
 */
package com.talratia.otrf.device;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.app.admin.SystemUpdateInfo;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.fingerprint.FingerprintManager;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.MediaDrm;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.Size;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

import com.talratia.otrf.util.ByteUtil;
import com.talratia.otrf.codec.LazyStrings;
import guard.StringTable;

public final class DeviceInfoCollector extends RequestState {

    private static long lastTimestamp;
    private static int currentState;
    private static int flagBits;
    private static long elapsedTime;
    private static float scaleRatio;
    private static int currentMode;
    private static int hitCount;
    private static int cursorIndex;
    private static int currentLevel;
    private static int baseOffset;
    private static int bufferSize;
    private static int lastStatus;
    private static long totalDuration;
    private static int runningTotal;
    private static int maxLimit;
    private static int formatVersion;
    /**
     * Telephony ids that getDeviceIdBytes discards through isInSystemPackages, matched by exact,
     * case-sensitive equals.
     */
    private static String[] ignoredDeviceIds;
    /**
     * Serial values that getDeviceIdBytes discards through isInSuspiciousPackages, also matched by
     * exact equals.
     */
    private static String[] ignoredSerials;

    static {
        // Runs once at class initialisation, before any static method here can run. Registration
        // with StringTable comes first, and the two ignore lists are then filled from entries 533
        // to 537.
        StringTable.register(DeviceInfoCollector.class, 62);
        ignoredDeviceIds = new String[]{StringTable.get(533), StringTable.get(534)};
        ignoredSerials = new String[]{StringTable.get(535), StringTable.get(536), StringTable.get(537)};
    }

    /**
     * Turns any exception thrown by ByteUtil.isValid into false, so callers always get a plain
     * boolean.
     */
    private static boolean safeIsValid(String param) {
        try {
            return ByteUtil.isValid(param);
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Same wrapper for ByteUtil.isPresent: an exception becomes false.
     */
    private static boolean safeIsPresent(String param) {
        try {
            return ByteUtil.isPresent(param);
        } catch (Exception ignored) {
            return false;
        }
    }

    private static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    private static String getOsRelease() {
        return Build.VERSION.RELEASE;
    }

    private static String getOsIncremental() {
        return Build.VERSION.INCREMENTAL;
    }

    /**
     * Returns null on Android 10 and later without reading anything. On 8.0 to 9 with a target SDK
     * of at least 8.0, a Build.SERIAL equal to entry 578 is treated as restricted, and the serial
     * then comes from Build.getSerial only when the permission named by entry 579 is held,
     * otherwise null. Every other case returns Build.SERIAL unchanged.
     */
    private static String getSerialNumber(Context ctx) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return null;
        }
        String serial;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int target = PackageHelper.getTargetSdkVersion(ctx);
            if (target >= Build.VERSION_CODES.O) {
                if (Build.SERIAL.equals(StringTable.get(578))) {
                    Logger.log(LazyStrings.LOG_SERIAL_RESTRICTED.get());
                    if (PermissionChecker.hasPermission(ctx, StringTable.get(579))) {
                        serial = Build.getSerial();
                    } else {
                        serial = null;
                    }
                } else {
                    serial = Build.SERIAL;
                }
            } else {
                serial = Build.SERIAL;
            }
        } else {
            serial = Build.SERIAL;
        }
        return serial;
    }

    /**
     * Repeats the telephony step of getDeviceIdBytes as a pair of value and tag: 2 for a GSM IMEI,
     * 3 for a CDMA MEID, 5 for the pre-8.0 getDeviceId value. Returns null on Android 10 and
     * later, when the permission is not both granted at runtime and declared in the manifest, or
     * when no TelephonyManager is available.
     */
    private static Pair<String, Integer> getDeviceIdPair(Context ctx) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return null;
        }
        if (PermissionChecker.isGrantedApi23(ctx, StringTable.get(628))
                && RequestedPermissions.hasRequestedPermission(ctx, StringTable.get(629))) {
            Pair<String, Integer> result = null;
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(StringTable.get(630));
            if (tm != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Phone types other than GSM and CDMA leave result null, so the caller cannot
                    // tell them apart from a missing manager.
                    switch (tm.getPhoneType()) {
                        case TelephonyManager.PHONE_TYPE_GSM:
                            result = new Pair<>(tm.getImei(), Integer.valueOf(2));
                            break;
                        case TelephonyManager.PHONE_TYPE_CDMA:
                            result = new Pair<>(tm.getMeid(), Integer.valueOf(3));
                            break;
                        default:
                            break;
                    }
                } else {
                    result = new Pair<>(tm.getDeviceId(), Integer.valueOf(5));
                }
            }
            return result;
        } else {
            return null;
        }
    }

    /**
     * Builds a tagged id: one tag byte followed by the id's bytes, taken from the first source
     * that produces anything. With fallback set, the DRM id comes first under tag 6. Then comes
     * the telephony id under tag 2, 3 or 5, and then the serial under tag 4. Each later source
     * runs only while the buffer is still empty, so at most one source is encoded. Any exception
     * is logged and whatever was written so far is returned; this is an empty array when nothing
     * succeeded.
     */
    private static byte[] getDeviceIdBytes(Context ctx, boolean fallback) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        try {
            if (fallback) {
                byte[] drmId = getDrmIdBytes();
                // getDrmIdBytes puts its own scheme tag in byte 0, so a usable result needs more
                // than that byte. That tag is replaced by 6 and bytes 1 onward, the hex text, are
                // copied: for example [4, 'a', 'b'] becomes [6, 'a', 'b'].
                if (drmId != null && drmId.length > 1) {
                    String drmStr = new String(drmId, 1, drmId.length - 1);
                    Logger.log(LazyStrings.LOG_DRM_ID.get() + drmStr);
                    bos.write(6);
                    bos.write(drmId, 1, drmId.length - 1);
                }
            }

            String serialNum = null;
            // Reached with an empty buffer only when fallback was false or the DRM step yielded
            // nothing.
            if (bos.size() == 0) {
                Pair<String, Integer> deviceId;
                // On Android 10 and later the telephony id is never read, so the serial step
                // decides the result.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    deviceId = null;
                } else if (PermissionChecker.isGrantedApi23(ctx, StringTable.get(586))
                        && RequestedPermissions.hasRequestedPermission(ctx, StringTable.get(587))) {
                    TelephonyManager tm = (TelephonyManager) ctx.getSystemService(StringTable.get(588));
                    if (tm != null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            switch (tm.getPhoneType()) {
                                case TelephonyManager.PHONE_TYPE_GSM:
                                    deviceId = new Pair<>(tm.getImei(), Integer.valueOf(2));
                                    break;
                                case TelephonyManager.PHONE_TYPE_CDMA:
                                    deviceId = new Pair<>(tm.getMeid(), Integer.valueOf(3));
                                    break;
                                default:
                                    deviceId = null;
                                    break;
                            }
                        } else {
                            deviceId = new Pair<>(tm.getDeviceId(), Integer.valueOf(5));
                        }
                    } else {
                        deviceId = null;
                    }
                } else {
                    deviceId = null;
                }
                // A null id or one on the ignore list writes nothing and leaves the buffer empty,
                // so the serial step below still runs.
                if (deviceId != null && deviceId.first != null && !isInSystemPackages(deviceId.first)) {
                    Logger.log(LazyStrings.LOG_DEVICE_ID.get() + deviceId.first);
                    // The tag byte goes ahead of the text so a reader can tell IMEI, MEID and
                    // legacy ids apart; the text is encoded with the charset from LazyStrings.
                    bos.write(deviceId.second.byteValue());
                    bos.write(deviceId.first.getBytes(LazyStrings.CHARSET.get()));
                }
            }

            // Serial fallback, using the same restriction rule as getSerialNumber. On Android 10
            // and later serialNum stays null and nothing is written.
            if (bos.size() == 0) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    // When the serial equals entry 589 under these SDK conditions and the
                    // permission named by entry 590 is missing, serialNum stays null.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                            && PackageHelper.getTargetSdkVersion(ctx) >= Build.VERSION_CODES.O
                            && Build.SERIAL.equals(StringTable.get(589))) {
                        Logger.log(LazyStrings.LOG_SERIAL_RESTRICTED.get());
                        if (PermissionChecker.hasPermission(ctx, StringTable.get(590))) {
                            serialNum = Build.getSerial();
                        }
                    } else {
                        serialNum = Build.SERIAL;
                    }
                }
                // A serial on the ignore list is dropped, leaving an empty result when no earlier
                // source succeeded.
                if (serialNum != null && !isInSuspiciousPackages(serialNum)) {
                    Logger.log(LazyStrings.LOG_SERIAL.get() + serialNum);
                    bos.write(4);
                    bos.write(serialNum.getBytes(LazyStrings.CHARSET.get()));
                }
            }
        } catch (Exception e) {
            Logger.log(LazyStrings.LOG_DEVICE_ID_FAILED.get());
        }

        return bos.toByteArray();
    }

    /**
     * Returns the first working DRM scheme's property as one scheme-tag byte followed by the hex
     * text from ByteUtil.toHex. Schemes are tried in getDrmSchemes order. Returns null below
     * Android 4.3 and an empty array when no scheme succeeds.
     */
    private static byte[] getDrmIdBytes() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return null;
        }
        ArrayList<Pair<UUID, Integer>> drmSchemes = getDrmSchemes();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Stops at the first scheme that yields an id
        for (Pair<UUID, Integer> scheme : drmSchemes) {
            MediaDrm drm = null;
            try {
                // Unsupported schemes are skipped before any MediaDrm is created, so finally has
                // nothing to free.
                if (!MediaDrm.isCryptoSchemeSupported(scheme.first)) {
                    continue;
                }
                drm = new MediaDrm(scheme.first);
                byte[] value = drm.getPropertyByteArray(StringTable.get(626));
                bos.write(scheme.second.intValue());
                byte[] hex = ByteUtil.toHex(value).getBytes(LazyStrings.CHARSET.get());
                bos.write(hex, 0, hex.length);
                break;
            } catch (Exception e) {
                Logger.log(LazyStrings.LOG_DRM_ERROR.get() + e.getLocalizedMessage());
                // A failure after the tag byte was written would leave a partial entry, so the
                // buffer is cleared before the next scheme is tried.
                bos.reset();
            } finally {
                if (drm != null) {
                    // MediaDrm.close exists from Android 9, and release is used before that.
                    // Running in finally frees the instance on success, on break and on failure
                    // alike.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        drm.close();
                    } else {
                        drm.release();
                    }
                }
            }
        }
        return bos.toByteArray();
    }

    /**
     * Unlike getDrmIdBytes, this does not stop at the first success. Every supported scheme adds
     * its tag, separator entry 655, the uppercased hex value and terminator entry 656, in
     * getDrmSchemes order. A scheme that fails while opening or reading the property is logged and
     * adds nothing, so the result may be empty. Returns null below Android 4.3.
     */
    private static String getDrmIdHex() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return null;
        }
        ArrayList<Pair<UUID, Integer>> drmSchemes = getDrmSchemes();
        StringBuilder sb = new StringBuilder();
        for (Pair<UUID, Integer> scheme : drmSchemes) {
            MediaDrm drm = null;
            try {
                if (!MediaDrm.isCryptoSchemeSupported(scheme.first)) {
                    continue;
                }
                drm = new MediaDrm(scheme.first);
                byte[] value = drm.getPropertyByteArray(StringTable.get(654));
                sb.append(scheme.second.intValue()).append(StringTable.get(655))
                        .append(ByteUtil.toHex(value).toUpperCase()).append(StringTable.get(656));
            } catch (Exception e) {
                Logger.log(LazyStrings.LOG_DRM_ERROR.get() + e.getLocalizedMessage());
            } finally {
                if (drm != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        drm.close();
                    } else {
                        drm.release();
                    }
                }
            }
        }
        return sb.toString();
    }

    /**
     * Fixed list of four scheme UUIDs from the table, each paired with the tag written ahead of
     * its id. The list order, with tags 1, 4, 2, 3, is the priority getDrmIdBytes follows. A fresh
     * list is built on each call.
     */
    private static ArrayList<Pair<UUID, Integer>> getDrmSchemes() {
        ArrayList<Pair<UUID, Integer>> list = new ArrayList<>();
        list.add(new Pair<>(UUID.fromString(StringTable.get(621)), Integer.valueOf(1)));
        list.add(new Pair<>(UUID.fromString(StringTable.get(622)), Integer.valueOf(4)));
        list.add(new Pair<>(UUID.fromString(StringTable.get(623)), Integer.valueOf(2)));
        list.add(new Pair<>(UUID.fromString(StringTable.get(624)), Integer.valueOf(3)));
        return list;
    }

    /**
     * Produces a new random value on every call; nothing here stores it.
     */
    private static String getRandomUuid() {
        return UUID.randomUUID().toString();
    }

    /**
     * Diagonal in inches from pixel counts divided by per-axis dpi, combined by Pythagoras. For
     * 1080 by 2340 pixels at 420 dpi on both axes, the sides are 2.571 and 5.571 inches, giving
     * about 6.14.
     */
    private static double getScreenDiagonalInches(Context ctx) {
        float widthInches;
        float heightInches;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
            // On Android 11 and later a zero dpi on either axis makes both sides 0, so the
            // diagonal is 0.
            if (dm.xdpi != 0.0D && dm.ydpi != 0.0D) {
                widthInches = dm.widthPixels / dm.xdpi;
                heightInches = dm.heightPixels / dm.ydpi;
            } else {
                widthInches = 0;
                heightInches = 0;
            }
        } else {
            // Before Android 11 the metrics come from the default display through WindowManager.
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) ctx.getSystemService(StringTable.get(627));
            wm.getDefaultDisplay().getMetrics(metrics);
            float width = metrics.widthPixels;
            float height = metrics.heightPixels;
            float xdpi = metrics.xdpi;
            float ydpi = metrics.ydpi;
            widthInches = width / xdpi;
            heightInches = height / ydpi;
        }
        return Math.sqrt(widthInches * widthInches + heightInches * heightInches);
    }

    @SuppressLint("InlinedApi")
    private static String getPrimaryAbi() {
        // SUPPORTED_ABIS is ordered by preference, so index 0 is the preferred ABI on 5.0 and
        // later; older releases only offer CPU_ABI.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? Build.SUPPORTED_ABIS[0] : Build.CPU_ABI;
    }

    /**
     * Current offset, including any daylight saving in effect at this instant, converted from
     * milliseconds to whole minutes by integer division: 19,800,000 ms gives 330, and -18,000,000
     * gives -300.
     */
    private static int getTimezoneOffsetMinutes() {
        TimeZone tz = TimeZone.getDefault();
        return tz.getOffset(new Date().getTime()) / 1000 / 60;
    }

    /**
     * Looks up a fixed other package named by LazyStrings, not this app. Returns its versionName,
     * logging the version code and name, or null when the package is not installed.
     */
    private static String getAppVersionName(Context ctx) {
        PackageManager pm = ctx.getPackageManager();
        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(LazyStrings.QUERIED_PACKAGE.get(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.log(LazyStrings.LOG_PACKAGE_NOT_FOUND.get());
        }
        if (pi != null) {
            Logger.log(String.format(LazyStrings.LOG_PACKAGE_VERSION_FORMAT.get(), pi.versionCode, pi.versionName));
            return pi.versionName;
        }
        return null;
    }

    /**
     * Without the permission named by entry 657 it logs and reports false. On Android 10 and later
     * the active network must carry the validated capability, so a network that is merely
     * connected is not enough. Earlier releases accept connected or connecting.
     */
    private static boolean isNetworkAvailable(Context ctx) {
        if (!PermissionChecker.hasPermission(ctx, StringTable.get(657))) {
            Logger.log(StringTable.get(658) + LazyStrings.LOG_PERMISSION_MISSING.get() + false);
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(StringTable.get(659));
        boolean result = false;
        if (cm != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Network network = cm.getActiveNetwork();
                NetworkCapabilities netCaps = cm.getNetworkCapabilities(network);
                if (netCaps != null && netCaps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                    result = true;
                }
            } else {
                NetworkInfo netInfo = cm.getActiveNetworkInfo();
                if (netInfo != null && netInfo.isConnectedOrConnecting()) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Returns 18 when the permission is missing, no ConnectivityManager exists or no network
     * information is found. On Android 10 and later the result is a NetworkCapabilities transport
     * constant. Earlier releases return ConnectivityManager's legacy network type, which comes
     * from a different set of constants.
     */
    private static int getActiveNetworkType(Context ctx) {
        if (!PermissionChecker.hasPermission(ctx, StringTable.get(616))) {
            Logger.log(StringTable.get(617) + LazyStrings.LOG_PERMISSION_MISSING.get() + 18);
            return 18;
        }
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(StringTable.get(618));
        int type = 18;
        if (cm != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Network network = cm.getActiveNetwork();
                NetworkCapabilities netCaps = cm.getNetworkCapabilities(network);
                if (netCaps != null) {
                    // The checks run in this order, so a network listing both Wi-Fi and VPN
                    // transports reports Wi-Fi, and cellular wins over VPN.
                    if (netCaps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        type = NetworkCapabilities.TRANSPORT_WIFI;
                    } else if (netCaps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        type = NetworkCapabilities.TRANSPORT_CELLULAR;
                    } else if (netCaps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                        type = NetworkCapabilities.TRANSPORT_VPN;
                    } else if (netCaps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                        type = NetworkCapabilities.TRANSPORT_ETHERNET;
                    } else if (netCaps.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
                        type = NetworkCapabilities.TRANSPORT_BLUETOOTH;
                    } else if (netCaps.hasTransport(NetworkCapabilities.TRANSPORT_LOWPAN)) {
                        type = NetworkCapabilities.TRANSPORT_LOWPAN;
                    } else if (netCaps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE)) {
                        type = NetworkCapabilities.TRANSPORT_WIFI_AWARE;
                    }
                }
            } else {
                NetworkInfo netInfo = cm.getActiveNetworkInfo();
                if (netInfo != null) {
                    type = netInfo.getType();
                }
            }
        }
        return type;
    }

    /**
     * Loads the class named by LazyStrings through the context's class loader and calls its
     * one-String method named by entry 580 with key. If that method is static, the class object
     * passed as receiver is ignored. Returns null when the class or method is missing, when the
     * call fails with one of the caught exceptions, or when the method itself returns null. A
     * failed String cast is not caught and propagates.
     */
    public static String invokeStaticStringReflect(Context ctx, String key) {
        String result = null;
        try {
            Class<?> systemProperties = ctx.getClassLoader().loadClass(LazyStrings.REFLECTED_PROPERTIES_CLASS.get());
            Class<?>[] paramTypes = new Class<?>[]{String.class};
            Method getMethod = systemProperties.getMethod(StringTable.get(580), paramTypes);
            result = (String) getMethod.invoke(systemProperties, key);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException | IllegalArgumentException ignored) {
        }
        return result;
    }

    private static SensorManager getSensorManager(Context ctx) {
        return (SensorManager) ctx.getSystemService(StringTable.get(569));
    }

    /**
     * Reads a Java system property, not an Android one. An exception from the lookup is logged and
     * entry 644 is returned instead; an unset property returns null.
     */
    private static String readGuardedSystemProperty() {
        String name;
        try {
            name = System.getProperty(LazyStrings.GUARDED_PROPERTY_KEY.get());
        } catch (Exception e) {
            Logger.log(LazyStrings.LOG_PROPERTY_ERROR.get() + e.getMessage());
            return StringTable.get(644);
        }
        return name;
    }

    /**
     * Exact, case-sensitive match against ignoredDeviceIds. deviceId must be non-null, which
     * getDeviceIdBytes checks before calling.
     */
    private static boolean isInSystemPackages(String deviceId) {
        for (String s : ignoredDeviceIds) {
            if (deviceId.equals(s)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Exact, case-sensitive match against ignoredSerials. serial must be non-null, which
     * getDeviceIdBytes checks before calling.
     */
    private static boolean isInSuspiciousPackages(String serial) {
        for (String s : ignoredSerials) {
            if (serial.equals(s)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads one integer from Settings.Secure, choosing the key by SDK: entry 572 from API 17 on,
     * 573 on API 16, 574 earlier. A missing setting reads as the default 0 and reports false; any
     * non-zero value reports true.
     */
    private static boolean isSecureSettingEnabled(Context ctx) {
        int value;
        int sdkInt = Build.VERSION.SDK_INT;
        String key;
        if (sdkInt >= 17) {
            ContentResolver resolver = ctx.getContentResolver();
            key = StringTable.get(572);
            value = Settings.Secure.getInt(resolver, key, 0);
        } else {
            if (sdkInt == 16) {
                ContentResolver resolver = ctx.getContentResolver();
                key = StringTable.get(573);
                value = Settings.Secure.getInt(resolver, key, 0);
            } else {
                ContentResolver resolver = ctx.getContentResolver();
                key = StringTable.get(574);
                value = Settings.Secure.getInt(resolver, key, 0);
            }
        }
        return value != 0;
    }

    /**
     * Java system property, with entry 651 substituted when it is unset.
     */
    private static String readSystemPropertyOrDefault() {
        String version = System.getProperty(LazyStrings.DEFAULTED_PROPERTY_KEY.get());
        return version == null ? StringTable.get(651) : version;
    }

    /**
     * Three-way text result: YES or NO from KeyguardManager.isDeviceSecure on Android 6.0 and
     * later, entry 567 when the manager is unavailable, and entry 568 below 6.0.
     */
    private static String getDeviceSecureStatus(Context ctx) {
        String status;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            KeyguardManager km = (KeyguardManager) ctx.getSystemService(StringTable.get(566));
            if (km == null) {
                Logger.log(LazyStrings.LOG_NO_KEYGUARD.get());
                return StringTable.get(567);
            }
            status = km.isDeviceSecure() ? LazyStrings.YES.get() : LazyStrings.NO.get();
        } else {
            status = StringTable.get(568);
        }
        return status;
    }

    /**
     * Returns YES only when fingerprint hardware is detected and at least one fingerprint is
     * enrolled, and NO when either is missing. Entries 645, 646 and 648 mark, in turn, a release
     * below 6.0, a missing permission and a missing FingerprintManager.
     */
    private static String getFingerprintStatus(Context ctx) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return StringTable.get(645);
        }
        if (!PermissionChecker.hasPermission(ctx, LazyStrings.FINGERPRINT_PERMISSION.get())) {
            return StringTable.get(646);
        }
        FingerprintManager fpm = (FingerprintManager) ctx.getSystemService(StringTable.get(647));
        if (fpm != null) {
            if (!fpm.isHardwareDetected()) {
                return LazyStrings.NO.get();
            }
            if (!fpm.hasEnrolledFingerprints()) {
                return LazyStrings.NO.get();
            }
            return LazyStrings.YES.get();
        }
        Logger.log(LazyStrings.LOG_NO_FINGERPRINT_MANAGER.get());
        return StringTable.get(648);
    }

    /**
     * Works only below Android 6.0. It builds an instance of a class named by LazyStrings with the
     * Context and reads an int result through reflection. 65536, 131072 and 32768, and the group
     * 262144, 327680, 393216, map to their LazyStrings labels; any other value falls through to a
     * second, boolean check. Reflection failures and null pointers give entry 652, and 6.0 and
     * later give entry 653.
     */
    private static String getRootStatusLegacy(Context ctx) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            try {
                Class<?> legacyCheckClass = Class.forName(LazyStrings.LEGACY_CHECK_CLASS.get());
                boolean checkPassed = true;
                Constructor<?> constructor = legacyCheckClass.getConstructor(Context.class);
                Object legacyCheck = constructor.newInstance(ctx);
                Method getResultMethod = legacyCheckClass.getMethod(LazyStrings.LEGACY_RESULT_METHOD.get());
                int passwordQuality = (int) getResultMethod.invoke(legacyCheck);
                if (passwordQuality == 65536) {
                    return LazyStrings.STATUS_SOMETHING.get();
                }
                if (passwordQuality == 131072) {
                    return LazyStrings.STATUS_NUMERIC.get();
                }
                if (passwordQuality == 262144
                        || passwordQuality == 327680
                        || passwordQuality == 393216) {
                    return LazyStrings.STATUS_ALPHABETIC.get();
                }
                if (passwordQuality == 32768) {
                    return LazyStrings.STATUS_BIOMETRIC_WEAK.get();
                }
                Method checkMethod = legacyCheckClass.getMethod(LazyStrings.LEGACY_CHECK_METHOD.get());
                try {
                    // The result is turned into text and parsed, so only a value reading true,
                    // ignoring case, gives true; null or any other text gives false.
                    checkPassed = Boolean.valueOf(String.valueOf(checkMethod.invoke(legacyCheck)));
                } catch (InvocationTargetException e) {
                    // keeps the default of true
                }
                return checkPassed ? LazyStrings.LEGACY_CHECK_TRUE.get() : LazyStrings.LEGACY_CHECK_FALSE.get();
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException | ClassNotFoundException | InstantiationException | NullPointerException e) {
                return StringTable.get(652);
            }
        }
        return StringTable.get(653);
    }

    /**
     * Below 6.0 this defers to getRootStatusLegacy. Otherwise getDeviceSecureStatus can be called
     * twice, each call querying KeyguardManager again. Entry 650 is returned when neither answer
     * is YES or NO, such as when the manager is missing.
     */
    private static String getScreenLockStatus(Context ctx) {
        String result;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            result = getRootStatusLegacy(ctx);
        } else if (getDeviceSecureStatus(ctx).equals(LazyStrings.YES.get())) {
            result = LazyStrings.LOCK_SECURE.get();
        } else if (getDeviceSecureStatus(ctx).equals(LazyStrings.NO.get())) {
            result = LazyStrings.LOCK_NOT_SECURE.get();
        } else {
            result = StringTable.get(650);
        }
        return result;
    }

    /**
     * YES or NO from inKeyguardRestrictedInputMode, which reflects whether the keyguard is showing
     * or restricting input; entry 637 when there is no KeyguardManager.
     */
    private static String getKeyguardLockedStatus(Context ctx) {
        KeyguardManager km = (KeyguardManager) ctx.getSystemService(StringTable.get(636));
        if (km == null) {
            Logger.log(LazyStrings.LOG_NO_KEYGUARD.get());
            return StringTable.get(637);
        }
        return km.inKeyguardRestrictedInputMode() ? LazyStrings.YES.get() : LazyStrings.NO.get();
    }

    /**
     * isInteractive exists from API 20, and isScreenOn is used before that. Entry 635 is returned
     * when no PowerManager is available.
     */
    private static String getScreenInteractiveStatus(Context ctx) {
        int sdkInt = Build.VERSION.SDK_INT;
        PowerManager pm = (PowerManager) ctx.getSystemService(StringTable.get(634));
        if (pm == null) {
            Logger.log(LazyStrings.LOG_NO_POWER_MANAGER.get());
            return StringTable.get(635);
        }
        if (sdkInt >= 20) {
            return pm.isInteractive() ? LazyStrings.YES.get() : LazyStrings.NO.get();
        }
        return pm.isScreenOn() ? LazyStrings.YES.get() : LazyStrings.NO.get();
    }

    /**
     * Avoids repeating the manufacturer when the model already begins with it, compared
     * case-sensitively. Manufacturer abc with model abc X1 returns abc X1, while model X1 returns
     * abc, separator entry 649, then X1.
     */
    private static String getDeviceModelName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        return model.startsWith(manufacturer) ? model : manufacturer + StringTable.get(649) + model;
    }

    /**
     * A null receiver returns the last sticky battery broadcast without registering anything. The
     * level is scaled to a percentage and truncated: level 45 of scale 50 gives 90, and level 1 of
     * scale 3 gives 33. Missing extras, a zero scale, no intent or any exception give -1.
     */
    private static int getBatteryLevel(Context ctx) {
        try {
            Intent batteryIntent = ctx.registerReceiver(null, new IntentFilter(LazyStrings.BATTERY_CHANGED_ACTION.get()));
            if (batteryIntent != null) {
                int level = batteryIntent.getIntExtra(LazyStrings.EXTRA_LEVEL.get(), -1);
                int scale = batteryIntent.getIntExtra(LazyStrings.EXTRA_SCALE.get(), -1);
                if (level < 0 || scale <= 0) {
                    return -1;
                }
                return (int) ((level / (float) scale) * 100.0F);
            }
            return -1;
        } catch (Exception e) {
            Logger.log(LazyStrings.LOG_BATTERY_ERROR.get() + e.getMessage());
            return -1;
        }
    }

    /**
     * Starts from entry 613, which is kept when the status extra is missing or reading fails.
     * CHARGING and FULL both count as YES, and any other status counts as NO.
     */
    private static String getChargingState(Context ctx) {
        String result = StringTable.get(613);
        try {
            Intent batteryIntent = ctx.registerReceiver(null, new IntentFilter(LazyStrings.BATTERY_CHANGED_ACTION.get()));
            if (batteryIntent != null) {
                int status = batteryIntent.getIntExtra(LazyStrings.EXTRA_CHARGE_STATUS.get(), -1);
                if (status != -1) {
                    boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING
                            || status == BatteryManager.BATTERY_STATUS_FULL;
                    result = isCharging ? LazyStrings.YES.get() : LazyStrings.NO.get();
                }
            }
        } catch (Exception e) {
            Logger.log(LazyStrings.LOG_BATTERY_ERROR.get() + e.getMessage());
        }
        return result;
    }

    /**
     * On Android 12 and later the runtime permission is checked and the adapter comes from
     * BluetoothManager. Earlier releases only require the permission to be declared in the
     * manifest and use the default adapter. A null or empty name falls back to the Settings.Secure
     * value under the LazyStrings key, or to entry 641 when that value is unset.
     */
    private static String getBluetoothName(Context ctx) {
        Boolean btPermission = Boolean.valueOf(false);
        String fallbackName = StringTable.get(638);
        String result = StringTable.get(639);
        try {
            BluetoothAdapter btAdapter;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                btAdapter = null;
                if (PermissionChecker.hasPermission(ctx, LazyStrings.BLUETOOTH_PERMISSION_NEW.get())) {
                    btPermission = true;
                    BluetoothManager btManager = (BluetoothManager) ctx.getSystemService(StringTable.get(640));
                    if (btManager != null) {
                        btAdapter = btManager.getAdapter();
                    }
                }
            } else {
                btAdapter = null;
                if (RequestedPermissions.hasRequestedPermission(ctx, LazyStrings.BLUETOOTH_PERMISSION_LEGACY.get())) {
                    btPermission = true;
                    btAdapter = BluetoothAdapter.getDefaultAdapter();
                }
            }
            // Without the permission or an adapter, result keeps its initial entry 639, and only a
            // null or empty result leads to the settings fallback.
            if (btPermission && btAdapter != null) {
                result = btAdapter.getName();
            }
            if (result == null || result.isEmpty()) {
                fallbackName = Settings.Secure.getString(ctx.getContentResolver(), LazyStrings.NAME_SETTING_KEY.get());
                if (fallbackName == null) {
                    fallbackName = StringTable.get(641);
                }
                Logger.log(LazyStrings.LOG_NAME_FROM_SETTINGS.get() + fallbackName);
                return fallbackName;
            }
        } catch (Exception e) {
            // On an exception the method returns entry 638, or the settings value if the failure
            // came after that value was read.
            Logger.log(LazyStrings.LOG_NAME_ERROR.get() + e.getMessage());
            return fallbackName;
        }
        // Logging the adapter name is wrapped separately so a logging failure still returns the
        // name.
        try {
            Logger.log(LazyStrings.LOG_BLUETOOTH_NAME.get() + result);
        } catch (Exception e) {
            Logger.log(LazyStrings.LOG_NAME_ERROR.get() + e.getMessage());
        }
        return result;
    }

    /**
     * Opens camera 0 through the legacy API after a permission check. It takes the largest
     * supported picture width and the largest height, which may come from different sizes, and
     * rounds their product to whole megapixels. For example, 4032 by 3024 gives 12,192,768 pixels;
     * 12.19 plus 0.5, floored, is 12. No sizes, a missing permission or a RuntimeException give
     * -1.
     */
    private static float getCameraResolutionLegacy(Context ctx) {
        if (!PermissionChecker.hasPermission(ctx, StringTable.get(642))) {
            Logger.log(StringTable.get(643) + LazyStrings.LOG_CAMERA_PERMISSION_MISSING.get() + -1.0F);
            return -1.0F;
        }
        float megapixels = -1.0F;
        try {
            Camera camera = Camera.open(0);
            if (camera != null) {
                List<Camera.Size> sizeList = camera.getParameters().getSupportedPictureSizes();
                List<Integer> widthValues = new ArrayList<>();
                List<Integer> heightValues = new ArrayList<>();
                for (int i = 0; i < sizeList.size(); ++i) {
                    Camera.Size size = sizeList.get(i);
                    widthValues.add(size.width);
                    heightValues.add(size.height);
                }
                float computed;
                // Collections.max throws on an empty list, so the empty case is handled first.
                if (widthValues.size() != 0 && heightValues.size() != 0) {
                    computed = (float) Math.floor((float) Collections.max(widthValues).intValue()
                            * Collections.max(heightValues).intValue() / 1000000.0f + 0.5);
                } else {
                    computed = -1.0F;
                }
                camera.release();
                megapixels = computed;
            }
        } catch (RuntimeException e) {
            Logger.log(LazyStrings.LOG_CAMERA_ERROR.get() + e.getMessage());
        }
        Logger.log(LazyStrings.LOG_LEGACY_CAMERA_RESOLUTION.get() + megapixels);
        return megapixels;
    }

    /**
     * Uses the first id from getCameraIdList and its full sensor pixel array, rounded to whole
     * megapixels the same way as the legacy path: 4000 by 3000 gives 12. Stays -1 without a
     * CameraManager, with no cameras, or when the camera service or the id lookup fails.
     */
    private static float getCameraResolution(Context ctx) {
        float megapixels = -1.0F;
        Size size = new Size(0, 0);
        CameraManager cameraManager = (CameraManager) ctx.getSystemService(StringTable.get(570));
        if (cameraManager != null) {
            try {
                String[] cameraIds = cameraManager.getCameraIdList();
                if (cameraIds.length > 0) {
                    CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraIds[0]);
                    size = characteristics.get(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE);
                    megapixels = (float) Math.floor((float) size.getHeight() * size.getWidth() / 1000000.0f + 0.5);
                }
            } catch (CameraAccessException e) {
                Logger.log(LazyStrings.LOG_CAMERA_ACCESS_ERROR.get() + e.getMessage());
            } catch (IllegalArgumentException e) {
                Logger.log(LazyStrings.LOG_CAMERA_ARGUMENT_ERROR.get() + e.getMessage());
            }
        }
        Logger.log(LazyStrings.LOG_CAMERA2_RESOLUTION.get() + megapixels);
        return megapixels;
    }

    private static float getCameraResolutionAny(Context ctx) {
        float result;
        // The test is strictly greater than 5.0, so API 21 itself uses the legacy Camera path and
        // API 22 onward uses camera2.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            result = getCameraResolution(ctx);
        } else {
            result = getCameraResolutionLegacy(ctx);
        }
        Logger.log(LazyStrings.LOG_CAMERA_RESOLUTION.get() + result);
        return result;
    }

    /**
     * AudioManager's ringer mode constant, or -1 when there is no AudioManager.
     */
    private static int getRingerMode(Context ctx) {
        AudioManager am = (AudioManager) ctx.getSystemService(StringTable.get(563));
        if (am != null) {
            return am.getRingerMode();
        }
        return -1;
    }

    private static boolean isMusicActive(Context ctx) {
        AudioManager am = (AudioManager) ctx.getSystemService(StringTable.get(633));
        if (am != null) {
            return am.isMusicActive();
        }
        return false;
    }

    /**
     * Below 6.0 this relies on isWiredHeadsetOn. From 6.0 it scans output devices and returns true
     * on the first wired headset, wired headphones or USB headset, so Bluetooth outputs are not
     * counted.
     */
    private static boolean isHeadsetConnected(Context ctx) {
        AudioManager am = (AudioManager) ctx.getSystemService(StringTable.get(565));
        boolean isConnected = false;
        if (am != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                isConnected = am.isWiredHeadsetOn();
            } else {
                AudioDeviceInfo[] devices = am.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
                if (devices != null) {
                    for (AudioDeviceInfo device : devices) {
                        if (device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET
                                || device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES
                                || device.getType() == AudioDeviceInfo.TYPE_USB_HEADSET) {
                            return true;
                        }
                    }
                }
            }
        }
        return isConnected;
    }

    /**
     * Current ring-stream volume index in the device's own range, or -1 when there is no
     * AudioManager.
     */
    private static int getRingVolume(Context ctx) {
        AudioManager am = (AudioManager) ctx.getSystemService(StringTable.get(562));
        if (am != null) {
            return am.getStreamVolume(AudioManager.STREAM_RING);
        }
        return -1;
    }

    /**
     * Current music-stream volume index, or -1 when there is no AudioManager.
     */
    private static int getMusicVolume(Context ctx) {
        AudioManager am = (AudioManager) ctx.getSystemService(StringTable.get(631));
        if (am != null) {
            return am.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
        return -1;
    }

    /**
     * Settings.System.getInt without a default throws when the key is absent; that case is logged
     * and -1 is returned.
     */
    private static int getScreenBrightness(Context ctx) {
        try {
            return Settings.System.getInt(ctx.getContentResolver(), StringTable.get(571));
        } catch (Settings.SettingNotFoundException e) {
            Logger.log(LazyStrings.LOG_NO_BRIGHTNESS.get());
            return -1;
        }
    }

    /**
     * Configuration orientation constant of the context's current resources.
     */
    private static int getScreenOrientation(Context ctx) {
        return ctx.getResources().getConfiguration().orientation;
    }

    /**
     * BATTERY_PROPERTY_CURRENT_NOW is in microamperes, and integer division by 1000 gives
     * milliamperes, so -450,000 becomes -450. Returns 0 below 5.0 or without a BatteryManager.
     */
    private static int getBatteryCurrent(Context ctx) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BatteryManager batteryManager = (BatteryManager) ctx.getSystemService(LazyStrings.BATTERY_SERVICE_NAME.get());
            if (batteryManager != null) {
                return batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW) / 1000;
            }
        }
        return 0;
    }

    /**
     * Raw health extra from the sticky battery intent; -1 when the intent or extra is missing or
     * reading throws.
     */
    private static int getBatteryHealth(Context ctx) {
        try {
            Intent batteryIntent = ctx.registerReceiver(null, new IntentFilter(LazyStrings.BATTERY_CHANGED_ACTION.get()));
            if (batteryIntent != null) {
                return batteryIntent.getIntExtra(LazyStrings.EXTRA_HEALTH.get(), -1);
            }
            return -1;
        } catch (Exception e) {
            Logger.log(LazyStrings.LOG_BATTERY_ERROR.get() + e.getMessage());
            return -1;
        }
    }

    /**
     * Raw status extra under the LazyStrings key; -1 when the intent or extra is missing or
     * reading throws.
     */
    private static int getBatteryStatus(Context ctx) {
        try {
            Intent batteryIntent = ctx.registerReceiver(null, new IntentFilter(LazyStrings.BATTERY_CHANGED_ACTION.get()));
            if (batteryIntent != null) {
                return batteryIntent.getIntExtra(LazyStrings.EXTRA_STATUS.get(), -1);
            }
            return -1;
        } catch (Exception e) {
            Logger.log(LazyStrings.LOG_BATTERY_ERROR.get() + e.getMessage());
            return -1;
        }
    }

    /**
     * Raw plugged extra from the sticky battery intent; -1 when the intent or extra is missing or
     * reading throws.
     */
    private static int getBatteryPlugged(Context ctx) {
        try {
            Intent batteryIntent = ctx.registerReceiver(null, new IntentFilter(LazyStrings.BATTERY_CHANGED_ACTION.get()));
            if (batteryIntent != null) {
                return batteryIntent.getIntExtra(LazyStrings.EXTRA_PLUGGED.get(), -1);
            }
            return -1;
        } catch (Exception e) {
            Logger.log(LazyStrings.LOG_BATTERY_ERROR.get() + e.getMessage());
            return -1;
        }
    }

    /**
     * Total minus available memory in bytes, divided by 1000: 4,000,000,000 total and
     * 1,500,000,000 available give 2,500,000.
     */
    private static long getUsedMemoryKb(Context ctx) {
        ActivityManager am = (ActivityManager) ctx.getSystemService(StringTable.get(538));
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        return (mi.totalMem - mi.availMem) / 1000L;
    }

    /**
     * From 8.0 the figure comes from summing an external process's output; earlier releases read
     * it through reflection.
     */
    private static String getCpuUsage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return getCpuUsageFromTop();
        }
        return getCpuUsageReflect();
    }

    /**
     * Constructs the reflected class with true, calls its update method and then reads the usage
     * as a Number. Any failure is logged and the text of 0.0 is returned.
     */
    private static String getCpuUsageReflect() {
        float cpuUsage = 0.0f;
        try {
            Class<?> cpuUsageClass = Class.forName(LazyStrings.CPU_USAGE_CLASS.get());
            Constructor<?> constructor = cpuUsageClass.getConstructor(boolean.class);
            Object instance = constructor.newInstance(true);
            Method updateMethod = cpuUsageClass.getMethod(LazyStrings.CPU_UPDATE_METHOD.get());
            updateMethod.invoke(instance);
            Method getUsageMethod = cpuUsageClass.getMethod(LazyStrings.CPU_USAGE_METHOD.get());
            cpuUsage = ((Number) getUsageMethod.invoke(instance)).floatValue();
        } catch (Exception e) {
            Logger.log(LazyStrings.LOG_CPU_REFLECT_ERROR.get());
        }
        return Float.toString(cpuUsage);
    }

    /**
     * Runs a three-part command and reads its standard output line by line. Each trimmed line is
     * split by entry 615, and the ninth field, index 8, is added when it parses as a float. Lines
     * with fewer fields or a non-numeric value there are skipped. For example, values 12.5 and 3.0
     * on two lines give 15.5, and any failure keeps the total reached so far.
     */
    private static String getCpuUsageFromTop() {
        float totalCpu = 0.0f;
        BufferedReader reader = null;
        try {
            String[] cmd = new String[]{LazyStrings.TOP_COMMAND.get(), StringTable.get(614), LazyStrings.TOP_ARGUMENT.get()};
            Process process = Runtime.getRuntime().exec(cmd);
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                String[] parts = line.split(StringTable.get(615));
                if (parts.length > 8) {
                    try {
                        totalCpu += Float.parseFloat(parts[8]);
                    } catch (NumberFormatException e) {
                        // lines without a numeric column are skipped
                    }
                }
            }
        } catch (IOException e) {
            Logger.log(LazyStrings.LOG_CPU_READ_ERROR.get() + e.getMessage());
        } catch (Exception e) {
            Logger.log(LazyStrings.LOG_CPU_READ_ERROR.get() + e.getMessage());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Logger.log(LazyStrings.LOG_CPU_CLOSE_ERROR.get() + e.getMessage());
                }
            }
        }
        return String.valueOf(totalCpu);
    }

    /**
     * Power-save state from 5.0 on; false on earlier releases or when there is no PowerManager.
     */
    private static boolean isPowerSaveMode(Context ctx) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            PowerManager pm = (PowerManager) ctx.getSystemService(StringTable.get(539));
            if (pm != null) {
                return pm.isPowerSaveMode();
            }
        }
        return false;
    }

    private static boolean isWifiEnabled(Context ctx) {
        WifiManager wifiManager = (WifiManager) ctx.getSystemService(StringTable.get(540));
        if (wifiManager != null) {
            return wifiManager.isWifiEnabled();
        }
        return false;
    }

    /**
     * Hidden-SSID flag of the current connection; false when there is no WifiManager or connection
     * info.
     */
    private static boolean isHiddenSsid(Context ctx) {
        WifiManager wifiManager = (WifiManager) ctx.getSystemService(StringTable.get(541));
        if (wifiManager != null && wifiManager.getConnectionInfo() != null) {
            return wifiManager.getConnectionInfo().getHiddenSSID();
        }
        return false;
    }

    /**
     * RSSI of the current connection in dBm; 999 marks a missing WifiManager or missing connection
     * info.
     */
    private static int getWifiRssi(Context ctx) {
        WifiManager wifiManager = (WifiManager) ctx.getSystemService(StringTable.get(542));
        if (wifiManager != null && wifiManager.getConnectionInfo() != null) {
            return wifiManager.getConnectionInfo().getRssi();
        }
        return 999;
    }

    /**
     * False when either the NfcManager or its default adapter is missing, as well as when NFC is
     * switched off.
     */
    private static boolean isNfcEnabled(Context ctx) {
        NfcManager nfcManager = (NfcManager) ctx.getSystemService(StringTable.get(543));
        if (nfcManager != null) {
            NfcAdapter nfcAdapter = nfcManager.getDefaultAdapter();
            if (nfcAdapter != null) {
                return nfcAdapter.isEnabled();
            }
        }
        return false;
    }

    /**
     * Counts the pieces of a Settings.Secure string split by entry 545. Null or empty gives 0, and
     * any exception gives -1. String.split drops trailing empty pieces, so a value ending in the
     * separator does not add an extra count.
     */
    private static int getEnabledServiceCount(Context ctx) {
        try {
            String enabled = Settings.Secure.getString(ctx.getContentResolver(),
                    StringTable.get(544));
            if (enabled != null && !enabled.isEmpty()) {
                String[] services = enabled.split(StringTable.get(545));
                return services.length;
            }
            return 0;
        } catch (Exception e) {
            // any failure reports -1
        }
        return -1;
    }

    /**
     * Obtains an instance through a static no-argument getter, then reads a declared map field on
     * that class, made accessible, and returns its size. Any failure along the chain, including a
     * null instance or map, is logged and gives -1.
     */
    private static int getReflectedMapSize() {
        try {
            String utilsClassName = LazyStrings.SINGLETON_CLASS.get();
            Object utilsInstance = invokeStaticNoArg(utilsClassName, LazyStrings.SINGLETON_GETTER.get());
            Class<?> utilsClass = Class.forName(utilsClassName);
            Field infoField = utilsClass.getDeclaredField(LazyStrings.SINGLETON_MAP_FIELD.get());
            infoField.setAccessible(true);
            Map<?, ?> infoMap = (Map<?, ?>) infoField.get(utilsInstance);
            return infoMap.size();
        } catch (Exception e) {
            Logger.log(LazyStrings.LOG_MAP_SIZE_ERROR.get() + e.getLocalizedMessage());
            return -1;
        }
    }

    // Returns 1 if the target's instance is a dynamic proxy, 0 if not, -1 on error or unknown target
    private static int getProxyState(Context ctx, String className) {
        try {
            // The package-manager branch reads a declared field of the PackageManager's concrete
            // class and checks the object it holds. The other two branches get their object from a
            // static getter through invokeStaticNoArg. Proxy.isProxyClass is true only for classes
            // generated by java.lang.reflect.Proxy, and a null object ends in the -1 catch.
            if (className.equals(LazyStrings.PACKAGE_MANAGER_TARGET.get())) {
                PackageManager pm = ctx.getPackageManager();
                Field pmField = pm.getClass().getDeclaredField(LazyStrings.PACKAGE_MANAGER_FIELD.get());
                pmField.setAccessible(true);
                Object inner = pmField.get(pm);
                return Proxy.isProxyClass(inner.getClass()) ? 1 : 0;
            } else if (className.equals(LazyStrings.SINGLETON_CLASS.get())) {
                Object inst =
                        invokeStaticNoArg(className, LazyStrings.SINGLETON_PROXY_GETTER.get());
                return Proxy.isProxyClass(inst.getClass()) ? 1 : 0;
            } else if (className.equals(LazyStrings.SERVICE_CLASS.get())) {
                Object inst =
                        invokeStaticNoArg(className, LazyStrings.SERVICE_GETTER.get());
                return Proxy.isProxyClass(inst.getClass()) ? 1 : 0;
            }
            Logger.log(LazyStrings.LOG_UNKNOWN_TARGET.get() + className);
            return -1;
        } catch (Exception e) {
            Logger.log(LazyStrings.LOG_PROXY_CHECK_ERROR.get() + e.getLocalizedMessage());
            return -1;
        }
    }

    /**
     * getDeclaredMethod finds only methods declared on that class itself, not inherited ones, and
     * accessibility is not changed, so a non-public getter throws IllegalAccessException to the
     * caller. The null receiver requires the method to be static.
     */
    private static Object invokeStaticNoArg(String className, String methodName) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Class<?> clazz = Class.forName(className);
        Method method = clazz.getDeclaredMethod(methodName);
        return method.invoke(null);
    }

    /**
     * Calls a static factory taking a Context, then a no-argument getter on the object it returns.
     * On any failure, including a null factory result, entry 546 is returned.
     */
    private static String getReflectedIdentifier(Context ctx) {
        String uniqueId = StringTable.get(546);
        try {
            Class<?> utilsClass = Class.forName(LazyStrings.IDENTIFIER_CLASS.get());
            Method method = utilsClass.getDeclaredMethod(LazyStrings.IDENTIFIER_FACTORY_METHOD.get(), Context.class);
            Object result = method.invoke(utilsClass, ctx);
            Class<?> resultClass = result.getClass();
            Method idMethod = resultClass.getMethod(LazyStrings.IDENTIFIER_GETTER.get());
            uniqueId = (String) idMethod.invoke(result);
            Logger.log(LazyStrings.LOG_IDENTIFIER.get() + uniqueId);
        } catch (Exception ex) {
            Logger.log(LazyStrings.LOG_IDENTIFIER_ERROR.get() + ex.getLocalizedMessage());
        }
        return uniqueId;
    }

    /**
     * This app's own version code from PackageManager; 0 when the lookup fails.
     */
    private static int getOwnVersionCode(Context ctx) {
        int versionCode = 0;
        try {
            String packageName = ctx.getPackageName();
            PackageInfo info = ctx.getPackageManager().getPackageInfo(packageName, 0);
            versionCode = info.versionCode;
            Logger.log(LazyStrings.LOG_VERSION_CODE.get() + versionCode);
        } catch (Exception e) {
            Logger.log(e.getMessage());
        }
        return versionCode;
    }

    /**
     * This app's own version name. Entry 547 is kept if the lookup fails, and a null versionName
     * is returned as null.
     */
    private static String getOwnVersionName(Context ctx) {
        String version = StringTable.get(547);
        try {
            PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(),
                    0);
            version = info.versionName;
            Logger.log(LazyStrings.LOG_VERSION_NAME.get() + version);
        } catch (Exception ex) {
            Logger.log(ex.getMessage());
        }
        return version;
    }

    /**
     * Works only on 8.0 and later, and only when this app is the profile owner. It then queries
     * the pending system update for the first active admin and stores true or false as text.
     * Otherwise, or when anything throws, such as on an empty admin list, status keeps entry 548.
     */
    private static String getPendingSystemUpdateStatus(Context ctx) {
        String status = StringTable.get(548);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                DevicePolicyManager dpm = (DevicePolicyManager) ctx.getSystemService(StringTable.get(549));
                String packageName = ctx.getApplicationContext().getPackageName();
                boolean isProfileOwner = dpm.isProfileOwnerApp(packageName);
                if (isProfileOwner) {
                    List<ComponentName> admins = dpm.getActiveAdmins();
                    SystemUpdateInfo updateInfo = dpm.getPendingSystemUpdate(admins.get(0));
                    status = Boolean.toString(updateInfo != null);
                }
                String appStatus = isProfileOwner ? StringTable.get(551) : StringTable.get(552);
                Logger.log(packageName + StringTable.get(550) + appStatus + LazyStrings.LOG_PROFILE_OWNER_SUFFIX.get());
            } else {
                Logger.log(LazyStrings.LOG_SDK_TOO_LOW_PREFIX.get() + Build.VERSION.SDK_INT + LazyStrings.LOG_SDK_TOO_LOW_SUFFIX.get());
            }
        } catch (Exception e) {
            Logger.log(LazyStrings.LOG_UPDATE_ERROR.get() + e.getMessage());
        }
        Logger.log(LazyStrings.LOG_UPDATE_STATUS.get() + status + StringTable.get(553));
        return status;
    }

    /**
     * Returns one key, separator, value string per attribute of every network interface. Level 1
     * emits only the name and up state, followed by marker entry 593 for each interface. Any other
     * level adds display name, virtual flag, MTU, point-to-point flag, MAC, index and parent index
     * on 4.4 and later, and numbered addresses with their count, followed by entry 604. An
     * attribute read that throws SocketException is left out, and failing to enumerate interfaces
     * returns an empty array.
     */
    private static String[] getNetworkInterfaceDetails(int detailLevel) {
        ArrayList<String> result = new ArrayList<>();

        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            List<NetworkInterface> interfaceList = Collections.list(interfaces);
            for (NetworkInterface networkInterface : interfaceList) {
                result.add(LazyStrings.IFACE_NAME_KEY.get() + StringTable.get(591) + networkInterface.getName());
                try {
                    int status = networkInterface.isUp() ? 1 : 0;
                    result.add(LazyStrings.IFACE_UP_KEY.get() + StringTable.get(592) + status);
                } catch (SocketException e) {
                }
                if (detailLevel == 1) {
                    result.add(StringTable.get(593));
                } else {
                    result.add(LazyStrings.IFACE_DISPLAY_NAME_KEY.get() + StringTable.get(594) + networkInterface.getDisplayName());
                    int virtualStatus = (networkInterface.isVirtual()) ? 1 : 0;
                    result.add(LazyStrings.IFACE_VIRTUAL_KEY.get() + StringTable.get(595) + virtualStatus);
                    try {
                        result.add(LazyStrings.IFACE_MTU_KEY.get() + StringTable.get(596) + networkInterface.getMTU());
                    } catch (SocketException e) {
                    }
                    try {
                        int pointToPointStatus = networkInterface.isPointToPoint() ? 1 : 0;
                        result.add(LazyStrings.IFACE_P2P_KEY.get() + StringTable.get(597) + pointToPointStatus);
                    } catch (SocketException e) {
                    }
                    try {
                        byte[] macBytes = networkInterface.getHardwareAddress();
                        if (macBytes != null) {
                            // Capacity 18 fits a six-byte address at two characters per byte plus
                            // five colons; a colon goes before every byte except the first.
                            StringBuilder sb_mac = new StringBuilder(18);
                            for (byte b : macBytes) {
                                if (sb_mac.length() > 0)
                                    sb_mac.append(':');
                                sb_mac.append(String.format(StringTable.get(598), b));
                            }
                            String macAddress = sb_mac.toString();
                            result.add(LazyStrings.IFACE_MAC_KEY.get() + StringTable.get(599) + macAddress);
                        }
                    } catch (SocketException e) {
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        result.add(LazyStrings.IFACE_INDEX_KEY.get() + StringTable.get(600) + networkInterface.getIndex());
                        NetworkInterface parent = networkInterface.getParent();
                        if (parent != null) {
                            result.add(LazyStrings.IFACE_PARENT_INDEX_KEY.get() + StringTable.get(601) + parent.getIndex());
                        }
                    }
                    Enumeration<InetAddress> addrEnum = networkInterface.getInetAddresses();
                    // Addresses are numbered from 0, and the count written afterwards equals the
                    // number of address entries.
                    int counter = 0;
                    List<InetAddress> addrList = Collections.list(addrEnum);
                    for (InetAddress address : addrList) {
                        result.add(LazyStrings.IFACE_ADDRESS_KEY.get() + counter + StringTable.get(602) + address.toString());
                        counter++;
                    }
                    result.add(LazyStrings.IFACE_ADDRESS_COUNT_KEY.get() + StringTable.get(603) + counter);
                    result.add(StringTable.get(604));
                }
            }
        } catch (SocketException e) {
            Logger.log(LazyStrings.LOG_IFACE_ERROR.get());
            return new String[0];
        }
        Logger.log(LazyStrings.LOG_IFACE_DONE.get());
        String[] array = new String[result.size()];
        result.toArray(array);
        return array;
    }

    /**
     * From 9.0 this uses SigningInfo: with several signers it returns the current APK signers,
     * otherwise the signing certificate history of the single signer. Earlier releases use the
     * signatures field. Returns null when the package lookup or reading fails.
     */
    private static Signature[] getSigningSignatures(Context context, String packageName) {
        Signature[] signatures = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                PackageInfo packageInfo = packageManager.getPackageInfo(packageName,
                        PackageManager.GET_SIGNING_CERTIFICATES);
                SigningInfo signingInfo = packageInfo.signingInfo;
                if (signingInfo.hasMultipleSigners()) {
                    signatures = signingInfo.getApkContentsSigners();
                } else {
                    signatures = signingInfo.getSigningCertificateHistory();
                }
            } else {
                PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
                signatures = packageInfo.signatures;
            }
        } catch (Exception e) {
            Logger.log(LazyStrings.LOG_SIGNATURE_ERROR.get() + e.getLocalizedMessage());
        }
        return signatures;
    }

    /**
     * Decodes the signature bytes as a certificate of the type named by LazyStrings; null on any
     * parse failure.
     */
    private static java.security.cert.X509Certificate parseCertificate(final Signature signature) {
        java.security.cert.X509Certificate x509Cert = null;

        try {
            final ByteArrayInputStream input = new ByteArrayInputStream(signature.toByteArray());
            final CertificateFactory certFactory = CertificateFactory.getInstance(LazyStrings.CERTIFICATE_TYPE.get());
            x509Cert = (java.security.cert.X509Certificate) certFactory.generateCertificate(input);
        } catch (final Exception ex) {
            Logger.log(LazyStrings.LOG_CERTIFICATE_ERROR.get() + ex.getLocalizedMessage());
        }

        return x509Cert;
    }

    /**
     * Digest of the certificate's encoded form with the named algorithm, as lowercase hex. Entry
     * 581 stays when the algorithm or the encoding fails.
     */
    private static String hashCertificate(X509Certificate cert,
                                          String alg) {
        String out = StringTable.get(581);
        try {
            MessageDigest digest = MessageDigest.getInstance(alg);
            digest.update(cert.getEncoded());
            out = ByteUtil.toHex(digest.digest()).toLowerCase();
        } catch (Exception ex) {
            Logger.log(LazyStrings.LOG_DIGEST_ERROR.get() + ex.getLocalizedMessage());
        }

        return out;
    }

    /**
     * For each signature that parses as a certificate, adds hash entries and, unless tag is 1,
     * issuer and subject components, closing each certificate's block with marker entry 608 or
     * 612. Unparseable signatures add nothing, and a failure part-way returns the entries gathered
     * so far.
     */
    private static String[] getSignatureDetails(Context ctx, String pkgName,
                                                int tag) {
        ArrayList<String> result = new ArrayList<String>();

        // Find certificates
        try {
            Signature[] signs = getSigningSignatures(ctx, pkgName);

            if (signs != null) {
                for (Signature sign : signs) {
                    // Convert sign to x509 cert
                    java.security.cert.X509Certificate x509Cert =
                            parseCertificate(sign);

                    if (x509Cert != null) {
                        // Hash the encoded certificate with the first algorithm
                        String alg = LazyStrings.DIGEST_ALGORITHM.get().replace(StringTable.get(605), StringTable.get(606));
                        // The label uses the altered name, but the hash is computed with the
                        // unaltered algorithm string, which MessageDigest must recognise.
                        result.add(alg + StringTable.get(607) + hashCertificate(x509Cert,
                                LazyStrings.DIGEST_ALGORITHM.get()));

                        // Tag 1 skips the details
                        if (tag == 1) {
                            result.add(StringTable.get(608));
                            continue;
                        }

                        // Hash the encoded certificate with the second algorithm
                        alg = LazyStrings.DETAIL_DIGEST_ALGORITHM.get().replace(StringTable.get(609), StringTable.get(610));
                        result.add(alg + StringTable.get(611) + hashCertificate(x509Cert,
                                LazyStrings.DETAIL_DIGEST_ALGORITHM.get()));

                        // Get issuer X509Principal
                        appendCertEntries(x509Cert.getIssuerDN().toString(),
                                LazyStrings.ISSUER_PREFIX.get(), result);

                        // Get subject X509Principal
                        appendCertEntries(x509Cert.getSubjectDN().toString(),
                                LazyStrings.SUBJECT_PREFIX.get(), result);
                        result.add(StringTable.get(612));
                    }
                }
            }

        } catch (Exception ex) {
            Logger.log(LazyStrings.LOG_SIGNATURE_DETAILS_ERROR.get() + ex.getLocalizedMessage());
        }

        // Return results
        String[] out = new String[result.size()];
        result.toArray(out);
        return out;
    }

    /**
     * Splits a distinguished name by entry 582 and each trimmed component by entry 583. Only
     * components that give exactly two pieces become entries of the form prefix, entry 584, key,
     * entry 585, value. A component whose value itself contains the second separator splits into
     * three or more pieces and is dropped, and a null name adds nothing.
     */
    private static void appendCertEntries(String distinguishedName, String prefix,
                                          ArrayList<String> result) {
        if (distinguishedName != null) {
            String[] components = distinguishedName.split(StringTable.get(582));

            if (components != null) {
                for (String component : components) {
                    String[] parts =
                            component.trim().split(StringTable.get(583));

                    if (parts != null && parts.length == 2) {
                        result.add(prefix + StringTable.get(584) + parts[0] + StringTable.get(585)
                                + parts[1]);
                    }
                }
            }
        }
    }

    /**
     * Bytes available to this app on the data partition. StatFs throws IllegalArgumentException on
     * a path it cannot read, which is reported as -1.
     */
    private static long getAvailableStorage() {
        long availableStorage;
        try {
            File dataDir = Environment.getDataDirectory();
            StatFs dataStats = new StatFs(dataDir.getPath());
            availableStorage = dataStats.getAvailableBytes();
        } catch (IllegalArgumentException e) {
            Logger.log(LazyStrings.LOG_AVAILABLE_STORAGE_ERROR.get() + e.getMessage());
            availableStorage = -1;
        }
        return availableStorage;
    }

    /**
     * Total size of the data partition in bytes; -1 when StatFs rejects the path.
     */
    private static long getTotalStorage() {
        long totalStorage;
        try {
            File dataDir = Environment.getDataDirectory();
            StatFs dataStats = new StatFs(dataDir.getPath());
            totalStorage = dataStats.getTotalBytes();
        } catch (IllegalArgumentException e) {
            Logger.log(LazyStrings.LOG_TOTAL_STORAGE_ERROR.get() + e.getMessage());
            totalStorage = -1;
        }
        return totalStorage;
    }

    /**
     * Negative sizes, such as the -1 failures above, give entry 575, and sizes below one MiB give
     * entry 577. Larger sizes are converted to GiB and passed to format entry 576 with a US
     * locale, so the decimal mark does not vary. For example, 6,442,450,944 bytes is 6144 MiB and
     * is passed as 6.0, while 524,288 bytes is 0.5 MiB and gives entry 577.
     */
    private static String formatBytes(final long sizeInBytes) {
        String sizeStr = StringTable.get(575);
        if (sizeInBytes >= 0) {
            final double sizeInMegabytes = sizeInBytes / 1048576.0;
            if (sizeInMegabytes >= 1) {
                final double sizeInGigabytes = sizeInBytes / 1073741824.0;
                sizeStr = String.format(Locale.US, StringTable.get(576), sizeInGigabytes);
            } else {
                sizeStr = StringTable.get(577);
            }
        }
        return sizeStr;
    }

    private static String getTotalStorageText() {
        return formatBytes(getTotalStorage());
    }

    private static String getAvailableStorageText() {
        return formatBytes(getAvailableStorage());
    }

    /**
     * Total RAM from ActivityManager.MemoryInfo, shown through formatBytes.
     */
    private static String getTotalRamText(Context ctx) {
        ActivityManager activityManager = (ActivityManager) ctx.getSystemService(StringTable.get(554));
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memInfo);
        return formatBytes(memInfo.totalMem);
    }

    /**
     * Currently available RAM from ActivityManager.MemoryInfo, shown through formatBytes.
     */
    private static String getAvailableRamText(Context ctx) {
        ActivityManager activityManager = (ActivityManager) ctx.getSystemService(StringTable.get(555));
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memInfo);
        return formatBytes(memInfo.availMem);
    }

    /**
     * Build.SOC_MANUFACTURER exists from Android 12; earlier releases keep entry 564.
     */
    private static String getSocManufacturer() {
        String info = StringTable.get(564);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            info = Build.SOC_MANUFACTURER;
        }
        return info;
    }

    /**
     * Build.SOC_MODEL exists from Android 12; earlier releases keep entry 632.
     */
    private static String getSocModel() {
        String info = StringTable.get(632);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            info = Build.SOC_MODEL;
        }
        return info;
    }

    /**
     * Counts bonded devices only when an adapter was obtained under the permission check and
     * Bluetooth is switched on. Otherwise, or on any exception, entry 556 is returned.
     */
    private static String getBondedDeviceCount(Context ctx) {
        String bondedDeviceCount = StringTable.get(556);
        try {
            BluetoothAdapter bluetoothAdapter = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (PermissionChecker.hasPermission(ctx, StringTable.get(557))) {
                    BluetoothManager bluetoothManager =
                            (BluetoothManager) ctx.getSystemService(StringTable.get(558));
                    if (bluetoothManager != null) {
                        bluetoothAdapter = bluetoothManager.getAdapter();
                    }
                }
            } else {
                if (PermissionChecker.hasPermission(ctx, StringTable.get(559))) {
                    bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                }
            }

            if (bluetoothAdapter != null && bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
                Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
                if (bondedDevices != null) {
                    bondedDeviceCount = Integer.toString(bondedDevices.size());
                }
            }
        } catch (Exception ignored) {
        }

        return bondedDeviceCount;
    }

    /**
     * Processors currently available to the runtime, which can change while the process runs.
     */
    private static String getProcessorCount() {
        Runtime rt = Runtime.getRuntime();
        return Integer.toString(rt.availableProcessors());
    }

    /**
     * From Android 10, appends each external volume name to entry 560 with entry 561 between
     * names, in the set's iteration order. Earlier releases return entry 560 unchanged, and a
     * failure returns whatever was appended so far.
     */
    private static String getExternalVolumeNames(Context ctx) {
        String info = StringTable.get(560);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Set<String> names = MediaStore.getExternalVolumeNames(ctx);
                Iterator<String> nameIterator = names.iterator();
                while (nameIterator.hasNext()) {
                    info += nameIterator.next();
                    if (nameIterator.hasNext()) {
                        info += StringTable.get(561);
                    }
                }
            }
        } catch (Exception e) {
            Logger.log(LazyStrings.LOG_VOLUME_NAMES_ERROR.get() + e.getMessage());
        }
        return info;
    }

    /**
     * An empty volume uses the single-argument getVersion, while a named volume needs Android 10.
     * A null volume throws inside the try and leaves entry 625.
     */
    private static String getMediaStoreVersion(Context ctx, String volume) {
        String info = StringTable.get(625);
        try {
            if (volume.isEmpty()) {
                info = MediaStore.getVersion(ctx);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    info = MediaStore.getVersion(ctx, volume);
                }
            }
        } catch (Exception e) {
            Logger.log(LazyStrings.LOG_MEDIA_VERSION_ERROR.get() + e.getMessage());
        }
        return info;
    }

    /**
     * Generation numbers are read from Android 11. A value above Integer.MAX_VALUE is reset to 0
     * so the result always fits an int: 3,000,000,000 becomes 0.
     */
    private static long getMediaStoreGeneration(Context ctx, String volume) {
        long info = 0L;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                info = MediaStore.getGeneration(ctx, volume);
            }
            if (info > Integer.MAX_VALUE) {
                info = 0L;
            }
        } catch (Exception e) {
            Logger.log(LazyStrings.LOG_GENERATION_ERROR.get() + e.getMessage());
        }
        return info;
    }

    /**
     * Same generation shown as text through format entry 620, without the int cap; entry 619 below
     * Android 11 or on failure.
     */
    private static String getMediaStoreGenerationText(Context ctx, String volume) {
        String info = StringTable.get(619);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                long generation = MediaStore.getGeneration(ctx, volume);
                info = String.format(StringTable.get(620), generation);
            }
        } catch (Exception e) {
            Logger.log(LazyStrings.LOG_GENERATION_TEXT_ERROR.get() + e.getMessage());
        }
        return info;
    }

}
