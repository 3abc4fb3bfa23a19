/*
 * Builds the file manager for stored session events in the directory given by the FileStore, using
 * a JSON transform and the system clock.
 */
package com.crashlytics.android.answers;

import android.content.Context;
import android.os.Looper;

import java.io.File;
import java.io.IOException;

import strings.StringTable;

class FilesManagerProvider {
    final Context context;
    final io.fabric.sdk.android.services.persistence.FileStore filesDirProvider;

    public FilesManagerProvider(Context context, io.fabric.sdk.android.services.persistence.FileStore filesDirProvider) {
        this.context = context;
        this.filesDirProvider = filesDirProvider;
    }

    public SessionEventFileManager createFileManager() throws IOException {
        // Throws IllegalStateException when called on the main looper's thread; callers must use a
        // background thread, as EventsHandler does.
        if(Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException(StringTable.get(241));
        } else {
            SessionEventJsonTransform transform = new SessionEventJsonTransform();
            io.fabric.sdk.android.services.common.SystemTimeClock clock = new io.fabric.sdk.android.services.common.SystemTimeClock();
            File eventsFilesDir = this.filesDirProvider.getFilesDir();
            // The two fixed names are passed straight through to FileEventsStorage.
            io.fabric.sdk.android.services.events.FileEventsStorage storage = new io.fabric.sdk.android.services.events.FileEventsStorage(this.context, eventsFilesDir, StringTable.get(239), StringTable.get(240));
            return new SessionEventFileManager(this.context, transform, clock, storage);
        }
    }
}
