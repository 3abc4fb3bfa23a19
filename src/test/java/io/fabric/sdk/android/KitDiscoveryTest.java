/*
 * Builds a zip archive in a temporary folder and runs KitDiscovery over its path. Entries are
 * given as name and content pairs; each properties file holds an id, a version and an optional
 * build type, under keys from StringTable. Entries outside the prefix are skipped, kits are keyed
 * by id, and an entry without a version makes discover throw IllegalStateException.
 */
package io.fabric.sdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import strings.StringTable;

/** Kit discovery (KitDiscovery): kit properties read from an archive's entries. */
@RunWith(RobolectricTestRunner.class)
public class KitDiscoveryTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String archive(String... entries) throws Exception {
        File zip = folder.newFile("app.apk");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // Steps by two: entries[n] is the entry name and entries[n + 1] its content, so an odd
            // count throws ArrayIndexOutOfBoundsException.
            for (int n = 0; n < entries.length; n += 2) {
                out.putNextEntry(new ZipEntry(entries[n]));
                // ISO-8859-1 writes each character as a single byte.
                out.write(entries[n + 1].getBytes("ISO-8859-1"));
                out.closeEntry();
            }
        }
        return zip.getPath();
    }

    private static String properties(String id, String version, String buildType) {
        return StringTable.get(3754) + "=" + id + "\n" + StringTable.get(3755) + "=" + version + "\n"
                + (buildType == null ? "" : StringTable.get(3756) + "=" + buildType + "\n");
    }

    @Test
    public void kitsAreReadFromPrefixedEntries() throws Exception {
        String prefix = StringTable.get(3766);
        // The third entry sits outside the prefix, so only two kits come back, keyed by their ids.
        Map<String, KitInfo> kits = new KitDiscovery(archive(
                prefix + "one.properties", properties("kit.one", "1.2", "release"),
                prefix + "two.properties", properties("kit.two", "3.4", null),
                "other/three.properties", properties("kit.three", "5.6", "release"))).discover();

        assertEquals(2, kits.size());
        assertEquals("1.2", kits.get("kit.one").getVersion());
        assertEquals("release", kits.get("kit.one").getBuildType());
        assertEquals("3.4", kits.get("kit.two").getVersion());
        // A missing build-type line gives null, not an empty string.
        assertNull(kits.get("kit.two").getBuildType());
    }

    @Test(expected = IllegalStateException.class)
    public void anEntryWithoutVersionEndsTheScan() throws Exception {
        new KitDiscovery(archive(StringTable.get(3766) + "bad.properties", StringTable.get(3754) + "=kit.bad\n")).discover();
    }
}
