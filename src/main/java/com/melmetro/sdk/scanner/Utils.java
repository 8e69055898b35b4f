package com.melmetro.sdk.scanner;

/**
 * Helpers for reading beacon advertisements.
 */
final class Utils {
    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    private Utils() {
    }

    /**
     * Two lower-case hex digits per byte, in order; the beacon data is matched against the
     * zones' btle data in this form.
     */
    static String bytesToHex(byte[] bytes) {
        char[] hex = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            int value = bytes[i] & 0xFF;
            hex[i * 2] = HEX_DIGITS[value >>> 4];
            hex[i * 2 + 1] = HEX_DIGITS[value & 0x0F];
        }
        return new String(hex);
    }
}
