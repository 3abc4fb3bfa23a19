/*
 * Reaches an analytics library through reflection. create loads a class by a fixed name from the
 * app's class loader, gets an instance from its static factory method that takes a Context, and
 * finds an event-logging method that takes two Strings and a Bundle. If any step fails, create
 * returns null instead of a bridge, so callers must check for null. Each logEvent call then
 * invokes the cached method on that instance.
 */
package com.crashlytics.android.answers;

import android.content.Context;
import android.os.Bundle;

import java.lang.reflect.Method;

import strings.StringTable;

public class ReflectiveAnalyticsBridge implements AnalyticsBridge {
    private final Object target;
    private final Method logEventMethod;

    public static AnalyticsBridge create(Context context) {
        Class clazz = findAnalyticsClass(context);
        if(clazz == null) {
            return null;
        } else {
            Object instance = createAnalyticsInstance(context, clazz);
            if(instance == null) {
                return null;
            } else {
                Method logEventMethod = findLogEventMethod(context, clazz);
                return logEventMethod == null?null:new ReflectiveAnalyticsBridge(instance, logEventMethod);
            }
        }
    }

    private static Class findAnalyticsClass(Context context) {
        try {
            ClassLoader classLoader = context.getClassLoader();
            // Any failure yields null, including ClassNotFoundException when the library is not in
            // the app.
            return classLoader.loadClass(StringTable.get(26));
        } catch (Exception e) {
            return null;
        }
    }

    private static Object createAnalyticsInstance(Context context, Class analyticsClazz) {
        try {
            Method getInstanceMethod = analyticsClazz.getDeclaredMethod(StringTable.get(25), new Class[]{Context.class});
            // invoke ignores its first argument for a static method; if the method is not static,
            // invoke throws here and the result is null.
            return getInstanceMethod.invoke(analyticsClazz, new Object[]{context});
        } catch (Exception e) {
            return null;
        }
    }

    private static Method findLogEventMethod(Context context, Class analyticsClazz) {
        try {
            return analyticsClazz.getDeclaredMethod(StringTable.get(27), new Class[]{String.class, String.class, Bundle.class});
        } catch (Exception e) {
            return null;
        }
    }

    public ReflectiveAnalyticsBridge(Object analyticsInstance, Method logEventMethod) {
        this.target = analyticsInstance;
        this.logEventMethod = logEventMethod;
    }

    @Override
    public void logEvent(String eventName, Bundle eventBundle) {
        // The two-argument form supplies a fixed event type.
        this.logEvent(StringTable.get(28), eventName, eventBundle);
    }

    @Override
    public void logEvent(String eventType, String eventName, Bundle eventBundle) {
        try {
            // Errors from the reflective call are dropped silently, including those thrown inside
            // the library, so a logging failure never reaches the caller.
            this.logEventMethod.invoke(this.target, new Object[]{eventType, eventName, eventBundle});
        } catch (Exception e) {
        }

    }
}
