package evnetor.encode_base64;

import android.util.Base64;

public class Base64Encoder {
    /** flags are android.util.Base64's (2 = NO_WRAP). */
    public static String encodeToString(byte[] input, int flags) {
        return Base64.encodeToString(input, flags);
    }
}
