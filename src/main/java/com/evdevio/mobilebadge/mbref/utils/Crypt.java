/*
 * Provides AES encryption and decryption in ECB mode without padding, plus the hex-string to
 * byte-array conversion used by the data types. Both cipher methods print any failure and then
 * rethrow it to the caller.
 */
package com.evdevio.mobilebadge.mbref.utils;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class Crypt {

    public static byte[] decryptData(byte[] data, SecretKeySpec key) throws GeneralSecurityException {
        try {
            // With NoPadding the input length must be a multiple of 16 bytes, or doFinal throws
            // IllegalBlockSizeException. The key length selects AES-128, 192 or 256.
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            return cipher.doFinal(data);
        } catch (NoSuchAlgorithmException| BadPaddingException | IllegalBlockSizeException | InvalidKeyException |
                 NoSuchPaddingException e) {
            e.printStackTrace();
            // Rethrown after printing so callers still see the failure.
            throw e;
         }
    }

    public static byte[] encryptData(byte[] data, SecretKeySpec key) throws GeneralSecurityException {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, key);
            return cipher.doFinal(data);
        } catch (NoSuchAlgorithmException| BadPaddingException | IllegalBlockSizeException | InvalidKeyException |
                 NoSuchPaddingException e) {
            e.printStackTrace();
            throw e;

        }
    }

    public static byte[] getAsByteArray(String hexString) {
        // Two characters make one byte, and a trailing odd character is ignored, so "ABC" yields
        // the single byte 0xAB.
        byte[] byteArray = new byte[hexString.length() / 2];
        for (int i = 0; i < hexString.length() / 2; i++) {
            // Byte.parseByte throws NumberFormatException for any character that is not hex.
            byte firstNibble = Byte.parseByte(hexString.substring(2 * i, 2 * i + 1), 16); // [x,y)
            byte secondNibble = Byte.parseByte(hexString.substring(2 * i + 1, 2 * i + 2), 16); // [x,y)
            // The high nibble is shifted left four bits and ORed with the low nibble, so "F3"
            // gives 15<<4 | 3 = 243, stored as byte -13.
            int finalByte = (secondNibble) | (firstNibble << 4); // bit-operations only with numbers, not bytes.
            byteArray[i] = (byte) finalByte;
        }
        return byteArray;
    }


}
