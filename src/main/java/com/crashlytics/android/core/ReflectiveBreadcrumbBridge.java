/*
 * Links an optional class, loaded by name at run time, to the kit's log. register loads the class
 * and gets an instance from its static factory method that takes a Context. It then calls a named
 * registration method with a dynamic Proxy of a listener interface, also loaded by name. Each
 * proxied call whose origin passes the filter becomes one kit log line holding the event name and
 * its Bundle extras as JSON. A missing class or instance is logged as a warning and makes register
 * return false.
 */
package com.crashlytics.android.core;

import android.content.Context;
import android.os.Bundle;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.json.JSONException;
import org.json.JSONObject;

import yxoteagt.B;

class ReflectiveBreadcrumbBridge implements BreadcrumbBridge {
    private final CrashlyticsCore kit;

    static BreadcrumbBridge create(CrashlyticsCore kit) {
        return new ReflectiveBreadcrumbBridge(kit);
    }

    private ReflectiveBreadcrumbBridge(CrashlyticsCore kit) {
        this.kit = kit;
    }

    @Override
    public boolean register() {
        final Class<?> analyticsClass = loadClass(B.a(1943));
        if (analyticsClass == null) {
            io.fabric.sdk.android.Fabric.getLogger().warn(B.a(1944), B.a(1945));
            return false;
        }

        final Object instance = createInstance(analyticsClass);
        if (instance == null) {
            io.fabric.sdk.android.Fabric.getLogger().warn(B.a(1946), B.a(1947));
            return false;
        }

        return invokeMethod(analyticsClass, instance, B.a(1948));
    }

    /**
     * Any exception, including ClassNotFoundException, gives null.
     */
    private Class<?> loadClass(String className) {
        try {
            return kit.getContext().getClassLoader().loadClass(className);
        } catch (Exception e) {
            return null;
        }
    }

    private Object createInstance(Class<?> analyticsClass) {
        try {
            final Method getInstance;
            getInstance = analyticsClass.getDeclaredMethod(B.a(1930), Context.class);
            // The class is passed as the receiver. For a static method, Method.invoke ignores the
            // receiver.
            return getInstance.invoke(analyticsClass, kit.getContext());
        } catch (Exception e) {
            return null;
        }
    }

    private boolean invokeMethod(Class<?> analyticsClass, Object analyticsInstance, String methodName) {
        final Class<?> listenerClass = loadClass(B.a(1933));
        try {
            final Method method = analyticsClass.getDeclaredMethod(methodName, listenerClass);
            // The proxy is built with the context's class loader and implements only the loaded
            // listener class.
            method.invoke(analyticsInstance, createProxy(listenerClass));
            return true;
        } catch (NoSuchMethodException e) {
            io.fabric.sdk.android.Fabric.getLogger().warn(B.a(1938), B.a(1939) + methodName, e);
        } catch (InvocationTargetException e) {
            io.fabric.sdk.android.Fabric.getLogger().warn(B.a(1936), B.a(1937) + methodName, e);
        } catch (IllegalAccessException e) {
            io.fabric.sdk.android.Fabric.getLogger().warn(B.a(1934), B.a(1935) + methodName, e);
        }
        // Reached only through the three logged catches. Any other exception from the reflective
        // call is not caught here.
        return false;
    }

    private Object createProxy(final Class listenerClass) {
        return Proxy.newProxyInstance(kit.getContext().getClassLoader(), new Class[]{listenerClass}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                // Only calls with exactly four arguments are handled. The first three are read as
                // origin, name and extras, and the fourth is unused.
                if (args.length != 4) {
                    throw new RuntimeException(B.a(23));
                }

                final String origin = (String) args[0];
                final String name = (String) args[1];
                final Bundle extras = (Bundle) args[2];

                // An event is dropped when its origin is null or equals one fixed string. The call
                // returns null either way.
                if ((origin != null) && !origin.equals(B.a(22))) {
                    sendEvent(kit, name, extras);
                }
                return null;
            }
        });
    }

    private static void sendEvent(CrashlyticsCore kit, String eventName, Bundle extras) {
        try {
            // This goes through kit.log, so it logs at DEBUG level and passes the same disabled
            // and initialization checks.
            kit.log(B.a(1940) + bundleToJson(eventName, extras));
        } catch (JSONException e) {
            io.fabric.sdk.android.Fabric.getLogger().warn(B.a(1941), B.a(1942) + eventName);
        }
    }

    private static String bundleToJson(String eventName, Bundle bundle) throws JSONException {
        final JSONObject event = new JSONObject();
        final JSONObject params = new JSONObject();

        // Values are put as Bundle.get returns them. A JSONException from put drops the whole
        // event in sendEvent with a warning.
        for (String key : bundle.keySet()) {
            params.put(key, bundle.get(key));
        }

        event.put(B.a(1931), eventName);
        event.put(B.a(1932), params);

        return event.toString();
    }
}
