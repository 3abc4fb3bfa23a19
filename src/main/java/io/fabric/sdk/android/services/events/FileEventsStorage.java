/*
 * Stores event records as newline-terminated lines in one working file, and on roll-over moves
 * that whole file into a waiting folder. Each add grows the working file by the record's length
 * plus one byte, which is the size the files manager checks before adding.
 */
package io.fabric.sdk.android.services.events;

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
public class FileEventsStorage implements EventsStorage {
    private final File workingFile;
    private final File waitingDirectory;

    public FileEventsStorage(Context context, File dir, String workingName, String targetName) {
        this.workingFile = new File(dir, workingName);
        this.waitingDirectory = new File(dir, targetName);
        // Creates the waiting folder up front so that rollOver's rename has a target.
        this.waitingDirectory.mkdirs();
    }

    @Override
    public void add(byte[] record) throws IOException {
        try (FileOutputStream out = new FileOutputStream(workingFile, true)) {
            out.write(record);
            out.write('\n');
        }
    }

    @Override
    public int getWorkingFileSize() {
        // A missing working file, as after a roll-over, reads as 0, and the next add creates it
        // again.
        return (int) workingFile.length();
    }

    @Override
    public void rollOver(String name) throws IOException {
        // When the rename fails, the working file stays where it was.
        if (!workingFile.renameTo(new File(waitingDirectory, name))) {
            throw new IOException("not rolled over: " + workingFile);
        }
    }

    @Override
    public List<File> getWaitingFiles() {
        File[] files = waitingDirectory.listFiles();
        List<File> waiting = new ArrayList<>(files == null ? Collections.<File>emptyList() : Arrays.asList(files));
        // Oldest first by modification time; equal times fall back to name order, so the order
        // stays stable.
        waiting.sort(Comparator.comparingLong(File::lastModified).thenComparing(File::getName));
        return waiting;
    }

    @Override
    public void deleteFiles(List<File> files) {
        for (File file : files) {
            file.delete();
        }
    }
}
