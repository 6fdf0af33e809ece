/*
 * Builds and parses BER-TLV data held as hex strings. buildTLV concatenates one buildTLVForTag
 * result per map entry. buildTLVForTag pads the value to whole bytes and prefixes it with the tag
 * and either a one-byte length or an 82-prefixed two-byte length, using lpad for the length
 * digits. parseTags walks a hex buffer the other way and returns a map from tag name to value.
 */
package ru.fenvavo.utils.emv.taglib.utils;

import java.util.HashMap;
import java.util.Map;

public class TagUtils {

    /**
     * Сборка TLV в строку
     *
     * @param tags map где ключом является тег, значением - значение по этому тегу
     */
    public static String buildTLV(Map<String, String> tags) {
        if (tags == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        // Entries are appended in the map's iteration order, so a HashMap gives no fixed tag
        // order; an empty map yields an empty string.
        for (Map.Entry<String, String> entry : tags.entrySet()) {
            sb.append(buildTLVForTag(entry.getKey(), entry.getValue()));
        }
        return sb.toString();
    }

    /**
     * Сборка tlv для тега
     *
     * @param tag  тэг
     * @param data значение тега
     * @return TLV
     */
    public static String buildTLVForTag(String tag, String data) {
        StringBuilder sb = new StringBuilder();
        // выравнивание данных до четного количества 16 ричных символов
        if (data.length() % 2 != 0) {
            data = "0" + data;
        }
        // len counts bytes of two hex chars each: 300 chars give 150 bytes, 0x96, which exceeds
        // 0x7F and takes the 82 form "820096".
        long len = data.length() / 2;
        if (len <= 0x7F) {
            sb.append(tag);
            // Short form is a single length byte, so 5 bytes become "05".
            sb.append(lpad(Long.toHexString(len), 2, '0'));
            sb.append(data);
        } else if (len <= -1L) {
            // never taken: lengths above 0x7F use the "82" form below
            sb.append(tag);
            sb.append("81");
            sb.append(lpad(Long.toHexString(len), 4, '0'));
            sb.append(data);
        } else {
            sb.append(tag);
            sb.append("82");
            sb.append(lpad(Long.toHexString(len), 4, '0'));
            sb.append(data);
        }
        return sb.toString();
    }

    /**
     * A positive length cuts an over-long string to its leftmost characters and a negative one to
     * its rightmost; shorter input is left-padded. lpad("5", 2, '0') is "05", lpad("abc", 2, '0')
     * is "ab", and lpad("abc", -2, '0') is "bc".
     */
    public static String lpad(String lpadStr, final int length, final char padChar) {
        int stringLength = length;
        if (length < 0) {
            stringLength = -length;
        }
        final int strLen = lpadStr.length();
        if (strLen == stringLength) {
            return lpadStr;
        }

        if (strLen > stringLength) {
            if (length == stringLength) {
                return lpadStr.substring(0, stringLength);
            } else {
                return lpadStr.substring(strLen - stringLength);
            }
        }

        final StringBuilder buffer = new StringBuilder();
        for (int i = strLen; i < stringLength; i++) {
            buffer.append(padChar);
        }
        buffer.append(lpadStr);
        return buffer.toString();
    }

    /**
     * Парсинг буфера tag'ов
     *
     * @param buf буфер tag'ов
     * @return tag'и
     */
    public static Map<String, String> parseTags(String buf) throws Exception {
        if (buf == null) {
            return null;
        }
        Map<String, String> map = new HashMap<String, String>();
        StringBuilder plist = new StringBuilder();
        plist.append(buf);
        int plistDataLen = plist.length();

        int offset = 0, index;
        int tag = 0, len = 0;
        String tagName = null, tagValue = null;

        // Each pass reads a tag, a length and a value; a truncated field or an unsupported length
        // form breaks out and returns the entries collected so far.
        for (; offset < plistDataLen; offset = index) {
            index = offset + 2;
            tag = Integer.parseInt(plist.substring(offset, index), 16);
            // A 00 tag byte is treated as the end of the data.
            if (tag == 0x00) {
                break;
            }
            // All five low bits set mark a two-byte tag. For "9F0206000000001000", 0x9F & 0x1F is
            // 0x1F, so the name is "9F02", the length is 06 and the value is "000000001000"; only
            // one following tag byte is taken.
            if ((tag & 0x1F) == 0x1F) {
                offset = index;
                index = offset + 2;
                if (plistDataLen < index) {
                    break;
                }
                tagName = plist.substring(offset - 2, index);
            } else {
                if (plistDataLen < index) {
                    break;
                }
                tagName = plist.substring(offset, index);
            }
            offset = index;
            index = offset + 2;
            if (plistDataLen < index) {
                break;
            }
            len = Integer.parseInt(plist.substring(offset, index), 16);
            // Lengths up to 0x7F are the value length itself; 0x81 (129) is followed by one length
            // byte and 0x82 (130) by two.
            if ((len & 0x7F) == len) {
                offset = index;
            } else if (len == 129) {
                offset = index;
                index = offset + 2;
                if (plistDataLen < index) {
                    break;
                }
                len = Integer.parseInt(plist.substring(offset, index), 16);
            } else if (len == 130) {
                offset = index;
                index = offset + 4;
                if (plistDataLen < index) {
                    break;
                }
                len = Integer.parseInt(plist.substring(offset, index), 16);
            } else {
                break;
            }
            // Zero-length entries are skipped and never stored.
            if (len <= 0) {
                offset = index;
                continue;
            }
            offset = index;
            index = offset + 2 * len;
            if (index > plistDataLen) {
                break;
            }
            tagValue = plist.substring(offset, index);
            // Keys are uppercased, so "9f02" and "9F02" collide and a later duplicate overwrites
            // the earlier one; values keep their case.
            map.put(tagName.toUpperCase(), tagValue);
        }
        return map;
    }
}
