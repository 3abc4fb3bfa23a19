package com.crashlytics.android.core;

import java.io.File;
import java.util.Map;

/**
 * A report to send: its file name, session id, file, files and headers.
 */
interface Report {
    String getFileName();

    String getSessionId();

    File getFile();

    File[] getFiles();

    Map<String, String> getHeaders();
}
