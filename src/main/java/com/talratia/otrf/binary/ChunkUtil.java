package com.talratia.otrf.binary;

import java.io.IOException;

/** Chunk header checks of Android's binary formats. */
public final class ChunkUtil {
    private ChunkUtil() {}

    /** Reads a chunk's first word (type and header size) and fails unless it is the expected one. */
    public static void readCheckType(DataReader reader, int expected) throws IOException {
        int type = reader.readInt();
        if (type != expected) {
            throw new IOException("Expected chunk 0x" + Integer.toHexString(expected) + ", found 0x" + Integer.toHexString(type));
        }
    }
}
