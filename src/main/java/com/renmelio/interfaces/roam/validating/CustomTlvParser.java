/*
 * Parses a string of hex characters holding BER-TLV style records into a map from upper-cased tag
 * to hex value string, and can also record the order of tags in a list. Each loop pass reads a
 * tag, then a length, then a value, with the position moving two characters per byte. Truncated or
 * unsupported input stops the parse, and the method returns the entries collected so far.
 */
package com.renmelio.interfaces.roam.validating;

import java.util.ArrayList;
import java.util.Map;

public class CustomTlvParser {

    /**
     * Fills the caller's result map and returns that same map. It returns null only when data is
     * null. Non-hex characters throw NumberFormatException.
     */
    public static Map<String, String> parseTags(Object data, final Map<String, String> result, final ArrayList<String> tagsOrdered) throws Exception {
        if (data == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        sb.append(data.toString());
        int pos = 0;
        int len = sb.length();
        while (pos < len) {
            String tag;
            int start = pos;
            pos += 2; // 2 symbols
            int firstByte = Integer.parseInt(sb.substring(start, pos), 16);
            // A zero first byte is treated as padding and ends the parse.
            if (firstByte == 0) {
                break;
            }

            // When the low five bits are all set, the tag spans more bytes until one has its high
            // bit clear. For example, 9F 26 gives the tag "9F26", since 0x26 & 0x80 is 0.
            if ((firstByte & 0x1F) == 0x1F) { // tagName take 2 or more bytes
                if (len < start + 4) {
                    return result;
                }
                int i = 1;
                while (true) {
                    pos = start + 2 * (i + 1);
                    // subsequent tag bytes continue while their high bit is set
                    if (len < pos) {
                        return result;
                    }
                    if ((Integer.parseInt(sb.substring(start + 2 * i, pos), 16) & 0x80) == 0) {
                        break;
                    }
                    i++;
                }
                tag = sb.substring(start, pos);
            } else {
                if (len < pos) {
                    return result;
                }
                tag = sb.substring(start, pos);
            }

            if (len < pos + 2) {
                break;
            }
            start = pos;
            pos += 2;
            int length = Integer.parseInt(sb.substring(start, pos), 16);
            // Values below 0x80 are the byte count itself. 0x81 and 0x82 mean the count follows in
            // one or two bytes, so 82 01 00 means 256 value bytes. Any other long form stops the
            // parse.
            if ((length & 0x7F) == length) { // Simple length - single byte
                // do nothing
            } else if (length == 0x81) {
                start = pos;
                pos += 2;
                if (len < pos) {
                    return result;
                }
                length = Integer.parseInt(sb.substring(start, pos), 16);
            } else if (length == 0x82) {
                start = pos;
                pos += 4;
                if (len < pos) {
                    return result;
                }
                length = Integer.parseInt(sb.substring(start, pos), 16);
            } else {
                return result;
            }

            // An entry with a zero length is skipped and not stored.
            if (length <= 0) {
                continue;
            }
            start = pos;
            // The length is doubled because each byte takes two hex characters.
            pos += 2 * length;
            if (pos > len) {
                break;
            }
            String value = sb.substring(start, pos);
            // A repeated tag overwrites the earlier value in the map but is added again to
            // tagsOrdered.
            result.put(tag.toUpperCase(), value);
            if (tagsOrdered != null) {
                tagsOrdered.add(tag.toUpperCase());
            }
        }
        return result;
    }
}
