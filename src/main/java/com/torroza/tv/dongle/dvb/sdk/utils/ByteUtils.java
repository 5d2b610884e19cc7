package com.torroza.tv.dongle.dvb.sdk.utils;

import java.nio.charset.StandardCharsets;

/**
 * Byte helpers for the dongle's packets. Integers on the wire are big-endian (most significant byte first).
 */
public class ByteUtils {

    /** The two arrays one after the other. */
    public static byte[] concat(byte[] first, byte[] second) {
        byte[] joined = new byte[first.length + second.length];
        System.arraycopy(first, 0, joined, 0, first.length);
        System.arraycopy(second, 0, joined, first.length, second.length);
        return joined;
    }

    /** The bytes as text (ISO-8859-1, cut at the first NUL). */
    public static String toText(byte[] data) {
        return text(data, 0, data.length);
    }

    /** The text in the first length bytes (ISO-8859-1, cut at the first NUL). */
    public static String toTextOfLength(int length, byte[] data) {
        return text(data, 0, Math.min(length, data.length));
    }

    /** A dotted IPv4 address from the hex form that toHex(byte[]) gives. */
    public static String hexToIp(String hex) {
        StringBuilder ip = new StringBuilder();
        for (int i = 0; i + 1 < hex.length(); i += 2) {
            if (ip.length() > 0) {
                ip.append('.');
            }
            ip.append(Integer.parseInt(hex.substring(i, i + 2), 16));
        }
        return ip.toString();
    }

    /** Whether bit is set in value. */
    public static boolean isBitSet(byte value, int bit) {
        return ((value >> bit) & 1) == 1;
    }

    /** value with bit set (set) or cleared. */
    public static byte setBit(byte value, int bit, boolean set) {
        return (byte) (set ? value | (1 << bit) : value & ~(1 << bit));
    }

    /** The bytes as text (a name or version in a file header). */
    public static String headerText(byte[] data) {
        return text(data, 0, data.length);
    }

    /** The big-endian unsigned value of all the bytes. */
    public static long toLong(byte[] data) {
        long value = 0;
        for (byte b : data) {
            value = (value << 8) | (b & 0xff);
        }
        return value;
    }

    /** The big-endian value of the bytes, as an int. */
    public static int toInt(byte[] data) {
        return (int) toLong(data);
    }

    /** The big-endian value of data[from..to). */
    public static int toInt(byte[] data, int from, int to) {
        int value = 0;
        for (int i = from; i < to; i++) {
            value = (value << 8) | (data[i] & 0xff);
        }
        return value;
    }

    /** The first count bytes as hex, for the log. */
    public static String hexDump(byte[] data, int count) {
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < Math.min(count, data.length); i++) {
            hex.append(String.format("%02X ", data[i]));
        }
        return hex.toString().trim();
    }

    /**
     * The bytes as upper-case hex digits, two per byte, nothing between (a MAC or IP address, a trans-mode id
     * such as "019AAAAA", which the app compares with ServiceListCommands' ids).
     */
    public static String toHex(byte[] data) {
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    /** The text from offset on (an XML reply after its header), cut at the first NUL. */
    public static String toTextFrom(byte[] data, int offset) {
        return text(data, offset, data.length);
    }

    private static String text(byte[] data, int from, int to) {
        int end = from;
        while (end < to && data[end] != 0) {
            end++;
        }
        return new String(data, from, end - from, StandardCharsets.ISO_8859_1);
    }
}
