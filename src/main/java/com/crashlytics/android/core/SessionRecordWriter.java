/*
 * Encodes a crash session as nested protocol buffer messages through ProtoWriter. Each public
 * write method wraps its fields in message, which serializes the body into its own byte buffer and
 * then emits it as one length-delimited field of the outer writer, so nesting needs no sizes up
 * front. Strings go through text, which skips nulls, so absent values become missing fields.
 * writeEvent recurses through exception, thread and frames for stack data and pulls the session
 * log from LogFileManager.
 */
package com.crashlytics.android.core;

import android.app.ActivityManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Writes the session records as protocol buffer messages, each a length-delimited field of the
 * session: 1 begin, 7 app, 8 OS, 9 device, 6 user, 10 event. Text goes through ImmutableByteArray.
 */
final class SessionRecordWriter {
    private SessionRecordWriter() {
    }

    /**
     * A deferred body: message runs it against a fresh writer whose output becomes the nested
     * message's bytes.
     */
    private interface Body {
        void write(ProtoWriter writer) throws IOException;
    }

    /** Session begin: id, generator, start time in seconds. */
    static void writeBegin(ProtoWriter writer, final String sessionId, final String generator, final long startedAtSeconds) throws IOException {
        message(writer, 1, new Body() {
            @Override
            public void write(ProtoWriter body) throws IOException {
                text(body, 1, sessionId);
                text(body, 2, generator);
                body.writeInt64Field(3, startedAtSeconds);
            }
        });
    }

    /** App: app identifier, API key, version code and name, install id, platform, the manifest's API key. */
    static void writeApp(ProtoWriter writer, final String appIdentifier, final String apiKey, final String versionCode, final String versionName,
                  final String installId, final int platform, final String manifestApiKey) throws IOException {
        message(writer, 7, new Body() {
            @Override
            public void write(ProtoWriter body) throws IOException {
                text(body, 1, appIdentifier);
                text(body, 2, apiKey);
                text(body, 3, versionCode);
                text(body, 4, versionName);
                text(body, 5, installId);
                body.writeEnumField(6, platform);
                text(body, 7, manifestApiKey);
            }
        });
    }

    /** OS: release, code name, rooted. */
    static void writeOs(ProtoWriter writer, final String release, final String codeName, final boolean isRooted) throws IOException {
        message(writer, 8, new Body() {
            @Override
            public void write(ProtoWriter body) throws IOException {
                text(body, 1, release);
                text(body, 2, codeName);
                body.writeBoolField(3, isRooted);
            }
        });
    }

    /** Device: architecture, model, CPUs, RAM, disk, emulator, ids, state, maker, product. */
    static void writeDevice(ProtoWriter writer, final int arch, final String model, final int availableProcessors, final long totalRam, final long diskSpace,
                  final boolean isEmulator, final Map<?, ?> ids, final int state, final String manufacturer, final String product) throws IOException {
        message(writer, 9, new Body() {
            @Override
            public void write(ProtoWriter body) throws IOException {
                body.writeEnumField(1, arch);
                text(body, 2, model);
                body.writeUInt32Field(3, availableProcessors);
                body.writeInt64Field(4, totalRam);
                body.writeInt64Field(5, diskSpace);
                body.writeBoolField(6, isEmulator);
                // Each id entry becomes its own repeated field 7 submessage, with key 1 and value
                // 2. String.valueOf turns a null key or value into the text "null" instead of
                // dropping it, and ids itself must be non-null.
                for (final Map.Entry<?, ?> id : ids.entrySet()) {
                    message(body, 7, new Body() {
                        @Override
                        public void write(ProtoWriter entry) throws IOException {
                            text(entry, 1, String.valueOf(id.getKey()));
                            text(entry, 2, String.valueOf(id.getValue()));
                        }
                    });
                }
                body.writeUInt32Field(8, state);
                text(body, 9, manufacturer);
                text(body, 10, product);
            }
        });
    }

    /** User: id, email, name. */
    static void writeUser(ProtoWriter writer, final String id, final String email, final String name) throws IOException {
        message(writer, 6, new Body() {
            @Override
            public void write(ProtoWriter body) throws IOException {
                text(body, 1, id);
                text(body, 2, email);
                text(body, 3, name);
            }
        });
    }

