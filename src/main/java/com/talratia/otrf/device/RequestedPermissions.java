/*
 * Tells whether the running app's package lists a given permission among those it requests. It
 * scans PackageInfo.requestedPermissions for an exact, case-sensitive match and returns false when
 * none matches or the lookup fails.
 */
package com.talratia.otrf.device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class RequestedPermissions extends DeviceBase {
    public static boolean hasRequestedPermission(Context context,String permission) {
        boolean requested = false;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            // null when the manifest requests no permission
            String requestedPermissionsAsString[] = pInfo.requestedPermissions != null ? pInfo.requestedPermissions : new String[0];
            for (String requestedPermission : requestedPermissionsAsString) {
                // requested is overwritten for each element, so the break is what keeps a match
                // true.
                requested = requestedPermission.equals(permission);
                if (requested)
                    break;
            }
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
        }
        return requested;
    }
}
