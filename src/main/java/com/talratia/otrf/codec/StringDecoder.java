package com.talratia.otrf.codec;

import java.nio.charset.StandardCharsets;

import nativebridge.StringTable;

public final class StringDecoder {
   private static String key;

   static {
      StringTable.register(StringDecoder.class, 153);
   }

   public static String decode(String input) {
      try {
         // Returns null instead of throwing, including for any exception raised while decoding.
         if(key == null || key.length() == 0 || input == null || input.length() == 0) {
            return null;
         }
         new StringDecoder();
         return decodeBytes(toRawBytes(input));
      } catch (Exception e) {
         return null;
      }
   }

   // Folds two-byte sequences (lead byte above 127) back into single bytes.
   private static byte[] toRawBytes(String input) {
      int inputLen = input != null ? input.length() : 0;
      if(inputLen == 0) {
         return null;
      } else {
         byte[] roughBuf = input.getBytes();
         // Sized for the case where nothing folds; only the first rawLen bytes are used.
         byte[] rawBuf = new byte[roughBuf.length];
         int rawLen = 0;

         int rawBytes;
         for(rawBytes = 0; rawBytes < roughBuf.length; ++rawBytes) {
            if((roughBuf[rawBytes] & 255) > 127) {
               int ret = rawBytes + 1;
               // A lead byte in the last position has no partner and is copied unchanged.
               if(ret < roughBuf.length) {
                  int lo = roughBuf[rawBytes] & 255;
                  int hi = roughBuf[ret] & 255;
                  lo &= 31;
                  hi &= 63;
                  // Keeps the lead byte's low five bits above the next byte's low six, truncated
                  // to eight bits, so 0xC3 0xA9 gives 0xE9.
                  rawBuf[rawLen++] = (byte)(lo << 6);
                  rawBuf[rawLen - 1] += (byte)hi;
                  rawBytes = ret;
                  continue;
               }
            }

            rawBuf[rawLen++] = roughBuf[rawBytes];
         }

         byte[] result = new byte[rawLen];
         rawBytes = 0;

         while(true) {
            if(rawBytes >= rawLen) {
               return result;
            }

            result[rawBytes] = rawBuf[rawBytes];
            ++rawBytes;
         }
      }
   }

   // The first byte is the XOR key for all following bytes.
   private static String decodeBytes(byte[] input) {
      if(input != null && input.length != 0) {
         int outputLen = input.length - 1;
         // A one-byte input holds only the key, so there is nothing to decode.
         if(outputLen <= 0) {
            return null;
         } else {
            byte[] output = new byte[outputLen];
            int i = 0;

            for(int j = 1; j < input.length; ++j) {
               output[i] = (byte)(input[j] ^ input[0]);
               ++i;
            }

            return new String(output, StandardCharsets.UTF_8);
         }
      } else {
         return null;
      }
   }
}
