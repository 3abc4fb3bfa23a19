/*
 * Downloads the bundle archive into a cache file, checks its signature and installs it over the
 * current bundle, all in doInBackground. runDownload calls the three steps in order. Each step
 * signals failure by throwing DownloadException, an Error carrying a DownloadStatus, which becomes
 * the task result; any other throwable becomes FAILURE_UNKNOWN. Downloads can resume a partial
 * cache file, and installing swaps a fresh folder in for the bundle directory through a backup
 * rename.
 */
package com.ralsalor.androidgap.download;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.ralsalor.common.ClientSettings;
import com.ralsalor.common.ConfigStore;
import com.ralsalor.util.AppUtils;
import com.ralsalor.wlclient.TlsSocketFactory;

import yxoteagt.B;

public class DownloadTask extends AsyncTask<Context, Long, DownloadStatus> {

	private static final ClientSettings LOG = ClientSettings.getLogger(DownloadTask.class.getName());

	private DownloadCallback listener;

	private long contentLength;
	private boolean restart;
	private String url;
	/**
	 * Fixed cache path. It is not deleted when a download ends short, so a later task with restart
	 * false resumes from its length.
	 */
	private File targetFile;

	public DownloadTask(String url, long contentLength, boolean restart, DownloadCallback listener) {
		super();
		this.listener = listener;
		this.contentLength = contentLength;
		this.url = url;
		this.restart = restart;
		this.targetFile = new File(ConfigStore.getInstance().getCacheDir() + B.a(8799) + B.a(8800));
	}

	@Override
	protected DownloadStatus doInBackground(Context... params) {
		return runDownload(params[0]);
	}

	protected DownloadStatus runDownload(Context context) {

		try {
			startDownload();
			verifySignature();
			unpackPackage(context);
		} catch (DownloadException e) {
			return e.getStatus();
		} catch (Throwable t) {
			return DownloadStatus.FAILURE_UNKNOWN;
		}
		return DownloadStatus.SUCCESS;
	}

	private void verifySignature() {

		String publicKeyEncoded = ConfigStore.getInstance().getPublicKey();
		
		// With no public key configured, verification is skipped and the file is accepted as it
		// is.
		if (publicKeyEncoded == null || publicKeyEncoded.isEmpty()) {
			LOG.debug(B.a(8827));
			return;
		}
		
		PublicKey publicKey;
		Signature sig;
		try {
			KeyFactory keyFactory = KeyFactory.getInstance(B.a(8822));
			X509EncodedKeySpec encodedKeySpec = new X509EncodedKeySpec(Base64.decode(publicKeyEncoded, Base64.DEFAULT));
			publicKey = keyFactory.generatePublic(encodedKeySpec);
			sig = Signature.getInstance(B.a(8823));
		} catch (Exception e) {
			// A failure while building the key or signature object deletes the archive and reports
			// an integrity failure, just like a bad signature.
			targetFile.delete();
			LOG.error(B.a(8826));
			throw new DownloadException(DownloadStatus.FAILURE_INTEGRITY);
		}
		if (new SignatureVerifier(sig, publicKey).verifyFile(targetFile)) {
			LOG.info(B.a(8824));
		} else {
			targetFile.delete();
			LOG.error(B.a(8825));
			throw new DownloadException(DownloadStatus.FAILURE_INTEGRITY);
		}
	}

