/*
 * Encrypts and decrypts strings with a key built from a password, returning Base64 text without
 * line breaks. encrypt and decrypt both go through doCipher, which takes the IV from ConfigStore
 * and creates and saves a random one when none is found.
 */
package com.ralsalor.crypto;

import android.util.Base64;

import java.security.Key;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import com.ralsalor.common.ConfigStore;
import com.ralsalor.util.AppUtils;
import com.ralsalor.wlclient.core.CryptoHelper;

import strings.StringTable;

public class AesCipher {
  
  String iv;
  IvParameterSpec ivSpec;
  Key key;
  
  public AesCipher(String password) {
    // expandKey fixes the key at 16 bytes whatever the password length.
    this.key = new SecretKeySpec( expandKey( password.getBytes() ), StringTable.get( 697 ) );
  }
  
  public String encrypt(String plainText) {
    return Base64.encodeToString(doCipher(Cipher.ENCRYPT_MODE, plainText.getBytes()), Base64.NO_WRAP);
  }

  public String decrypt(String cipherText) {
    byte[] decrypted = doCipher(Cipher.DECRYPT_MODE, Base64.decode(cipherText.getBytes(), Base64.NO_WRAP));
    return new String(decrypted);
  }

  private byte[] doCipher(int mode, byte[] bytes) {
    try {
      // When neither lookup finds a value, a random 16-byte IV (32 hex characters) is generated
      // and saved for later calls to reuse.
      if( ConfigStore.getInstance().getValue(StringTable.get( 698 ),StringTable.get( 699 )) == null && ConfigStore.getInstance().getValue(StringTable.get( 700 )) == null ) {
        this.iv = CryptoHelper.randomHex(16);
        ConfigStore.getInstance().setValue(StringTable.get( 701 ), this.iv);
      }
      Cipher cipher;
      if( ConfigStore.getInstance().getValue(StringTable.get( 702 )) != null ) {
        this.iv = ConfigStore.getInstance().getValue(StringTable.get( 703 ));
        this.ivSpec = new IvParameterSpec(AppUtils.hexToBytes(iv));
        cipher = Cipher.getInstance(StringTable.get( 704 ));
        cipher.init(mode, this.key, ivSpec);
      }
      else{
        // Used when no stored IV is found; this cipher is set up from the key alone.
        cipher = Cipher.getInstance(StringTable.get( 705 ));
        cipher.init(mode, this.key);
      }
      return cipher.doFinal(bytes);
    } catch( Exception e) {
      e.printStackTrace();
    }
    // Any failure is printed and yields an empty array, so encrypt and decrypt then return empty
    // strings.
    return new byte[0];
  }

  private byte[] expandKey(byte[] key) {
    // Shorter passwords are padded with zeros, so a 5-byte password becomes 5 bytes plus 11 zeros
    // before the XOR.
    byte[] newKey = Arrays.copyOf(key, 16);

    // XOR to fit 16-byte key
    byte[] suffix = StringTable.get( 706 ).getBytes();
    for (int i = 0; i < 16; i++) {
      // The suffix string must give at least 16 bytes, or this index fails.
      newKey[i] ^= suffix[i];
    }

    return newKey;
  }
}
