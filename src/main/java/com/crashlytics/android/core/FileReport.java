package com.crashlytics.android.core;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * A report on disk: one report file, or a directory of a native crash's parts.
 */
class FileReport implements Report {
    private final File file;
    private final Map<String, String> headers;

    FileReport(File file, Map<String, String> headers) {
        this.file = file;
        this.headers = new HashMap<>(headers);
    }

    @Override
    public String getFileName() {
        return file.getName();
    }

    /** The session id that starts the name. */
    @Override
    public String getSessionId() {
        String name = file.getName();
        return name.length() > 35 ? name.substring(0, 35) : name;
    }

    @Override
    public File getFile() {
        return file;
    }

    @Override
    public File[] getFiles() {
        File[] files = file.isDirectory() ? file.listFiles() : new File[]{file};
        return files == null ? new File[0] : files;
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }
}
