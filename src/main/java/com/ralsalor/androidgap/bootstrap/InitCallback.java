/*
 * Gets the bootstrap's InstallResult; MainActivity checks it for STATUS_READY.
 */
package com.ralsalor.androidgap.bootstrap;

public interface InitCallback {
    void onComplete(InstallResult result);
}
