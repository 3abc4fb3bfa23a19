/*
 * Checks three crypto helpers under Robolectric, which supplies the app's AssetManager: version
 * ordering, reading an asset through AssetSequenceStream, and hex digests.
 */
package com.ralsalor.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CryptoTest {
    @Test
    public void versionsCompareNumbersAsNumbersAndBeforeText() {
        // As text "10" sorts before "9", so this passes only if digit runs are compared by value.
        assertTrue(new Version("9").isLessThan(new Version("10")));
        assertTrue(new Version("10").isLessThan(new Version("beta")));
        assertEquals(0, new Version("7").compareTo(new Version("7")));
    }

    @Test
    public void assetStreamReadsAWholeAssetAndRefusesAMissingOne() throws Exception {
        AssetManager assets = RuntimeEnvironment.getApplication().getAssets();
        byte[] whole;
        // The asset read straight from AssetManager is the reference that the stream's bytes must
        // match.
        try (InputStream in = assets.open("www/index.html")) {
            whole = in.readAllBytes();
        }
        try (InputStream in = new AssetSequenceStream("www/index.html", assets)) {
            assertArrayEquals(whole, in.readAllBytes());
        }
        // A missing asset fails in the constructor, before any read.
        assertThrows(IOException.class, () -> new AssetSequenceStream("www/none", assets));
    }

    @Test
    public void digestHexGivesTheDigestInHex() {
        // The expected value is the SHA-256 digest of the three bytes of "abc", as 64 lowercase
        // hex digits for its 32 bytes.
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", CipherUtils.digestHex("abc", "SHA-256"));
    }
}
