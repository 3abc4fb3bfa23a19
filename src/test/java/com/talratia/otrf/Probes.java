package com.talratia.otrf;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.talratia.tas.TasApi;
import com.talratia.tas.TasCallbacks;
import com.talratia.tas.tasWired;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Calls the probes as their host, the native agent, does: the agent's library is loaded with a logger that
 * collects its lines (the probes' Logger lines among them), and each probe is reached by name.
 */
public final class Probes {
    private Probes() {}

    public static List<String> startAgent(Context context) {
        List<String> lines = new ArrayList<>();
        assertEquals(0, TasApi.initializeLogger(context, (level, file, function, message, item) ->
                lines.add(file + "." + function + ": " + message), null));
        return lines;
    }

    public static void stopAgent() {
        tasWired.TasStop();
        TasCallbacks.setLoggerCallback(null, null);
    }

    public static <T> T call(Class<?> owner, String name, Object... args) throws Exception {
        return callOn(owner, null, name, args);
    }

    @SuppressWarnings("unchecked")
    public static <T> T callOn(Class<?> owner, Object target, String name, Object... args) throws Exception {
        for (Method method : owner.getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                method.setAccessible(true);
                try {
                    return (T) method.invoke(target, args);
                } catch (InvocationTargetException e) {
                    throw (Exception) e.getCause();
                }
            }
        }
        throw new NoSuchMethodException(owner.getName() + "." + name);
    }
}
