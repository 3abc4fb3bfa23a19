package com.talratia.otrf.device;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import com.talratia.otrf.codec.LazyStrings;
import strings.StringTable;

/**
 * Collects Wi-Fi facts for the device. The string getters return a StringTable fallback for each
 * failed step instead of throwing, and findConnectedScanResult returns null.
 */
public final class WifiInfoCollector extends RequestState {
    
    /**
     * Returns true only when all of these hold: entry 2277 is declared in the manifest, the
     * runtime permission for this SDK level is granted, a WifiManager and a WifiInfo exist, and
     * the BSSID does not equal entry 2284.
     */
    private static boolean checkWifiConnected(Context applicationContext) {
        // permission must be requested in the manifest
        if (!RequestedPermissions.hasRequestedPermission(
                applicationContext,
                StringTable.get(2277))
        ) {
            // not requested – return false
            return false;
        }

        boolean hasPermissions;

        // בדיקות לפי גרסת Android
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android 10+
            hasPermissions = PermissionChecker.hasPermission(
                    applicationContext,
                    StringTable.get(2278)
            );
            if (!hasPermissions) {
                Logger.log(
                        StringTable.get(2279)
                        + LazyStrings.text9405.get()
                );
            }
        } 
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android 8.x–9.x
            hasPermissions = PermissionChecker.hasPermission(
                    applicationContext,
                    StringTable.get(2280)
            ) || PermissionChecker.hasPermission(
                    applicationContext,
                    StringTable.get(2281)
            );
            if (!hasPermissions) {
                Logger.log(
                        StringTable.get(2282)
                        + LazyStrings.text9405.get()
                );
            }
        } 
        else {
            // below Android 8.0 no further permission is checked
            hasPermissions = true;
        }

        // Reached with false only after one of the SDK branches has already logged, so a denial
        // writes two log lines.
        if (!hasPermissions) {
            Logger.log(LazyStrings.text9375.get());
            return false;
        }

        // קבלת WifiManager
        WifiManager wifiManager = (WifiManager)
                applicationContext.getSystemService(StringTable.get(2283));

        if (wifiManager == null) {
            Logger.log(LazyStrings.text9371.get());
            return false;
        }

        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo == null) {
            Logger.log(LazyStrings.text9372.get());
            return false;
        }

        // Only an exact, case-sensitive match with entry 2284 counts as not connected. Any other
        // value, including a null BSSID, falls through to true.
        String connectedBssId = wifiInfo.getBSSID();
        if (connectedBssId != null
                && connectedBssId.equals(StringTable.get(2284))
        ) {
            Logger.log(LazyStrings.rejectedBssidMessage.get());
            return false;
        }

        // יש חיבור Wi-Fi פעיל
        return true;
    }

    /**
     * Returns the scan entry whose BSSID equals the connected one, or null on any failure. Unlike
     * the string getters, it checks no permissions itself.
     */
    private static ScanResult findConnectedScanResult(Context applicationContext) {
        // 1. מקבלים WifiManager
        WifiManager wifiManager = (WifiManager)
                applicationContext.getSystemService(StringTable.get(2303));

        if (wifiManager == null) {
            Logger.log(LazyStrings.text9371.get());
            return null;
        }

        // 2. מביאים את WifiInfo המחבר
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo == null) {
            Logger.log(LazyStrings.text9372.get());
            return null;
        }

        // 3. מביאים את ה-BSSID של הרשת המחוברת
        String connectedBssId = wifiInfo.getBSSID();
        if (connectedBssId == null) {
            Logger.log(LazyStrings.text9373.get());
            return null;
        }

        // 4. מביאים את כל ה-ScanResults
        if (wifiManager.getScanResults() == null) {
            Logger.log(LazyStrings.text9373.get());
            return null;
        }

        // 5. מחפשים ScanResult שתואם ל-BSSID המחובר
        for (ScanResult scanResult : wifiManager.getScanResults()) {
            // The comparison is a case-sensitive String.equals, and the first match in list order
            // wins.
            if (connectedBssId.equals(scanResult.BSSID)) {
                // Found matching connected scan result
                return scanResult;
            }
        }

        // 6. not found
        Logger.log(LazyStrings.text9374.get());
        return null;
    }

    /**
     * Expects a non-null scan result; a null from findConnectedScanResult would throw here.
     */
    private static String getCapabilities(ScanResult scanResult) {
        return scanResult.capabilities; 
    }

    /**
     * Returns the host address of the first non-loopback IPv4 address, in the order the interfaces
     * enumerate. Entry 2276 is returned when the list cannot be read or no such address exists.
     * IPv6 addresses are skipped even when they are the only ones.
     */
    private static String getMessage() {
	Enumeration<NetworkInterface> interfaces;

        try {
            interfaces = NetworkInterface.getNetworkInterfaces();
        } catch (SocketException exception) {
            Logger.log(LazyStrings.text9412.get() + exception.getMessage());
            return StringTable.get(2276);
        }

        while (interfaces.hasMoreElements()) {
            Enumeration<InetAddress> addresses =
                interfaces.nextElement().getInetAddresses();

            while (addresses.hasMoreElements()) {
                InetAddress address = addresses.nextElement();
                if (!address.isLoopbackAddress() &&
                        (address instanceof Inet4Address)
                ) {
                    return address.getHostAddress().toString();
                }
            }
        }

        return StringTable.get(2276);
    }

    /**
     * Entry 2302 covers both an undeclared and an ungranted permission, so those two cases cannot
     * be told apart. Each later step has its own fallback, 2297 to 2301.
     */
    private static String getWifiSsid(Context context) {
        
        // 1. permission must be requested in the manifest
        if (!RequestedPermissions.hasRequestedPermission(
                context,
                StringTable.get(2293)
        )) {
            return StringTable.get(2302);
        }

        // 2. at least one of two permissions must be granted
        boolean hasRequiredPermission =
                PermissionChecker.hasPermission(
                        context,
                        StringTable.get(2294)
                ) ||
                PermissionChecker.hasPermission(
                        context,
                        StringTable.get(2295)
                );

        if (!hasRequiredPermission) {
            return StringTable.get(2302);
        }

        // 3. מקבלים WifiManager
        WifiManager wifiManager = (WifiManager)
                context.getSystemService(StringTable.get(2296));

        if (wifiManager == null) {
            Logger.log(LazyStrings.text9371.get());
            return StringTable.get(2297);       // manager is null
        }

        // 4. מביאים את WifiInfo של החיבור הפעיל
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo == null) {
            Logger.log(LazyStrings.text9372.get());
            return StringTable.get(2298);       // connection info is null
        }

        // 5. מביאים את ה-BSSID של הרשת המחוברת
        String connectedBssid = wifiInfo.getBSSID();
        if (connectedBssid == null) {
            Logger.log(LazyStrings.text9373.get());
            return StringTable.get(2299);       // couldn't find BSSID
        }

        // 6. מביאים את כל Scan Results
        if (wifiManager.getScanResults() == null) {
            // This logs the same message as a null BSSID, so only the returned fallback (2300 or
            // 2299) separates the two cases.
            Logger.log(LazyStrings.text9373.get());
            return StringTable.get(2300);       // no scan results
        }

        // 7. מחפשים Scan Result שתואם ל-BSSID המחובר
        for (ScanResult scanResult : wifiManager.getScanResults()) {
            if (connectedBssid.equals(scanResult.BSSID)) {
                Logger.log(LazyStrings.text9360.get() + scanResult.SSID);
                return scanResult.SSID;
            }
        }

        // 8. לא נמצאה התאמה
        Logger.log(LazyStrings.text9374.get());   // could not find current wifi
        return StringTable.get(2301);
    }

    private static String getWifiBssid(Context context) {
	
        String bssid;
        boolean canReadBssid = false;      

        // 1. permission must be requested in the manifest
        if (!RequestedPermissions.hasRequestedPermission(
                context,
                StringTable.get(2285))
        ) {
            return StringTable.get(2292);
        }

        // 2. at least one of two permissions must be granted
        if (PermissionChecker.hasPermission(
                context,
                StringTable.get(2286)
        ) || PermissionChecker.hasPermission(
                context,
                StringTable.get(2287))
        ) {
            canReadBssid = true;
        }

        if (!canReadBssid) {
            return StringTable.get(2292);
        }

        // 3. Acquiring the WifiManager
        WifiManager wifiManager =
                (WifiManager) context.getSystemService(StringTable.get(2288));

        if (wifiManager == null) {
            Logger.log(LazyStrings.text9371.get());
            return StringTable.get(2289);
        }

        // 4. Acquiring the WifiInfo
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo == null) {
            Logger.log(LazyStrings.text9372.get());
            return StringTable.get(2290);
        }

        // 5. Getting the BSSID
        bssid = wifiInfo.getBSSID();

        // Logged before the null check, so a null BSSID is written to the log as well.
        Logger.log(LazyStrings.text9361.get() + bssid);

        if (bssid == null) {
            return StringTable.get(2291);
        }

        return bssid;
    }

    /**
     * On Android 6.0+ the address comes from the interface whose name matches text9353, ignoring
     * case. If no interface matches, the initial entry 2304 is returned unchanged. Below 6.0 the
     * address comes from WifiInfo after the permission checks.
     */
    private static String getWifiMacAddress(Context context) {
        String macAddress = StringTable.get(2304);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Android 6.0+ – read the hardware address from NetworkInterface
            try {
                Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
                if (interfaces == null) {
                    return StringTable.get(2314);
                }

                List<NetworkInterface> allInterfaces = Collections.list(interfaces);

                for (NetworkInterface networkInterface : allInterfaces) {
                    if (networkInterface.getName().equalsIgnoreCase(
                            LazyStrings.text9353.get()
                    )) {
                        // A null hardware address (2312) and a null interface list (2314) have
                        // separate fallbacks.
                        byte[] macBytes = networkInterface.getHardwareAddress();
                        if (macBytes == null) {
                            return StringTable.get(2312);
                        }

                        StringBuilder result = new StringBuilder();
                        for (byte b : macBytes) {
                            // format each byte
                            result.append(String.format(
                                    StringTable.get(2313),
                                    b
                            ));
                        }

                        // remove trailing separator
                        if (result.length() > 0) {
                            // Only one character is removed, so each byte formatted with entry
                            // 2313 must end in a one-character separator. For a six-byte address,
                            // six pieces are appended and only the last piece loses its final
                            // character. An empty byte array skips this step and yields an empty
                            // string.
                            result.deleteCharAt(result.length() - 1);
                        }

                        macAddress = result.toString().toLowerCase();
                        // Only the first interface whose name matches is used.
                        break;
                    }
                }

            } catch (SocketException ex) {
                Logger.log(
                        LazyStrings.text9411.get()
                        + ex.getMessage()
                );
                return StringTable.get(2315);
            }

        } else {
            // Android < 6.0 – נשתמש ב-WifiManager.getConnectionInfo().getMacAddress()

            // 1. permission must be requested in the manifest
            if (!RequestedPermissions.hasRequestedPermission(
                    context,
                    StringTable.get(2305)
            )) {
                return StringTable.get(2311);
            }

            // 2. at least one of two permissions must be granted
            if (!PermissionChecker.hasPermission(
                    context,
                    StringTable.get(2306)
            ) && !PermissionChecker.hasPermission(
                    context,
                    StringTable.get(2307)
            )) {
                return StringTable.get(2311);
            }

            // 3. Acquiring the WifiManager
            WifiManager wifiManager =
                    (WifiManager) context.getSystemService(StringTable.get(2308));

            if (wifiManager == null) {
                Logger.log(LazyStrings.text9371.get());
                return StringTable.get(2309);
            }

            // 4. Acquiring the WifiInfo
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo == null) {
                Logger.log(LazyStrings.text9372.get());
                return StringTable.get(2310);
            }

            // 5. Getting the MAC address
            macAddress = wifiInfo.getMacAddress();
        }

        Logger.log(LazyStrings.text9362.get() + macAddress);
        return macAddress;
        
    }    
}
