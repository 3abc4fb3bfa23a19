package io.fabric.sdk.android.services.events;

import java.io.File;
import java.util.List;

/**
 * Sends files; true when they were received.
 */
public interface FilesSender {
    boolean send(List<File> files);
}
