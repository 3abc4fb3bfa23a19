/*
 * Tags each message with the class and method name of the code that called into the logger, read
 * from the current thread's stack, and hands all three to a native method. The five entry points
 * differ only in which native method they call, and only log is public.
 */
package com.talratia.otrf.device;

public final class Logger {
    private static void logInfo(String message) {
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        StackTraceElement caller = stackTrace[3];
        String className = caller.getClassName();
        String methodName = caller.getMethodName();

        j(className, methodName, message);
    }

   public static void log(String message) {
       StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
       // Index 3 is taken as the caller's frame, past the frames of the stack-walking calls and of
       // this method. These methods must therefore be called directly by the code to be named;
       // calling one through another helper would report the helper instead.
       StackTraceElement caller = stackTrace[3];
       String className = caller.getClassName();
       String methodName = caller.getMethodName();

       p(className, methodName, message);
    }

    private static void logWarn(String message) {
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        StackTraceElement caller = stackTrace[3];
        String className = caller.getClassName();
        String methodName = caller.getMethodName();

        o(className, methodName, message);
    }

    private static void logError(String message) {
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        StackTraceElement caller = stackTrace[3];
        String className = caller.getClassName();
        String methodName = caller.getMethodName();

        n(className, methodName, message);
    }

    private static void logVerbose(String message) {
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        StackTraceElement caller = stackTrace[3];
        String className = caller.getClassName();
        String methodName = caller.getMethodName();

        z(className, methodName, message);
    }

    // Native sinks, each taking the caller's class name, the caller's method name and the message.
    private static native void j(String className, String methodName, String message);
    private static native void n(String className, String methodName, String message);
    private static native void o(String className, String methodName, String message);
    private static native void p(String className, String methodName, String message);
    private static native void z(String className, String methodName, String message);

}
