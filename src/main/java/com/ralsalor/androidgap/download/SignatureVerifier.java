/*
 * Checks that a downloaded file carries a valid signature in its final 512 bytes. verifyFile reads
 * that trailing block and overwrites it with spaces on disk. It then feeds the whole file through
 * the supplied Signature under the public key, so the signed content must have those 512 bytes as
 * spaces. Any read, key or signature error is logged and yields false.
 */
package com.ralsalor.androidgap.download;

import android.util.Base64;

import com.ralsalor.common.ClientSettings;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.security.InvalidKeyException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.util.Arrays;

import yxoteagt.B;

public class SignatureVerifier {
	
	private static final ClientSettings log = ClientSettings.getInstance(DownloadTask.class.getName());
	
	Signature signature;
	PublicKey publicKey;
	
	public SignatureVerifier(Signature signature, PublicKey publicKey) {
		this.publicKey = publicKey;
		this.signature = signature;
	}
	
	public boolean verifyFile(File file) {

		boolean verified = false;

		try {
			byte[] sig = readSignature(file);
			// The file on disk is changed here, before verification and whatever its result.
			clearSignature(file);

			signature.initVerify(publicKey);

			InputStream is = new BufferedInputStream(new FileInputStream(file));
			byte[] buffer = new byte[4096];
			int n;
			while((n = is.read(buffer)) != -1) {
				signature.update(buffer, 0, n);
			}
			is.close();

			verified = signature.verify(sig);

		} catch (IOException e) {
			log.error(B.a(8631) + file.getName(), e);
		} catch (InvalidKeyException e) {
			log.error(B.a(8630),e);
		} catch (SignatureException e) {
			log.error(B.a(8629),e);
		}
		
		return verified;
	}
	

	private byte[] readSignature(File file) throws IOException {
		
		byte[] buf = new byte[512];
		
		// Files shorter than 512 bytes cannot hold the block, so verifyFile returns false for
		// them.
		if (file.length() < buf.length) {
			throw new IOException();
		}
		
		RandomAccessFile raf = new RandomAccessFile(file, B.a(8627));
		raf.seek(file.length() - 512);
		raf.read(buf);
		raf.close();
		
		// The signature in the last 512 bytes ends at the first space
		int i = 0;
		while (i < buf.length && buf[i] != ' ') {
			++i;
		}
		// A block with no space has no end marker and is rejected. If the first space is at index
		// 344, bytes 0 to 343 are decoded.
		if (i == buf.length) {
			throw new IOException();
		}
		
		try {
			return Base64.decode(Arrays.copyOfRange(buf, 0, i), Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			// A signature that is not Base64 cannot be read.
			throw new IOException(e);
		}
		
	}
	
	private void clearSignature(File file) throws IOException{

		RandomAccessFile raf = new RandomAccessFile(file, B.a(8628));
		raf.seek(file.length() - 512);

		byte[] spaces = new byte[512];
		for (int i = 0 ; i < 512 ; ++i) {
			spaces[i] = ' ';
		}
		
		raf.write(spaces);
		raf.close();
	}

}
