/*
 * Checks a TLV hex string by parsing it into a tag map and rebuilding it, and treats it as valid
 * when the rebuilt string has the same length as the input.
 */
package com.renmelio.interfaces.roam.validating;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ValidatingTlvData {

    public static boolean validateTlv(String dataWithTags) {
        String result = CustomTlvBuilder.build(parseMap(dataWithTags));
        // Null input counts as valid, and a null rebuild result counts as invalid.
        return (dataWithTags == null || result != null && dataWithTags.length() == result.length());
    }

    public static Map<String, String> parseMap(String dataWithTags) {
        final HashMap<String, String> tags = new HashMap<String, String>();
        final ArrayList<String> tagsOrdered = new ArrayList<String>();
        Map<String, String> rez = null;
        try {
            rez = CustomTlvParser.parseTags(dataWithTags, tags, tagsOrdered);
        } catch (Exception ex) {
        }
        // A parse exception leaves rez null, so partial entries are discarded and an empty map is
        // returned.
        return rez == null ? new HashMap<String, String>() : rez;
    }
}
