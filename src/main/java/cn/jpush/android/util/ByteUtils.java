/*
 * Converts ints into fixed-width byte arrays for the protocol.
 */
package cn.jpush.android.util;

/**
 * Byte helpers of the push protocol.
 */
public final class ByteUtils {
    /** The low n bytes of value, big-endian. */
    public static byte[] toBytes(int value, int n) {
        byte[] bytes = new byte[n];
        for (int i = 0; i < n; i++) {
            // Example: value 0x0102 with n 2 gives {0x01, 0x02}; with n 1 only {0x02} is kept.
            bytes[i] = (byte) (value >>> (8 * (n - 1 - i)));
        }
        return bytes;
    }
}
