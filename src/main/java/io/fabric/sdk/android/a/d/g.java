package io.fabric.sdk.android.a.d;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Records kept in files under dir: the working file workingName, one record a line, and the
 * folder targetName of the files waiting to be sent.
 */
public class g implements c {
    private final File a;
    private final File b;

    public g(Context context, File dir, String workingName, String targetName) {
        this.a = new File(dir, workingName);
        this.b = new File(dir, targetName);
        this.b.mkdirs();
    }

    @Override
    public void a(byte[] record) throws IOException {
        try (FileOutputStream out = new FileOutputStream(a, true)) {
            out.write(record);
            out.write('\n');
        }
    }

    @Override
    public int a() {
        return (int) a.length();
    }

    @Override
    public void a(String name) throws IOException {
        if (!a.renameTo(new File(b, name))) {
            throw new IOException("not rolled over: " + a);
        }
    }

    @Override
    public List<File> b() {
        File[] files = b.listFiles();
        List<File> waiting = new ArrayList<>(files == null ? Collections.<File>emptyList() : Arrays.asList(files));
        waiting.sort(Comparator.comparingLong(File::lastModified).thenComparing(File::getName));
        return waiting;
    }

    @Override
    public void a(List<File> files) {
        for (File file : files) {
            file.delete();
        }
    }
}
