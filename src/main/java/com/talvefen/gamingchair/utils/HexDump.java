/*
 * Converts between bytes, ints and hexadecimal text.
 */
package com.talvefen.gamingchair.utils;

/**
 * 字节与十六进制转换
 */
public class HexDump {

    public static int Byte2Int(byte b) {
        // Masks off sign extension, e.g. (byte) 0xFF gives 255 instead of -1.
        return b & 0xFF;
    }

    /**
     * 8 位大写十六进制，如 125 → "0000007D"
     */
    public static String toHexString(int i) {
        return String.format("%08X", i);
    }

    /**
     * "007D" → {0x00, 0x7D}
     */
    public static byte[] hexStringToByteArray(String s) {
        // Each pair of characters becomes one byte; an odd final character is ignored, and a
        // non-hex pair throws NumberFormatException.
        byte[] data = new byte[s.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16);
        }
        return data;
    }
}
