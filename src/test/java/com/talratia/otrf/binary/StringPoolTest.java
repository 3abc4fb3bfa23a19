/*
 * Tests StringPool parsing on a real aapt-compiled manifest pool and on copies of it, each with
 * one field corrupted; every corrupted copy must fail with IOException.
 */
package com.talratia.otrf.binary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.talratia.otrf.TestData;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import org.junit.Test;

public class StringPoolTest {
    /** The UTF-16 string pool chunk of a compiled manifest: it follows the 8-byte XML header. */
    private static byte[] poolChunk() throws IOException {
        byte[] xml = TestData.entry(TestData.TEST_PACKAGE, "AndroidManifest.xml");
        // Bytes 12 to 15 are the pool chunk's own size field, 4 bytes into the chunk that starts
        // at byte 8.
        int size = ByteBuffer.wrap(xml).order(ByteOrder.LITTLE_ENDIAN).getInt(12);
        return Arrays.copyOfRange(xml, 8, 8 + size);
    }

    private static StringPool parse(byte[] chunk) throws IOException {
        return StringPool.parse(new DataReader(new ByteArrayInputStream(chunk)));
    }

    @Test
    public void parsesTheStringsOfAnAaptPool() throws IOException {
        StringPool pool = parse(poolChunk());

        assertEquals("manifest", pool.getString(pool.indexOf("manifest")));
        assertEquals("com.example.probes", pool.getString(pool.indexOf("com.example.probes")));
        // A lookup that misses gives -1, and an out-of-range index gives null instead of throwing.
        assertEquals(-1, pool.indexOf("absent"));
        assertNull(pool.getString(-1));
        assertNull(pool.getString(1000));
    }

    @Test
    public void rejectsAnotherChunkTypeAndBadSizes() throws IOException {
        byte[] chunk = poolChunk();
        byte[] wrongType = chunk.clone();
        // Byte 0 is the low byte of the chunk type, so the chunk no longer claims to be a string
        // pool.
        wrongType[0] = 3;
        byte[] oddData = chunk.clone();
        // strings start two bytes later: the string data is no longer whole words
        ByteBuffer.wrap(oddData).order(ByteOrder.LITTLE_ENDIAN).putInt(20, ByteBuffer.wrap(chunk).order(ByteOrder.LITTLE_ENDIAN).getInt(20) + 2);
        byte[] tooManyStrings = chunk.clone();
        // 1 << 29 is 536,870,912 strings; at 4 offset bytes each that is 2,147,483,648 bytes,
        // beyond the chunk and beyond int range.
        ByteBuffer.wrap(tooManyStrings).order(ByteOrder.LITTLE_ENDIAN).putInt(8, 1 << 29);
        // The last case drops the final 8 bytes, so the data ends before the size field says it
        // should.
        for (byte[] bad : new byte[][] {wrongType, oddData, tooManyStrings, Arrays.copyOf(chunk, chunk.length - 8)}) {
            try {
                parse(bad);
                fail("parsed a bad pool");
            } catch (IOException expected) {
            }
        }
    }
}
