/*
 * Converts between byte arrays and uppercase hex strings at two characters per byte, and offers
 * length checks on text that accept null.
 */
package com.evvemex.sdk.util;

/**
 * Utilities for dealing with hexadecimal encoded bytes
 */
public class HexUtils {

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    public static boolean isEmpty(final CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotLength(final CharSequence text, final int length) {
        return !hasLength(text, length);
    }

    public static boolean hasLength(final CharSequence text, final int length) {
        // Length is measured after trimming, so " 1234 " has length 4. Null never matches, so
        // isNotLength(null, n) is true.
        return text != null && text.toString().trim().length() == length;
    }

    public static byte[] hexToBytes(final String hex) {
        // A trailing odd character is ignored, and a non-hex pair makes parseInt throw.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // The cast keeps the low 8 bits, so "FF" parses to 255 and is stored as -1.
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    public static String bytesToHex(final byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // Masking undoes sign extension: byte -1 becomes 255, which gives "F" and "F".
            int b = bytes[i] & 0xFF;
            chars[2 * i] = HEX_DIGITS[b >>> 4];
            chars[2 * i + 1] = HEX_DIGITS[b & 0x0F];
        }
        return new String(chars);
    }

}
