package com.crashlytics.android.core;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Set;

/**
 * The log lines of a session, one file a session in the directory that DirectoryProvider gives:
 * writeToLog appends a line to the current session's file, setCurrentSession makes another session
 * current, deleteLogsExcept deletes the files of the sessions not kept, getLogBytes reads and
 * clearLog deletes the current file.
 */
class LogFileManager {
    /** The most bytes kept in a session's log; older lines go first. */
    private static final int MAX_LOG_SIZE = 65536;

    interface DirectoryProvider {
        File getLogDirectory();
    }

    private final Context context;
    private final DirectoryProvider directoryProvider;
    private File current;

    LogFileManager(Context context, DirectoryProvider directoryProvider) {
        this(context, directoryProvider, null);
    }

    LogFileManager(Context context, DirectoryProvider directoryProvider, String sessionId) {
        this.context = context;
        this.directoryProvider = directoryProvider;
        setCurrentSession(sessionId);
    }

    final void setCurrentSession(String sessionId) {
        current = sessionId == null ? null : new File(directoryProvider.getLogDirectory(), sessionId + ".log");
    }

    void writeToLog(long timestamp, String message) {
        if (current == null) {
            return;
        }
        byte[] line = (timestamp + " " + message.replace('\n', ' ') + "\n").getBytes(StandardCharsets.UTF_8);
        try {
            if (current.length() + line.length > MAX_LOG_SIZE) {
                byte[] kept = getLogBytes();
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
            io.fabric.sdk.android.Fabric.getLogger().error(LogFileManager.class.getSimpleName(), "log not written", e);
        }
    }

    void deleteLogsExcept(Set<String> sessionIds) {
        File[] files = directoryProvider.getLogDirectory().listFiles();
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

    byte[] getLogBytes() {
        return current == null ? null : CrashFileReader.readFile(current);
    }

    void clearLog() {
        if (current != null) {
            current.delete();
        }
    }
}
