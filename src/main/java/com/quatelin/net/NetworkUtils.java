/*
 * Formats byte arrays as upper-case hex, two digits per byte, with an optional separator between
 * the bytes.
 */
package com.quatelin.net;

/**
 * Utilities to format network addresses.
 */
public class NetworkUtils {

    /**
     * Formats a hardware address in its raw form
     * 
     * @param address The address bytes
     * @return Two upper case hex digits a byte with no separator, e.g. "001A2B3C4D5E"
     */
    public static String formatRawAddress(byte[] address) {
        return format(address, "");
    }

    /**
     * Formats a hardware address for display
     * 
     * @param address The address bytes
     * @return Two upper case hex digits a byte separated by dashes, e.g. "00-1A-2B-3C-4D-5E"
     */
    public static String formatAddress(byte[] address) {
        return format(address, "-");
    }

    private static String format(byte[] address, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < address.length; i++) {
            // The separator goes only between bytes, and an empty array gives an empty string.
            if (i > 0) sb.append(separator);
            // %X formats a negative Byte as its unsigned value, so (byte) -1 prints as FF.
            sb.append(String.format("%02X", address[i]));
        }
        return sb.toString();
    }
}
