package com.ralsalor.wlclient.core;

import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

import com.ralsalor.util.AppUtils;

import strings.StringTable;

public class CryptoHelper {

  /**
   * keyLength is in bytes; PBEKeySpec takes bits, hence the multiplication by 8: 32 gives 256.
   */
  public static SecretKey deriveKey( String password, String salt, int iterations, int keyLength )
  throws UnsupportedEncodingException, NoSuchAlgorithmException,
  InvalidKeySpecException {
    SecretKeyFactory factory = null;
    // The factory algorithm depends on the API level: one name for 19 and above, another below.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      factory = SecretKeyFactory.getInstance(StringTable.get( 6799 ));
    } else {
      factory = SecretKeyFactory.getInstance(StringTable.get( 6800 ));
    }
    return factory.generateSecret(new PBEKeySpec(
        password.toCharArray(), salt.getBytes(StringTable.get( 6801 )), iterations, keyLength * 8));
  }

  /**
   * 
   * Generate encryption key from password
   * 
   * @param password
   *            The password to use for deriving the key
   * @param salt
   *            The salt
   * @param iterations
   *            The number of hash iterations
   * @param keyLength
   *            The length of the derived key in bytes. For example 16 for 128
   *            bit key length, 32 for 256 bit key length, etc.
   * 
   * @return the derived key
   */
  public static String deriveKeyHex( String password, String salt, int iterations,
      int keyLength ) throws CryptoException {
    // Empty or non-positive inputs are rejected before any key derivation runs.
    if (password == null || password.length() <= 0)
      throw new CryptoException(StringTable.get( 6820 ));
    if (salt == null || salt.length() <= 0)
      throw new CryptoException(StringTable.get( 6819 ));
    if (iterations <= 0)
      throw new CryptoException(StringTable.get( 6818 ));
    if (keyLength <= 0)
      throw new CryptoException(StringTable.get( 6817 ));

    try {
      SecretKey key = deriveKey(password, salt, iterations, keyLength);
      return AppUtils.bytesToHex(key.getEncoded());
    } catch (Exception e) {
      // Every derivation failure becomes the same message, and the cause is not attached.
      throw new CryptoException(StringTable.get( 6816 ));
    }

  }

  /**
   * Encrypts the {@code plaintext} using the hex based {@code encryptionKey}.
   * 
   * @param encryptionKey
   *            The hex based key to use for encryption, the required length
   *            depends on the configuration of the cryptography module 
   * @param plaintext
   *            The plain text string to be encrypted.
   * @return A JSON object with encrypted data and the encryption metadata
   * @throws CryptoException
   *             Indicates cryptographic errors.
   */

  public static JSONObject encryptToJson( String encryptionKey, String plaintext )
      throws CryptoException {
    if (encryptionKey == null || encryptionKey.length() <= 0)
      throw new CryptoException(StringTable.get( 6815 ));
    if (plaintext == null || plaintext.length() <= 0)
      throw new CryptoException(StringTable.get( 6814 ));

    // A fresh random 16-byte IV on every call, returned as hex in the result so decryption can
    // reuse it. The same plaintext gives different ciphertext each time.
    String iv = randomHex(16);

    Cipher cipher = null;
    try {
      // The key must be hex, and its decoded length must suit the cipher, or InvalidKeyException
      // results.
      cipher = newCipher(Cipher.ENCRYPT_MODE,
          AppUtils.hexToBytes(encryptionKey), AppUtils.hexToBytes(iv));
    } catch (InvalidKeyException e) {
      throw new CryptoException(StringTable.get( 6813 ), e);
    } catch (NoSuchAlgorithmException e) {
      throw new CryptoException(StringTable.get( 6812 ), e);
    } catch (NoSuchPaddingException e) {
      throw new CryptoException(StringTable.get( 6811 ), e);
    } catch (InvalidAlgorithmParameterException e) {
      throw new CryptoException(StringTable.get( 6810 ), e);
    }
    byte[] encryptedcipherText = null;
    try {
      // Encodes with the platform default charset.
      encryptedcipherText = cipher.doFinal(plaintext.getBytes());
    } catch (IllegalBlockSizeException e) {
      throw new CryptoException(StringTable.get( 6809 ), e);
    } catch (BadPaddingException e) {
      throw new CryptoException(StringTable.get( 6808 ), e);
    }
    String cipherText = AppUtils.bytesToHex(encryptedcipherText);
    JSONObject result = new JSONObject();
    try {
      // Four fields: ciphertext hex, IV hex, a fixed string, and the number 1. decryptFromJson
      // requires four fields to be present.
      result.put(StringTable.get( 6802 ), cipherText);
      result.put(StringTable.get( 6803 ), iv);
      result.put(StringTable.get( 6804 ),
          StringTable.get( 6805 ));
      result.put(StringTable.get( 6806 ),
          1);
    } catch (JSONException e) {
      throw new CryptoException(StringTable.get( 6807 ), e);

    }
    return result;
  }

  /**
   * Decrypts the {@code encryptedJson} using the hex based {@code encryptionKey}.
   * 
   * @param encryptionKey
   *            The hex based key to use for encryption, the required length
   *            depends on the configuration of the cryptography module 
   * @param encryptedJson
   *            The JSON object with encrypted data returned by {@code encryptToJson}.
   * @return The decrypted plain string 
   *            
   * @throws CryptoException
   *             Indicates cryptographic errors.
   */
  public static String decryptFromJson( String encryptionKey,
      JSONObject encryptedJson ) throws CryptoException {
    if (encryptionKey == null || encryptionKey.length() <= 0)
      throw new CryptoException(StringTable.get( 6795 ));
    // Fails before reading anything unless all four required fields are present.
    if (encryptedJson == null
        || encryptedJson.length() <= 0
        || !(encryptedJson.has(StringTable.get( 6782 ))
            && encryptedJson.has(StringTable.get( 6783 ))
            && encryptedJson.has(StringTable.get( 6784 )) && encryptedJson
            .has(StringTable.get( 6785 ))))
      throw new CryptoException(StringTable.get( 6794 ));
    String result;
    try {
      // getString also returns a numeric field as text.
      String version = encryptedJson.getString(StringTable.get( 6786 ));
      if (!version.equals(StringTable.get( 6787 ))) {
        // This exception is caught by the general catch below and rewrapped, so callers see the
        // general message with this one as the cause.
        throw new CryptoException(StringTable.get( 6791 ));
      }
      String cipherText = encryptedJson
          .getString(StringTable.get( 6788 ));
      String iv = encryptedJson.getString(StringTable.get( 6789 ));
      byte[] encryptedcipherText = AppUtils.hexToBytes(cipherText);      
      Cipher cipher = newCipher(Cipher.DECRYPT_MODE,
          AppUtils.hexToBytes(encryptionKey), AppUtils.hexToBytes(iv));
      byte[] plaintext = cipher.doFinal(encryptedcipherText);
      result = new String(plaintext, StringTable.get( 6790 ));

    } catch (JSONException e) {
      throw new CryptoException(StringTable.get( 6793 ), e);

    } catch (Exception e) {
      throw new CryptoException(StringTable.get( 6792 ), e);
    }
    return result;
  }

  public static byte[] randomBytes( int length ) {
    byte[] bytes = new byte[length];
    // A new SecureRandom on each call. length is a byte count.
    SecureRandom random = new SecureRandom();
    random.nextBytes(bytes);
    return bytes;
  }

  /**
   * length counts random bytes, not characters of the result.
   */
  public static String randomHex( int length ) {
    return toHex(randomBytes(length));
  }

  public static String toHex( byte[] bytes ) {
    StringBuilder sb = new StringBuilder();
    // A null array gives an empty string.
    if (bytes != null) {
      for (byte b : bytes) {
        sb.append(String.format(StringTable.get( 6796 ), b));
      }
    }
    return sb.toString();
  }

  /**
   * Shared by encrypt and decrypt, so both always use the same algorithm and transformation.
   */
  static Cipher newCipher(int cipherMode, byte[] key, byte[] iv)
      throws InvalidAlgorithmParameterException, InvalidKeyException,
      NoSuchAlgorithmException, NoSuchPaddingException {

    IvParameterSpec ivspec = new IvParameterSpec(iv);    
    SecretKeySpec skeySpec = new SecretKeySpec(key, StringTable.get( 6797 ));        
    Cipher cipher = Cipher.getInstance(StringTable.get( 6798 ));    
    cipher.init(cipherMode, skeySpec, ivspec);
    return cipher;
  }
}
