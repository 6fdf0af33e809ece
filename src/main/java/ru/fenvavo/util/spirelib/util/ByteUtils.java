package ru.fenvavo.util.spirelib.util;

import com.google.common.primitives.Ints;
import com.google.common.primitives.Longs;

/**
 * Big-endian byte forms of numbers written into upload blocks.
 */
public final class ByteUtils {

    private ByteUtils() {
    }

    public static byte[] longToBytes(long value) {
        return Longs.toByteArray(value);
    }

    public static byte[] intToBytes(int value) {
        return Ints.toByteArray(value);
    }
}
