package com.talratia.otrf.device;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.talratia.otrf.codec.LazyStrings;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Permission queries for the running app. The check used depends on the device API level and on
 * the app's target SDK level.
 */
public final class PermissionChecker extends DeviceBase {

    // Checks the permission by reflection on API level 23 and above; below that it counts as granted.
    // A failed reflective call also counts as granted.
    static boolean isGrantedApi23(Context context, String name)
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            return true;
        }

        boolean isGranted = true;
        try {
            // The method is looked up by a name held in LazyStrings. It must take a single String,
            // and its result is unboxed as an Integer and compared with PERMISSION_GRANTED.
            final Method checkMethod = Context.class.getMethod(LazyStrings.contextCheckMethodName.get(), String.class);
            if ((Integer)checkMethod.invoke(context, name) != PackageManager.PERMISSION_GRANTED) {
                isGranted = false;
            }
        }
        catch(NoSuchMethodException e)
        {
        }
        catch(IllegalArgumentException e)
        {
        }
        catch(IllegalAccessException e)
        {
        }
        catch(InvocationTargetException e)
        {
        }

        return isGranted;
    }

    // Check if permission 'name' is granted in context of application 'context'.
    //
    static boolean hasPermission(Context context, String name)
    {
        // Checks with M permissions api.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (PackageHelper.getTargetSdkVersion(context) >= Build.VERSION_CODES.M)) {
            // Both the device and the app are at M or later, so the runtime permission check alone
            // decides.
            return isGrantedApi23(context, name);
        }

        // Check with old pre M permissions api.
        final boolean isGranted = (context.checkPermission(name, android.os.Process.myPid(), android.os.Process.myUid()) == PackageManager.PERMISSION_GRANTED);

        // Running on M or later with a target SDK level below M: the app op of a granted
        // permission is checked as well.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (PackageHelper.getTargetSdkVersion(context) < Build.VERSION_CODES.M)) {
            // A permission not granted at install time is denied without consulting the app op.
            if (!isGranted) {
                return false;
            }
            return checkAppOps(context, name);
        }

        // Below M on the device, the install-time grant alone decides.
        return isGranted;
    }

    // Checks the app op of the permission by reflection; a failed reflective call counts as allowed.
    private static boolean checkAppOps(Context context, String permission) {
        // Starts as allowed, so any caught reflective failure leaves the result true.
        Integer opMode = AppOpsManager.MODE_ALLOWED;
        try {
            final Method opMethod = AppOpsManager.class.getMethod(LazyStrings.appOpsOpMethodName.get(), String.class);
            // A static method, invoked on null, maps the permission to its op string.
            final String opstr = (String)opMethod.invoke(null, permission);
            // A static field, read on null, gives the service name passed to the service lookup
            // below.
            final String appOpsService = (String)Context.class.getField(LazyStrings.contextServiceFieldName.get()).get(null);
            final Method serviceMethod = Context.class.getMethod(LazyStrings.contextServiceMethodName.get(), String.class);
            AppOpsManager appOpsManager = (AppOpsManager)serviceMethod.invoke(context, appOpsService);

            final Method checkOpMethod = AppOpsManager.class.getMethod(LazyStrings.appOpsCheckMethodName.get(), String.class, String.class);
            // The mode is checked for this package. Any mode other than MODE_ALLOWED makes the
            // result false.
            opMode = (Integer)checkOpMethod.invoke(appOpsManager, opstr, context.getPackageName());
        } catch (NoSuchMethodException e) {
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
        } catch (NoSuchFieldException e) {
        }
        return opMode == AppOpsManager.MODE_ALLOWED;
    }
}
