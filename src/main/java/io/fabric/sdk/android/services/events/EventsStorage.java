package io.fabric.sdk.android.services.events;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Where event records are kept: a working file that records are added to, rolled over into
 * files that wait to be sent.
 */
public interface EventsStorage {
    void add(byte[] record) throws IOException;

    /** The working file's size in bytes. */
    int getWorkingFileSize();

    /** Moves the working file to the files waiting to be sent, under name. */
    void rollOver(String name) throws IOException;

    /** The files waiting to be sent, oldest first. */
    List<File> getWaitingFiles();

    void deleteFiles(List<File> files);
}
