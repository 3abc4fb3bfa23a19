package com.ralsalor.crypto;

import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import com.ralsalor.common.ClientSettings;

import strings.StringTable;

public class CipherUtils {
	private static ClientSettings logger = ClientSettings.of(StringTable.get( 719 ) );
		
	/**
	 * Executes MD5 / SHA-1 / SHA-2 or other digest algorithms
	 * @param string string to digest
	 * @param algo algorithm to use
	 * @return hex digest string, or null when the algorithm is not available
	 */
	public static String digestHex(String string, String algo) {
		byte[] digest = digestBytes(string.getBytes(), algo);
		if (digest == null) {
			return null;
		}
		StringBuilder buf = new StringBuilder();
		for (int i = 0; i < digest.length; i++) {
			// Adding 0x100 forces three hex digits, and substring(1) drops the leading 1, so every
			// byte gives two digits: 0x0a becomes "10a", then "0a".
			buf.append(Integer.toString((digest[i] & 0xff) + 0x100, 16).substring(1));
		}
		return buf.toString();
	}
	
	/**
	 * Executes MD5 / SHA-1 / SHA-2 or other digest algorithms
	 * @param bytes bytes to digest
	 * @param algo algorithm to use
	 * @return digest bytes
	 */
	public static byte[] digestBytes(byte[] bytes, String algo) {
		// Stays null when the algorithm is not available; the error is only logged.
		byte[] digest = null;
		try {
			MessageDigest md = MessageDigest.getInstance(algo);
			md.reset();
			md.update(bytes);
			digest = md.digest();
		} catch (NoSuchAlgorithmException e) {
			logger.log( algo + StringTable.get( 723 ), e );
		}
		return digest;
	}
	
	/**
	 * Hashes the key first, so a key of any length yields a fixed-size digest for the key spec.
	 * The IV is the fixed byte array below.
	 */
	public static InputStream decryptStream( InputStream input, byte[] key ) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        key = MessageDigest.getInstance( StringTable.get( 720 ) ).digest( key );
        SecretKeySpec keyspec = new SecretKeySpec( key, StringTable.get( 721 ) );
        Cipher cipher = Cipher.getInstance( StringTable.get( 722 ) );
        byte[] ivBase = new byte[] {0x6d, 0x4c, 0x63, 0x6b, 0x32, 0x46, 0x38, 0x59, 0x49, 0x73, 0x74, 0x6f, 0x72, 0x61, 0x65, 0x50};
        IvParameterSpec iv = new IvParameterSpec( ivBase );
        cipher.init( Cipher.DECRYPT_MODE, keyspec, iv );
        // Decryption happens lazily as the returned stream is read. Closing it also closes input.
        return new CipherInputStream( input, cipher );
	}
}
