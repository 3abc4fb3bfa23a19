/*
 * Builds a session id from the current time, a process-wide sequence number, the process id and a
 * hash of the app install id. The constructor fills a 10-byte array in order and hex-encodes it.
 * It then formats slices of the hex with part of the install-id hash and uppercases the result,
 * which toString returns.
 */
package com.crashlytics.android.core;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

import strings.StringTable;

class SessionIdGenerator {
    /** The id made for this instance. */
    private String sessionId;
    /**
     * Shared by all instances in the process. The atomic increment gives concurrent constructors
     * different values, but only the low 16 bits are kept, so 65536 maps back to 0.
     */
    private static final AtomicLong sequence = new AtomicLong(0);

    public SessionIdGenerator(io.fabric.sdk.android.services.common.IdManager idManager) {
        // 10 bytes: seconds (4), millis (2), sequence (2), process id (2)

        byte[] id = new byte[10];

        fillTimestamp(id);
        fillSequence(id);
        fillProcessId(id);

        String installIdHash = io.fabric.sdk.android.services.common.CommonUtils.sha1HexOfParts(idManager.getAppInstallId());
        String midId = io.fabric.sdk.android.services.common.CommonUtils.toHex(id);

        // Requires midId to have at least 20 characters and installIdHash at least 12. Otherwise
        // substring throws StringIndexOutOfBoundsException.
        sessionId = String.format(Locale.US, StringTable.get(1773), midId.substring(0,12),
                midId.substring(12,12+4), midId.subSequence(12+4,12+4+4), installIdHash.substring(0,12));
        // Locale.US keeps the case mapping independent of the device locale.
        sessionId = sessionId.toUpperCase(Locale.US);
    }

    /**
     * Seconds are truncated to 32 bits. For example, 1500 ms since the epoch gives seconds 1 and
     * millis 500.
     */
    private void fillTimestamp(byte[] id) {
        long now = new Date().getTime();
        long seconds = now / 1000;
        long millis = now % 1000;
        System.arraycopy(intToBytes(seconds), 0, id, 0, 4);
        System.arraycopy(shortToBytes(millis), 0, id, 4, 2);
    }

    private void fillSequence(byte[] id) {
        System.arraycopy(shortToBytes(sequence.incrementAndGet()), 0, id, 6, 2);
    }

    private void fillProcessId(byte[] id) {
        System.arraycopy(shortToBytes(Integer.valueOf(android.os.Process.myPid()).shortValue()), 0, id, 8, 2);
    }

    private static byte[] intToBytes(long source) {
        ByteBuffer buf = ByteBuffer.allocate(4);
        buf.putInt((int) source);
        buf.order(ByteOrder.BIG_ENDIAN);
        ((Buffer) buf).position(0);
        return buf.array();
    }

    private static byte[] shortToBytes(long source) {
        ByteBuffer buf = ByteBuffer.allocate(2);
        buf.putShort((short) source);
        buf.order(ByteOrder.BIG_ENDIAN);
        ((Buffer) buf).position(0);
        return buf.array();
    }

    @Override
    public String toString() {
        return sessionId;
    }
}
