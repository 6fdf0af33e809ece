/*
 * Splits a byte array into consecutive chunks of at most a given size. Each chunk is taken with a
 * range copy that pads with zeros. Chunks come back in source order, and only the last one can be
 * shorter.
 */
package ru.fenvavo.util.spirelib.util;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.List;

public class ArrayUtils {

    public static List<byte[]> splitLongArrayToPortionsList(byte[] bytes, int portionSize) {
        Preconditions.checkNotNull(bytes);
        Preconditions.checkArgument(bytes.length > 0);
        Preconditions.checkArgument(portionSize > 0);

        List<byte[]> res = Lists.newArrayList();
        int totalProcessed = 0;
        int start = 0;
        int end = 0;
        while (totalProcessed < bytes.length) {
            // At this point end still equals start from the previous pass, so this is the count
            // left to copy. For 10 bytes and size 4 the chunks are [0,4), [4,8) and [8,10).
            int portionSizeToCopy = Math.min(portionSize, bytes.length - end);
            end = start + portionSizeToCopy;

            byte[] tmpBuff = copyOfRange(bytes, start, end);
            res.add(tmpBuff);

            totalProcessed += tmpBuff.length;
            start = end;
        }

        return res;
    }

    /**
     * Copies the given range; positions past the end of the original array are filled with zeros.
     */
    public static byte[] copyOfRange(final byte[] original, final int from, final int to) {
        final int newLength = to - from;
        if (newLength < 0) {
            throw new IllegalArgumentException();
        } else {
            int originalLength = original.length;
            if (from < 0 || from > originalLength) {
                throw new ArrayIndexOutOfBoundsException();
            } else {
                // Copies only the bytes that exist from 'from' onward. When 'from' equals the
                // array length nothing is copied, and the result is all zeros of the requested
                // length.
                int copyLength = Math.min(newLength, originalLength - from);
                byte[] copy = new byte[newLength];
                System.arraycopy(original, from, copy, 0, copyLength);
                return copy;
            }
        }
    }
}