    /** Event: time, type, the exception, the crashing and the other threads, keys, log and the device's state. */
    static void writeEvent(ProtoWriter writer, final long timestamp, final String eventType, final TrimmedThrowable exception, final Thread thread,
                  final StackTraceElement[] stackTrace, final Thread[] otherThreads, final List<StackTraceElement[]> otherStackTraces,
                  final Map<String, String> customAttributes, final LogFileManager log, final ActivityManager.RunningAppProcessInfo process,
                  final int orientation, final String appIdentifier, final String buildId, final Float batteryLevel,
                  final int batteryVelocity, final boolean proximityOn, final long usedRamBytes, final long diskUsedBytes) throws IOException {
        message(writer, 10, new Body() {
            @Override
            public void write(ProtoWriter body) throws IOException {
                body.writeInt64Field(1, timestamp);
                text(body, 2, eventType);
                exception(body, 3, exception);
                thread(body, 4, thread, stackTrace);
                // otherStackTraces is read by the same index as otherThreads, so it needs at least
                // as many entries; a shorter list throws IndexOutOfBoundsException partway through
                // the event.
                for (int index = 0; index < otherThreads.length; index++) {
                    thread(body, 5, otherThreads[index], otherStackTraces.get(index));
                }
                // A null attribute map is skipped, leaving no field 6 at all.
                if (customAttributes != null) {
                    for (final Map.Entry<String, String> attribute : customAttributes.entrySet()) {
                        message(body, 6, new Body() {
                            @Override
                            public void write(ProtoWriter entry) throws IOException {
                                text(entry, 1, attribute.getKey());
                                text(entry, 2, attribute.getValue());
                            }
                        });
                    }
                }
                // The current session's whole log goes in as one bytes field. A null result (no
                // current session) or an empty log leaves field 7 out.
                byte[] logBytes = log.getLogBytes();
                if (logBytes != null && logBytes.length > 0) {
                    body.writeBytesField(7, ImmutableByteArray.copyFrom(logBytes, 0, logBytes.length));
                }
                if (process != null) {
                    // True for any importance other than foreground. When process is null, field 8
                    // is omitted rather than written as false.
                    body.writeBoolField(8, process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
                }
                body.writeUInt32Field(9, orientation);
                text(body, 10, appIdentifier);
                text(body, 11, buildId);
                // A boxed Float lets an unknown level be left out instead of being written as 0.
                if (batteryLevel != null) {
                    body.writeFloatField(12, batteryLevel);
                }
                body.writeUInt32Field(13, batteryVelocity);
                body.writeBoolField(14, proximityOn);
                body.writeInt64Field(15, usedRamBytes);
                body.writeInt64Field(16, diskUsedBytes);
            }
        });
    }

    private static void exception(ProtoWriter writer, int field, final TrimmedThrowable exception) throws IOException {
        message(writer, field, new Body() {
            @Override
            public void write(ProtoWriter body) throws IOException {
                text(body, 1, exception.className);
                text(body, 2, exception.message);
                frames(body, 3, exception.stackTrace);
                // Each cause is written as field 4 inside its parent, so a chain of three
                // throwables gives three levels of nesting.
                if (exception.cause != null) {
                    exception(body, 4, exception.cause);
                }
            }
        });
    }

    private static void thread(ProtoWriter writer, int field, final Thread thread, final StackTraceElement[] stackTrace) throws IOException {
        message(writer, field, new Body() {
            @Override
            public void write(ProtoWriter body) throws IOException {
                text(body, 1, thread.getName());
                body.writeUInt32Field(2, thread.getPriority());
                frames(body, 3, stackTrace);
            }
        });
    }

    private static void frames(ProtoWriter writer, int field, StackTraceElement[] stackTrace) throws IOException {
        // Each frame is a separate repeated message under the same field number, not a packed
        // list; an empty trace writes nothing.
        for (final StackTraceElement frame : stackTrace) {
            message(writer, field, new Body() {
                @Override
                public void write(ProtoWriter body) throws IOException {
                    // Class and method are joined with a dot, so Foo and run give Foo.run. A null
                    // file name is dropped by text.
                    text(body, 1, frame.getClassName() + "." + frame.getMethodName());
                    text(body, 2, frame.getFileName());
                    // Unknown line numbers are negative (-1, or -2 for native methods), so they
                    // are clamped to 0.
                    body.writeInt64Field(3, Math.max(frame.getLineNumber(), 0));
                    body.writeBoolField(4, frame.isNativeMethod());
                }
            });
        }
    }

    private static void text(ProtoWriter writer, int field, String value) throws IOException {
        // Null means the field is absent, while an empty string still writes a zero-length field.
        if (value != null) {
            writer.writeBytesField(field, ImmutableByteArray.fromString(value));
        }
    }

    private static void message(ProtoWriter writer, int field, Body body) throws IOException {
        // The body goes to a private buffer first, because a length-delimited field must state its
        // byte length before its contents.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ProtoWriter nested = ProtoWriter.newInstance(bytes);
        body.write(nested);
        // Flush pushes whatever the nested writer still holds into the buffer before toByteArray
        // reads it; without it the message could come out short.
        nested.flush();
        byte[] message = bytes.toByteArray();
        // Offset 0 and the full length embed the nested message as written.
        writer.writeBytesField(field, ImmutableByteArray.copyFrom(message, 0, message.length));
    }
}
