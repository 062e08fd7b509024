/*
 * Base64-decodes the fixed encodedBytes array with Android's default flags and returns the bytes
 * read as UTF-8 text, recomputing the string on every decodeText call.
 */
package com.vallaria.support.utils.http;

import android.util.Base64;

import java.nio.charset.Charset;

public class EncodedTextDecoder {
    public static final Charset CHARSET = Charset.forName("UTF-8");

    protected static final byte[] encodedBytes = new byte[]{82, 69, 86, 84, 90, 87, 90, 49, 98, 105, 56, 118, 76, 121, 56, 113, 75, 103, 61, 61};

    public static String decodeText() {
        byte[] decodedMessageData = base64Decode(encodedBytes);
        return new String(decodedMessageData, CHARSET);
    }

    private static byte[] base64Decode(byte[] encodedData) {
        return Base64.decode(encodedData, Base64.DEFAULT);
    }
}
