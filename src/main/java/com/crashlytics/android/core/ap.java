package com.crashlytics.android.core;

import java.io.File;
import java.util.Map;

/**
 * A report to send: a file name, b session id, c file, d its files, e headers.
 */
interface ap {
    String a();

    String b();

    File c();

    File[] d();

    Map<String, String> e();
}
