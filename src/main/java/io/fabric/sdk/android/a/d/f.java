package io.fabric.sdk.android.a.d;

import java.io.File;
import java.util.List;

/**
 * Sends files; true when they were received.
 */
public interface f {
    boolean a(List<File> files);
}
