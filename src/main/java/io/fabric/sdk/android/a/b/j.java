package io.fabric.sdk.android.a.b;

/**
 * Crash events that the crash kit hands the analytics kit: a_2 a crash, b a logged exception;
 * a() the session id, b() the exception's class name.
 */
public class j {
    public static class a_2 {
        private final String a;
        private final String b;

        public a_2(String sessionId, String exceptionName) {
            this.a = sessionId;
            this.b = exceptionName;
        }

        public String a() {
            return a;
        }

        public String b() {
            return b;
        }
    }

    public static class b {
        private final String a;
        private final String b;

        public b(String sessionId, String exceptionName) {
            this.a = sessionId;
            this.b = exceptionName;
        }

        public String a() {
            return a;
        }

        public String b() {
            return b;
        }
    }
}