	private void startDownload() {

		long downloadedSize = 0;

		// A resume starts from the cached file length. A restart asks for offset zero and later
		// truncates the file.
		if (!restart) {
			downloadedSize = targetFile.length();
			LOG.info(downloadedSize + B.a(8835));
		} else {
			LOG.info(B.a(8836));
		}

		Response response = requestRange(downloadedSize);

		// Codes 200 to 399 are accepted. Any other code closes the response and fails with
		// FAILURE_DOWNLOADING.
		if ((response.code() >= 200) && (response.code() < 400)) {
			// If the header check fails, the body is treated as the whole file, so saving switches
			// to overwriting from zero.
			if (!acceptsRanges(response)) {
				LOG.info(B.a(8837));
				LOG.info(B.a(8838) + describeResponse(response));
				// the body is the whole file: it replaces the partial one
				restart = true;
				downloadedSize = 0;
			}
		} else {
			response.close();
			throw new DownloadException(DownloadStatus.FAILURE_DOWNLOADING);
		}

		downloadedSize = saveBody(response, contentLength, downloadedSize);
		// A short body fails the download. For example, with contentLength 1000, 400 bytes cached
		// and 500 received, 900 is less than 1000. The partial file is kept for a later resume.
		if (downloadedSize < contentLength) {
			LOG.info(B.a(8839) + contentLength + B.a(8840) + downloadedSize);
			throw new DownloadException(DownloadStatus.FAILURE_DOWNLOADING);
		}
	}

	private String describeResponse(Response response) {
		StringBuilder sb = new StringBuilder();
		sb.append(B.a(8805)); //$NON-NLS-1$
		sb.append(B.a(8806)); //$NON-NLS-1$
		sb.append(response.header(B.a(8807))); //$NON-NLS-1$
		sb.append(B.a(8808)); //$NON-NLS-1$
		sb.append(B.a(8809)); //$NON-NLS-1$
		sb.append(response.header(B.a(8810))); //$NON-NLS-1$
		sb.append(B.a(8811)); //$NON-NLS-1$
		sb.append(B.a(8812)); //$NON-NLS-1$
		sb.append(response.header(B.a(8813))); //$NON-NLS-1$
		sb.append(B.a(8814)); //$NON-NLS-1$
		return sb.toString();
	}

	private boolean acceptsRanges(Response response) {
		return (B.a(8854).equals(response.header(B.a(8853)))); //$NON-NLS-1$
	}

	private long saveBody(Response response, long contentLength, long downloadedSize) {

		// Counting starts from the bytes already on disk, so progress and the returned total cover
		// the whole file.
		long savedSize = downloadedSize;
		boolean error = false;
		FileOutputStream fos = null;
		InputStream in = null;
		try {
			in = new BufferedInputStream(response.body().byteStream());
			// Appends when resuming and truncates when restarting.
			fos = new FileOutputStream(targetFile, !restart);
			byte data[] = new byte[1024 * 8];
			int count;
			int modulo = 0x20;
			int lastPublished = 0;

			while ((count = in.read(data)) != -1) {

				savedSize += count;

				// The counter is checked before it is incremented, so progress is published on
				// reads 33, 65, 97 and so on. With full 8 KiB reads, that is about every 256 KiB.
				if (lastPublished == modulo) {
					publishProgress(contentLength, savedSize);
					lastPublished = 0;
				}
				lastPublished++;

				fos.write(data, 0, count);

				// Checked after the chunk is written, so a cancelled download keeps every byte
				// read so far.
				if (isCancelled()) {
					LOG.info(B.a(8801));
					break;
				}
			}

		} catch (Exception e) {
			// Ordinary exceptions are remembered and reported as FAILURE_UNKNOWN once the streams
			// are closed. Errors go to the next handler, which closes the streams and rethrows.
			error = true;
		} catch (Throwable t) {
			try {
				if (fos != null)
					fos.close();
				if (in != null)
					in.close();
			} catch (IOException e) {
				LOG.warn(B.a(8803));
			}
			throw t;
		}

		try {
			if (fos != null)
				fos.close();
			if (in != null)
				in.close();
		} catch (IOException e) {
			if (error) {
				LOG.warn(B.a(8804));
			} else {
				LOG.warn(B.a(8802));
			}
		}

		// If a read error and a cancellation both happened, cancellation wins.
		if (isCancelled()) {
			throw new DownloadException(DownloadStatus.CANCELED);
		}

		if (error) {
			throw new DownloadException(DownloadStatus.FAILURE_UNKNOWN);
		}

		return savedSize;
	}

	@Override
	protected void onProgressUpdate(Long... values) {

		// values[0] is the expected total and values[1] is the bytes saved, matching the
		// publishProgress call in saveBody.
		listener.onProgress(DownloadStatus.DOWNLOAD_IN_PROGRESS, values[0], values[1]);
	}

