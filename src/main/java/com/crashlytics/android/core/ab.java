package com.crashlytics.android.core;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Set;

/**
 * The log lines of a session, one file a session in the directory that a_2 gives: a(long, String)
 * appends a line to the current session's file, a(String) makes another session current, a(Set)
 * deletes the files of the sessions not kept, b() reads and c() deletes the current file.
 */
class ab {
    /** The most bytes kept in a session's log; older lines go first. */
    private static final int MAX_LOG_SIZE = 65536;

    interface a_2 {
        File a();
    }

    private final Context context;
    private final a_2 directoryProvider;
    private File current;

    ab(Context context, a_2 directoryProvider) {
        this(context, directoryProvider, null);
    }

    ab(Context context, a_2 directoryProvider, String sessionId) {
        this.context = context;
        this.directoryProvider = directoryProvider;
        a(sessionId);
    }

    final void a(String sessionId) {
        current = sessionId == null ? null : new File(directoryProvider.a(), sessionId + ".log");
    }

    void a(long timestamp, String message) {
        if (current == null) {
            return;
        }
        byte[] line = (timestamp + " " + message.replace('\n', ' ') + "\n").getBytes(StandardCharsets.UTF_8);
        try {
            if (current.length() + line.length > MAX_LOG_SIZE) {
                byte[] kept = b();
                int from = Math.min(kept.length, (int) (current.length() + line.length - MAX_LOG_SIZE));
                while (from < kept.length && kept[from - 1] != '\n') {
                    from++;
                }
                try (FileOutputStream out = new FileOutputStream(current)) {
                    out.write(kept, from, kept.length - from);
                }
            }
            try (FileOutputStream out = new FileOutputStream(current, true)) {
                out.write(line);
            }
        } catch (IOException e) {
            io.fabric.sdk.android.Fabric.getLogger().error(ab.class.getSimpleName(), "log not written", e);
        }
    }

    void a(Set<String> sessionIds) {
        File[] files = directoryProvider.a().listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            if (!name.endsWith(".log") || !sessionIds.contains(name.substring(0, name.length() - 4))) {
                file.delete();
            }
        }
    }

    byte[] b() {
        return current == null ? null : ah.a(current);
    }

    void c() {
        if (current != null) {
            current.delete();
        }
    }
}
