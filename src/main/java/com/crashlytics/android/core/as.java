package com.crashlytics.android.core;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * A report on disk: one report file, or a directory of a native crash's parts.
 */
class as implements ap {
    private final File file;
    private final Map<String, String> headers;

    as(File file, Map<String, String> headers) {
        this.file = file;
        this.headers = new HashMap<>(headers);
    }

    @Override
    public String a() {
        return file.getName();
    }

    /** The session id that starts the name. */
    @Override
    public String b() {
        String name = file.getName();
        return name.length() > 35 ? name.substring(0, 35) : name;
    }

    @Override
    public File c() {
        return file;
    }

    @Override
    public File[] d() {
        File[] files = file.isDirectory() ? file.listFiles() : new File[]{file};
        return files == null ? new File[0] : files;
    }

    @Override
    public Map<String, String> e() {
        return headers;
    }
}