	private void unpackPackage(Context context) {
		LOG.info(B.a(8841));
		LOG.info(B.a(8842) + targetFile.length());
		listener.onProgress(DownloadStatus.UNZIP_IN_PROGRESS, contentLength, contentLength);
		File bundlePath = new File(ConfigStore.getInstance().getBundlePath());
		// The new bundle is built in a sibling of the bundle directory, so the final swap is a
		// rename within one parent.
		File unzipFolderPath = new File(bundlePath.getParentFile(), B.a(8843));
		LOG.info(B.a(8844));
		// A leftover folder from an earlier run is removed first. If that fails, the task stops
		// before touching the bundle.
		if (unzipFolderPath.exists()) {
			if (AppUtils.deleteRecursively(unzipFolderPath) == false) {
				LOG.warn(B.a(8845) + unzipFolderPath.getAbsolutePath());
				throw new DownloadException(DownloadStatus.FAILURE_UNZIPPING);
			}
		}
		unzipFolderPath.mkdirs();
		try {
			AppUtils.unzip(new FileInputStream(targetFile), unzipFolderPath);
		} catch (IOException e) {
			throw new DownloadException(DownloadStatus.FAILURE_UNZIPPING);
		}

		// If the archive holds this named subfolder, its entries are moved up to the unzip root
		// and the subfolder is removed.
		File frameworkFolder = new File(unzipFolderPath, B.a(8846));

		if (frameworkFolder.exists()) {
			File[] filesToMove = frameworkFolder.listFiles();
			if (filesToMove != null) {
				for (File file : filesToMove) {
					LOG.info(B.a(8847) + file.getName());
					file.renameTo(new File(unzipFolderPath, file.getName()));
				}
			}
			AppUtils.deleteRecursively(frameworkFolder);
		}

		// Files listed in the archive's manifest are copied in from the current bundle before that
		// bundle is replaced.
		copyListedFiles(context, bundlePath, unzipFolderPath);

		// Swap: the current bundle becomes the backup, then the new folder takes the bundle path.
		// If the second rename fails, the backup is renamed back before failing.
		File backupPath = new File(bundlePath.getParentFile(), B.a(8848));
		if (bundlePath.exists()) {
			if (bundlePath.renameTo(backupPath) == false) {
				LOG.warn(B.a(8849) + bundlePath.getAbsolutePath());
				failAndCleanup();
			}
		}
		if (unzipFolderPath.renameTo(bundlePath) == false) {
			LOG.warn(B.a(8850) + unzipFolderPath.getAbsolutePath());
			backupPath.renameTo(bundlePath);
			failAndCleanup();
		}
		// The backup is deleted only after a successful swap, and a failed delete is only logged.
		if (backupPath.exists()) {
			if (AppUtils.deleteRecursively(backupPath) == false) {
				LOG.warn(B.a(8851) + backupPath.getAbsolutePath());
			}
		}

		// The archive is removed only after a successful install, so the next download starts from
		// zero.
		targetFile.delete();
		LOG.info(B.a(8852));
	}

	private void copyListedFiles(Context context, File bundlePath, File unzipFolderPath) {
		// With no manifest, nothing is copied. failAndCleanup always throws, so listedFiles is
		// non-null by the time the copy runs.
		File manifestFile = new File(unzipFolderPath, B.a(8828));
		if (manifestFile.exists()) {
			LOG.info(B.a(8829));
			List<String> listedFiles = null;

			try {
				listedFiles = readManifest(manifestFile);
			} catch (IOException e) {
				LOG.warn(B.a(8830) + manifestFile.getAbsolutePath());
				failAndCleanup();
			}

			try {
				// In file-system mode, files come from the current bundle directory. Otherwise
				// they come from the packaged assets under a fixed prefix.
				if (ConfigStore.getInstance().useFileSystem()) {
					copyFromDirectory(bundlePath, unzipFolderPath, listedFiles);
				} else {
					copyFromAssets(context.getAssets(), unzipFolderPath, listedFiles);
				}
			} catch (IOException e) {
				LOG.logException(B.a(8831), e);
				failAndCleanup();
			}
			manifestFile.delete();
		}
	}

