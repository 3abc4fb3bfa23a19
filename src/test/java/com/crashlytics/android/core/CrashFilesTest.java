/*
 * Tests three pieces of the crash files. The trimmer chain first collapses recursion in a stack
 * trace, then cuts the middle of a trace that is still too deep. FileTrimmer deletes the files
 * past a limit, ordered by the name comparator, and reports a count. CrashFileReader turns a JSON
 * dump of memory maps into a binary-images object. Each test writes into its own TemporaryFolder,
 * so no files carry over between tests.
 */
package com.crashlytics.android.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import strings.StringTable;

/** The rules the crash files rest on: trace trimming, report trimming, binary images. */
@RunWith(RobolectricTestRunner.class)
public class CrashFilesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Every frame shares class, file and line, so two frames are equal exactly when their method
     * names match; this lets assertArrayEquals compare frames built separately.
     */
    private static StackTraceElement frame(String method) {
        return new StackTraceElement("Crash", method, "Crash.java", 1);
    }

    @Test
    public void tracesLoseRecursionFirstThenTheirMiddle() {
        StackTraceElement[] recursive = new StackTraceElement[12];
        Arrays.fill(recursive, frame("loop"));
        recursive[0] = frame("top");
        recursive[11] = frame("main");
        // RecursionTrimmer(2) acts before the depth limit of 6. The ten loop frames of the
        // 12-frame trace shrink to two, which leaves 4 frames. That is under 6, so the depth limit
        // keeps all of them.
        StackTraceTrimmer trimmer = new DepthLimitTrimmer(6, new RecursionTrimmer(2));

        assertArrayEquals(new StackTraceElement[]{frame("top"), frame("loop"), frame("loop"), frame("main")}, trimmer.trim(recursive));

        StackTraceElement[] deep = new StackTraceElement[10];
        for (int index = 0; index < deep.length; index++) {
            deep[index] = frame("m" + index);
        }
        // Ten distinct frames have no recursion, so only the depth limit acts. It keeps 6 frames,
        // three from each end: m0 to m2 and m7 to m9.
        StackTraceElement[] cut = trimmer.trim(deep);
        assertArrayEquals(new StackTraceElement[]{deep[0], deep[1], deep[2], deep[7], deep[8], deep[9]}, cut);
    }

    @Test
    public void trimmingKeepsTheLastFilesInOrderAndSaysHowMany() throws Exception {
        File directory = folder.newFolder();
        for (String name : new String[]{"a", "b", "c", "d"}) {
            new File(directory, name).createNewFile();
        }

        // Four files a to d with a limit of 2: a and b are removed, the call returns 2, and c and
        // d stay.
        assertEquals(2, FileTrimmer.trim(directory, 2, CrashReportManager.NAME_COMPARATOR));
        assertArrayEquals(new String[]{"c", "d"}, sorted(directory.list()));
        // A limit of -1 empties the directory, and the call is expected to return 0.
        assertEquals(0, FileTrimmer.trim(directory, -1, CrashReportManager.NAME_COMPARATOR));
        assertEquals(0, directory.list().length);
    }

    /**
     * Sorts in place and returns the same array, because File.list gives names in no set order.
     */
    private static String[] sorted(String[] names) {
        Arrays.sort(names);
        return names;
    }

    @Test
    public void binaryImagesHoldOnlyExecutableMappings() throws Exception {
        File crash = folder.newFolder();
        File library = folder.newFile("libnative.so");
        Files.write(library.toPath(), "ELF".getBytes(StandardCharsets.UTF_8));
        // Three lines joined by entry 1827. The first maps the library r-xp, the second maps it
        // rw-p, and the third is not a map line, so only the first should become an image.
        String lines = "7f00-7fff r-xp 00000000 08:01 42 " + library + StringTable.get(1827)
                + "8000-8fff rw-p 00000000 08:01 42 " + library + StringTable.get(1827) + "not a map line";
        // The maps text sits in a one-element JSON array under entry 1826 and is written as
        // crash.maps in the directory handed to the reader.
        JSONObject maps = new JSONObject().put(StringTable.get(1826), new JSONArray().put(lines));
        Files.write(new File(crash, "crash.maps").toPath(), maps.toString().getBytes(StandardCharsets.UTF_8));

        JSONObject images = new JSONObject(new String(CrashFileReader.readBinaryImages(crash, RuntimeEnvironment.getApplication()), StandardCharsets.UTF_8));

        JSONArray found = images.getJSONArray(StringTable.get(1823));
        assertEquals(1, found.length());
        // 0x7f00 is the start of the r-xp range, and the value under entry 1822 matches the text
        // written into the library file.
        assertEquals(0x7f00, found.getJSONObject(0).getLong(StringTable.get(1819)));
        assertEquals("ELF", found.getJSONObject(0).getString(StringTable.get(1822)));
    }
}
