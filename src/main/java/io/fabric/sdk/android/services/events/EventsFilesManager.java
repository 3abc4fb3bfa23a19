package io.fabric.sdk.android.services.events;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps a kit's events in files: writeEvent(event) adds a record, rolling the working file over
 * first when the record would take it past getMaxByteSizePerFile() bytes; getBatchOfFilesToSend()
 * gives the next batch to send, deleteSentFiles(List) deletes what was sent, and
 * trimWaitingFiles() keeps only the getMaxFilesToKeep() newest waiting files.
 */
public abstract class EventsFilesManager<T> {
    protected final Context context;
    protected final EventTransform<T> transform;
    protected final io.fabric.sdk.android.services.common.Clock clock;
    protected final EventsStorage eventStorage;
    private final int maxFilesToKeep;
    private final List<RollOverListener> rollOverListeners = new CopyOnWriteArrayList<>();

    public EventsFilesManager(Context context, EventTransform<T> transform, io.fabric.sdk.android.services.common.Clock clock, EventsStorage storage, int maxFiles) {
        this.context = context;
        this.transform = transform;
        this.clock = clock;
        this.eventStorage = storage;
        this.maxFilesToKeep = maxFiles;
    }

    /** The name of the next rolled-over file. */
    protected abstract String nextRollOverFileName();

    /** How many waiting files are kept. */
    protected int getMaxFilesToKeep() {
        return maxFilesToKeep;
    }

    /** The working file's most bytes. */
    protected int getMaxByteSizePerFile() {
        return 8000;
    }

    public void writeEvent(T event) throws IOException {
        byte[] record = transform.toBytes(event);
        if (eventStorage.getWorkingFileSize() > 0 && eventStorage.getWorkingFileSize() + record.length + 1 > getMaxByteSizePerFile()) {
            rollFileOver();
        }
        eventStorage.add(record);
    }

    /** Rolls the working file over; false when it was empty. */
    public boolean rollFileOver() throws IOException {
        if (eventStorage.getWorkingFileSize() == 0) {
            return false;
        }
        String name = nextRollOverFileName();
        eventStorage.rollOver(name);
        for (RollOverListener listener : rollOverListeners) {
            listener.onRollOver(name);
        }
        return true;
    }

    public void registerRollOverListener(RollOverListener listener) {
        rollOverListeners.add(listener);
    }

    /** The next batch to send: the oldest waiting file. */
    public List<File> getBatchOfFilesToSend() {
        List<File> waiting = eventStorage.getWaitingFiles();
        return new java.util.ArrayList<>(waiting.subList(0, Math.min(1, waiting.size())));
    }

    public void deleteSentFiles(List<File> sent) {
        eventStorage.deleteFiles(sent);
    }

    public void deleteAllEventsFiles() {
        eventStorage.deleteFiles(eventStorage.getWaitingFiles());
    }

    public void trimWaitingFiles() {
        List<File> waiting = eventStorage.getWaitingFiles();
        if (waiting.size() > getMaxFilesToKeep()) {
            eventStorage.deleteFiles(waiting.subList(0, waiting.size() - getMaxFilesToKeep()));
        }
    }
}
