package io.fabric.sdk.android.a.f;

import java.io.File;

/**
 * Gives a kit's files directory.
 */
public interface a_2 {
    File a();
}
