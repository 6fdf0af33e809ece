/*
 * Builds the request form of EMV tag numbers. Two-character tags are padded to four characters,
 * and the results are concatenated without separators.
 */
package ru.fenvavo.util.spirelib.util.tags;

import java.util.Collection;

import ru.fenvavo.utils.emv.taglib.EmvTag;

public final class SpireEmvTagsToStringConverter {

    public static String convert(EmvTag tag) {
        String tagNumber = tag.getTagNumber();
        // For example, 9A becomes 009A, while 9F02 and the three-character ksn pass unchanged.
        if (tagNumber.length() == 2) {
            tagNumber = "00" + tagNumber;
        }
        return tagNumber;
    }

    public static String convert(Collection<EmvTag> tags) {
        StringBuilder data = new StringBuilder();
        for (EmvTag key : tags) {
            data.append(convert(key));
        }
        return data.toString();
    }
}
