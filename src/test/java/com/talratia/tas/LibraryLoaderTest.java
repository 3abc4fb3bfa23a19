package com.talratia.tas;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.os.Build;

import com.talratia.taz.strings.StringTable;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import decoder.StringDecoder;

@RunWith(RobolectricTestRunner.class)
public class LibraryLoaderTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void anAbsentLibraryIsExtractedFromTheApkOrTheErrorStands() throws Exception {
        // one of the names LibraryLoader extracts, not on the library path; its file is a copy of the
        // stand-in's runtime part, under the APK path and ABI folder that the code names
        String name = StringTable.LIB_RUNTIME.get() + StringDecoder.get(1493);
        String runtimePart = StringTable.LIB_RUNTIME.get() + StringDecoder.get(1462);
        File built = new File(System.getProperty("java.library.path").split(File.pathSeparator)[0], System.mapLibraryName(runtimePart));
        File apk = File.createTempFile("app", ".apk");
        apk.deleteOnExit();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry(StringTable.APK_LIB_PATH.get() + Build.SUPPORTED_ABIS[0] + StringDecoder.get(1494) + System.mapLibraryName(name)));
            zip.write(Files.readAllBytes(built.toPath()));
        }
        app.getApplicationInfo().sourceDir = apk.getPath();
        ReflectionHelpers.setStaticField(LibraryLoader.class, "extracted", false);

        assertTrue(LibraryLoader.hasLibrary(name, app));
        LibraryLoader.loadLibrary(app, name);
        assertTrue(LibraryLoader.loaded);

        assertFalse(LibraryLoader.hasLibrary("absent", app));
        try {
            LibraryLoader.loadLibrary(app, "absent");
            fail();
        } catch (UnsatisfiedLinkError expected) {
            // extraction runs once a process: a name missing from the APK keeps the original error
        }
    }
}
