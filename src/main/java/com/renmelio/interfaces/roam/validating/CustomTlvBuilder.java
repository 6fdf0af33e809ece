/*
 * Rebuilds a TLV string from a map of tag names to values by handing the map to TagUtils.buildTLV
 * and returning its result.
 */
package com.renmelio.interfaces.roam.validating;

import java.util.Map;

import ru.fenvavo.utils.emv.taglib.utils.TagUtils;

public class CustomTlvBuilder {

    public static String build(Map<String, String> tags) {
        if (tags != null && tags.size() > 0) {
            TagUtils.buildTLV(tags);
        }
        return TagUtils.buildTLV(tags);
    }
}
