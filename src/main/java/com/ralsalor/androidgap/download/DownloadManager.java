/*
 * Allows one bundle download at a time. startDownload checks the listener, any running task and
 * free disk space, records the requested version, and then starts a DownloadTask. Both finishing
 * and cancellation go through notifyCallback. On success, that call marks the bundle installed and
 * verified and may record a directory checksum before the listener hears the status.
 */
package com.ralsalor.androidgap.download;

import android.content.Context;
import android.os.AsyncTask;

import com.ralsalor.common.ClientSettings;
import com.ralsalor.common.ConfigStore;
import com.ralsalor.crypto.CipherUtils;
import com.ralsalor.util.AppUtils;

import yxoteagt.B;

public class DownloadManager {

	private static final ClientSettings LOG = ClientSettings.getLogger(DownloadManager.class.getName());
    
	private static DownloadManager instance = new DownloadManager();

	/**
	 * Holds the last task started. It stays set after finishing, and isDownloadInProgress treats a
	 * FINISHED task as idle.
	 */
	private DownloadTask currentTask = null;

	private DownloadManager() {
	}

	static public synchronized DownloadManager getInstance() {
		return instance;
	}

	public void startDownload(Context context, String fileUrl, long currentVersion, long size, long spareDiskSpace,
			DownloadCallback listener) {

		boolean restart;

        // All checks and the start happen under the instance lock, so two concurrent calls cannot
        // both pass the in-progress check.
        synchronized (this) {

            if (null == listener) {
                throw new NullPointerException(B.a(8625)); //$NON-NLS-1$
            }

            if (isDownloadInProgress()) {
                LOG.warn(B.a(8622)); //$NON-NLS-1$
                listener.onStatus(DownloadStatus.FAILURE_ALREADY_IN_PROGRESS);
                return;
            }

            // Needs strictly more free bytes than size plus reserve: a 50 MB download with a 10 MB
            // reserve requires over 60 MB available.
            if (!hasEnoughSpace(size, spareDiskSpace)) {
                LOG.warn(B.a(8623)); //$NON-NLS-1$
                listener.onStatus(DownloadStatus.FAILURE_NOT_ENOUGH_SPACE);
                return;
            }

            // If there is a stored version and it is different than the current reported version then do a fresh re-start.
            restart = updateStoredVersion(currentVersion);

            String url = ConfigStore.getInstance().getBaseUrl() + B.a(8624) + fileUrl;

            listener.onSize(size);
            // restart is true when the stored version changed, so the task discards a partial file
            // from another version instead of appending to it.
            currentTask = new DownloadTask(url, size, restart, listener) {

                // Both ending paths call the AsyncTask base method first and then notifyCallback,
                // so cancellation and normal completion reach the listener the same way.
                @Override
                protected void onCancelled(DownloadStatus status) {
                    handleCancel(status);
                }
                
                @Override
                protected void onPostExecute(DownloadStatus status) {
                    handleResult(status);
                }

                protected void handleResult(DownloadStatus status) {
                    super.onPostExecute(status);
                    notifyCallback(listener, status);
                }

                protected void handleCancel(DownloadStatus status) {
                    super.onCancelled(status);
                    notifyCallback(listener, status);
                }
            };
            currentTask.execute(context);

        }
    }

    public synchronized void cancelDownload(){
        if(isDownloadInProgress()){
            // Passing true interrupts the worker. The task also polls isCancelled after each
            // written chunk and ends with CANCELED.
            currentTask.cancel(true);
        }else{
            LOG.warn(B.a(8626)); //$NON-NLS-1$
        }
    }

    private void notifyCallback(DownloadCallback listener,DownloadStatus status) {
        if(status == DownloadStatus.SUCCESS) {
        	// The checksum is computed only when the stored checksum equals a fixed marker value,
        	// so an existing checksum is kept.
        	if(B.a(8619).equals(ConfigStore.getInstance().getStoredChecksum())) {
        		LOG.info(B.a(8620));
        		storeChecksum();
        	}
            // Only SUCCESS changes these flags. Every status, success or not, then reaches the
            // listener.
            ConfigStore.getInstance().setInstalled(true);
            ConfigStore.getInstance().setVerified(true);
        }
        listener.onStatus(status);
    }

    // Stores the version and returns true when it differs from the stored one
    private boolean updateStoredVersion(long version){
        //Store version
        if(version != ConfigStore.getInstance().getStoredVersion()){
            ConfigStore.getInstance().setStoredVersion(version);
            return true;
        }
        return false;
    }

    private void storeChecksum(){
    	long directoryChecksum = AppUtils.computeDirectoryChecksum(ConfigStore.getInstance().getBundlePath());
		// The numeric directory checksum is turned into its decimal string and digested to hex
		// before it is stored.
		ConfigStore.getInstance().setChecksum(CipherUtils.digestHex(Long.toString(directoryChecksum), B.a(8621)));
	}

    private boolean hasEnoughSpace(long size, long spareDiskSpace) {
        return (AppUtils.getAvailableDataBytes() > (size + spareDiskSpace));
    }

    private boolean isDownloadInProgress() {
        return (currentTask != null && currentTask.getStatus() != AsyncTask.Status.FINISHED);
    }

}
