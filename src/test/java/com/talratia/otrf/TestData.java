package com.talratia.otrf;

import com.talratia.otrf.io.Streams;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipFile;

/** Entries of the packages that Debian's aapt made in the build: the test package and the app's own. */
public final class TestData {
    public static final File TEST_PACKAGE = new File("target/test-data.ap_");
    public static final File APP_PACKAGE = new File("target/resources.ap_");

    private TestData() {}

    public static byte[] entry(File pkg, String name) throws IOException {
        try (ZipFile zip = new ZipFile(pkg); InputStream in = zip.getInputStream(zip.getEntry(name))) {
            return Streams.readAll(in);
        }
    }
}