	private void failAndCleanup() {
		// Always throws FAILURE_UNZIPPING after trying to delete the archive, so callers never
		// continue past it.
		if (targetFile.delete() == false) {
			LOG.error(B.a(8855) + targetFile.getAbsolutePath());
		}
		throw new DownloadException(DownloadStatus.FAILURE_UNZIPPING);
	}

	private Response requestRange(long downloadedSize) {
		try {
			OkHttpClient.Builder builder = new OkHttpClient.Builder();
			// On API 19 and below, a TLS socket factory is set on the builder. If creating it
			// fails, the error is logged and the default setup is used.
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
				try {
					LOG.info(B.a(8816)); //$NON-NLS-1$
					builder.sslSocketFactory(new TlsSocketFactory()).build();
				} catch (KeyManagementException e) {
					LOG.logException(B.a(8818), e); //$NON-NLS-1$
					e.printStackTrace();
				} catch (NoSuchAlgorithmException e) {
					LOG.logException(B.a(8817), e); //$NON-NLS-1$
					e.printStackTrace();
				}

			}
			// The header value places the downloaded byte count between two fixed strings, so the
			// request carries the resume offset.
			Request request = new Request.Builder().url(url).header(B.a(8819), B.a(8820) + String.valueOf(downloadedSize) + B.a(8821))
					.build(); //$NON-NLS-1$

			// Any exception while building or executing the request becomes
			// FAILURE_NETWORK_PROBLEM.
			return builder.build().newCall(request).execute();
		} catch (Exception e) {
			throw new DownloadException(DownloadStatus.FAILURE_NETWORK_PROBLEM);
		}
	}

	private List<String> readManifest(File file) throws IOException {
		String prefix = B.a(8815);
		List<String> fileNames = new ArrayList<String>();
		FileReader fr = new FileReader(file);
		BufferedReader br = new BufferedReader(fr);

		String line;

		while ((line = br.readLine()) != null) {
			// Only lines with the fixed prefix count, and each keeps the text from index 5 on. For
			// example, "abcdea/b.js" yields "a/b.js".
			if (line.startsWith(prefix)) {
				fileNames.add(line.substring(5));
			}
		}

		br.close();
		fr.close();

		return fileNames;

	}

	private void copyFromDirectory(File bundlePath, File unzipFolderPath, List<String> listedFiles) throws IOException {

		for (String file : listedFiles) {
			try {
				InputStream in = new FileInputStream(new File(bundlePath, file));
				copyStream(file, in, unzipFolderPath);
			} catch (FileNotFoundException e) {
				// A listed file missing from the source is logged and skipped. Other read errors
				// propagate and fail the install.
				logMissingFile(file);
			}
		}
	}

	private void copyFromAssets(AssetManager assets, File unzipFolderPath, List<String> listedFiles) throws IOException {
		for (String file : listedFiles) {
			try {
				InputStream in = assets.open(B.a(8832) + file);
				copyStream(file, in, unzipFolderPath);
			} catch (FileNotFoundException e) {
				logMissingFile(file);
			}
		}
	}

	private void logMissingFile(String file) {
		LOG.warn(B.a(8833) + file + B.a(8834));
	}

	private void copyStream(String file, InputStream in, File unzipFolderPath) throws IOException {
		File out = new File(unzipFolderPath, file);
		// Creates parent folders so nested manifest paths can be written.
		out.getParentFile().mkdirs();
		FileOutputStream fos = new FileOutputStream(out);

		AppUtils.copyStream(in, fos);

		fos.close();
		in.close();
	}

	/**
	 * Extends Error so it passes through catch (Exception) handlers and reaches runDownload.
	 */
	public class DownloadException extends Error {

		private DownloadStatus status;

		public DownloadException(DownloadStatus status) {
			super();
			this.status = status;
		}

		public DownloadStatus getStatus() {
			return status;
		}
	}

}
