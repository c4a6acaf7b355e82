// Stand-in for the TSL SDK's com.uk.tsl.utils.HexEncoding: hex text to bytes.
package com.uk.tsl.utils;

public class HexEncoding {
    public static byte[] stringToBytes(String hex) {
        if (hex.length() % 2 != 0)
            throw new IllegalArgumentException("Odd number of hex digits: " + hex);
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++)
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return bytes;
    }
}
