/*
 * Reports a download's status, its total size, and progress as done of total.
 */
package com.ralsalor.androidgap.download;

public interface DownloadCallback {
    void onStatus(DownloadStatus status);

    void onSize(long size);

    void onProgress(DownloadStatus status, long total, long done);
}
