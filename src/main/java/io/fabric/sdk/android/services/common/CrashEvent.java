package io.fabric.sdk.android.services.common;

/**
 * Crash events that the crash kit hands the analytics kit: Crash a crash, LoggedException a logged
 * exception; getSessionId() the session id, getExceptionName() the exception's class name.
 */
public class CrashEvent {
    public static class Crash {
        private final String sessionId;
        private final String exceptionName;

        public Crash(String sessionId, String exceptionName) {
            this.sessionId = sessionId;
            this.exceptionName = exceptionName;
        }

        public String getSessionId() {
            return sessionId;
        }

        public String getExceptionName() {
            return exceptionName;
        }
    }

    public static class LoggedException {
        private final String sessionId;
        private final String exceptionName;

        public LoggedException(String sessionId, String exceptionName) {
            this.sessionId = sessionId;
            this.exceptionName = exceptionName;
        }

        public String getSessionId() {
            return sessionId;
        }

        public String getExceptionName() {
            return exceptionName;
        }
    }
}
