/*
 * Encrypts and decrypts strings with AES and carries the ciphertext as uppercase hex text. Both
 * public methods build the same 128-bit key: they seed a SHA1PRNG generator with the bytes of
 * EncodedTextDecoder.decodeText() and let a KeyGenerator draw the key from it. The public methods
 * then call the private byte-array overloads, with toHex and toByte converting between bytes and
 * hex. Any exception makes the public methods return null instead of throwing.
 */
package com.vallaria.support.utils;

import android.os.Build;

import com.vallaria.support.utils.http.EncodedTextDecoder;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil {

    private static final String Algorithm = "AES"; // 定义 加密算法
    /**
     * Lookup table for toHex, so every byte becomes exactly two uppercase hex digits.
     */
    private static final String HEX = "0123456789ABCDEF";

    /**
     * 加密
     */
    public static String encrypt(String content) {
        // Turns the content into bytes with the platform default charset, encrypts them under the
        // derived key and returns the hex form. It returns null on any failure.
        byte[] keyByte = null;
        byte[] encryptedText = null;
        try {
            keyByte = getRawKey(EncodedTextDecoder.decodeText().getBytes());
            encryptedText = encrypt(keyByte, content.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return toHex(encryptedText);
    }

    /**
     * 解密
     */
    public static String decrypt(String encryptData) {
        byte[] keyByte = null;
        byte[] decryptedText = null;
        try {
            keyByte = getRawKey(EncodedTextDecoder.decodeText().getBytes());
            // Turns the hex back into bytes and decrypts them. The plaintext bytes are decoded
            // with the default charset, so the result matches the input of encrypt only when both
            // sides use the same charset.
            decryptedText = decrypt(keyByte, toByte(encryptData));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return new String(decryptedText);
    }


    /**
     * The mask drops sign extension. For example, (byte)0xA7 is -89, and -89 >> 4 gives
     * 0xFFFFFFFA; masking gives 0xA ('A'), and -89 & 0x0f gives 7, so the output is "A7".
     */
    private static void appendHex(StringBuffer sb, byte b) {
        sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
    }

    /**
     * decrypt can only reverse encrypt if this returns the same 16 bytes for the same seed. That
     * relies on setSeed being called before the generator produces any output.
     */
    private static byte[] getRawKey(byte[] seed) throws Exception {
        KeyGenerator kgen = KeyGenerator.getInstance(Algorithm);
        SecureRandom sr = null;
        // From API 17 on, the generator is requested from the provider named "Crypto"; below that,
        // the default provider is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) { // Android 4.2 上运行
            sr = SecureRandom.getInstance("SHA1PRNG", "Crypto");
        } else {
            sr = SecureRandom.getInstance("SHA1PRNG");
        }
        sr.setSeed(seed);
        kgen.init(128, sr);
        return kgen.generateKey().getEncoded();
    }

    private static byte[] encrypt(byte[] raw, byte[] clear) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, Algorithm);
        // The bare "AES" transformation leaves the mode and padding to the provider's default.
        // encrypt and decrypt both request the same string, so their ciphers match.
        Cipher cipher = Cipher.getInstance(Algorithm);
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        return cipher.doFinal(clear);
    }

    private static byte[] decrypt(byte[] raw, byte[] encrypted) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, Algorithm);
        Cipher cipher = Cipher.getInstance(Algorithm);
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        return cipher.doFinal(encrypted);
    }

    private static byte[] toByte(String hexString) {
        // Reads two characters per byte, so a trailing odd character is ignored. For example,
        // "0aFF" gives {0x0A, -1}, because Integer.valueOf("FF", 16) is 255 and byteValue wraps it
        // to -1. Non-hex text throws NumberFormatException, which decrypt catches.
        int len = hexString.length() / 2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++)
            result[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2), 16).byteValue();
        return result;
    }

    private static String toHex(byte[] buf) {
        // A null array gives an empty string rather than an exception.
        if (buf == null)
            return "";
        StringBuffer result = new StringBuffer(2 * buf.length);
        for (int i = 0; i < buf.length; i++) {
            appendHex(result, buf[i]);
        }
        return result.toString();
    }
}
