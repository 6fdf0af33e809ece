/*
 * Turns a response of FS-separated fields into an EnumMap from tag to value, walking the tag set
 * and the fields in step. Two compound fields are expanded into pseudo tags. Label and cardholder
 * name are re-encoded as hex.
 */
package ru.fenvavo.util.spirelib.util.tags;

import java.util.EnumMap;
import java.util.LinkedHashSet;

import ru.fenvavo.util.spirelib.enums.SpireSpecialSymbolCode;
import ru.fenvavo.utils.emv.taglib.BaseEmvTag;
import ru.fenvavo.utils.emv.taglib.EmvTag;
import ru.fenvavo.utils.emv.taglib.utils.IntegerUtils;
import ru.fenvavo.utils.emv.taglib.utils.StringUtils;

public class SpireEmvTagsPackager {

    /**
     * Pairs the FS-separated fields of data with mainTags by position. Trailing empty fields are
     * kept, and fewer fields than tags throws ArrayIndexOutOfBoundsException. Empty fields
     * are not stored, except for the two pseudo tags.
     */
    public static EnumMap<BaseEmvTag, String> parseAndPack(String data, LinkedHashSet<EmvTag> mainTags) {
        EnumMap<BaseEmvTag, String> tagsWithValues = new EnumMap<>(BaseEmvTag.class);
        String pattern = "[" + SpireSpecialSymbolCode.FS.getCharCode() + "]";
        // The -1 limit keeps trailing empty fields, so an empty last value still holds its
        // position.
        String[] dataSplit = data.split(pattern, -1);

        int i = 0;
        for (EmvTag tag : mainTags) {
            if (tag == SpireEmvTag.EncryptedTrack2DataAndDukptKeySerialNumber) {
                // There is no limit here, so an empty field gives one empty string.
                // EncryptedTrack2Data is then stored empty and no key serial number is stored.
                String[] twoFields = dataSplit[i].split("[" + SpireSpecialSymbolCode.US.getCharCode() + "]");
                tagsWithValues.put(BaseEmvTag.EncryptedTrack2Data, twoFields[0]);
                if (twoFields.length > 1) {
                    tagsWithValues.put(BaseEmvTag.DukptKeySerialNumber, twoFields[1]);
                }
            } else if (tag == SpireEmvTag.ClearTrack2DataLength) {
                // An empty or non-decimal field throws NumberFormatException.
                tagsWithValues.put(BaseEmvTag.ClearTrack2DataLength, IntegerUtils.int2HexZeroPad(Integer.parseInt(dataSplit[i])));
            } else {
                String currentTagValue = dataSplit[i];
                if (currentTagValue.length() > 0) {
                    if (tag == BaseEmvTag.ApplicationLabel || tag == BaseEmvTag.CardHolderName) {
                        // Each byte (default charset) becomes hex, and the results are
                        // concatenated.
                        byte[] cardHolderName = currentTagValue.getBytes();
                        StringBuilder hexStringBuilder = new StringBuilder();
                        for (byte b : cardHolderName) {
                            hexStringBuilder.append(StringUtils.byteToHex(b));
                        }
                        currentTagValue = hexStringBuilder.toString();
                    }
                    // Any other tag must be a BaseEmvTag, or this cast throws ClassCastException.
                    // The map iterates in enum declaration order, not field order.
                    tagsWithValues.put((BaseEmvTag) tag, currentTagValue);
                }
            }
            i++;
        }
        return tagsWithValues;
    }

}
