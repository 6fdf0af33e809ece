/*
 * Holds a parsed response that maps EMV tags to their string values, alongside the message type
 * and sequence control number kept by the base class.
 */
package ru.fenvavo.util.spirelib.data.icc;

import java.util.Map;

import ru.fenvavo.util.spirelib.data.AbstractParsedSpireResponseData;
import ru.fenvavo.util.spirelib.enums.SpireMessageType;
import ru.fenvavo.utils.emv.taglib.BaseEmvTag;

public class GetEmvTagsResponseData extends AbstractParsedSpireResponseData {

    private final Map<BaseEmvTag, String> tagsMap;

    /**
     * Only the reference to the map is stored, so later changes made through the caller's map or
     * the getter's result show up here.
     */
    public GetEmvTagsResponseData(SpireMessageType spireMessageType, int sequenceControlNumber, Map<BaseEmvTag, String> tagsMap) {
        super(spireMessageType, sequenceControlNumber);
        this.tagsMap = tagsMap;
    }

    public Map<BaseEmvTag, String> getTagsMap() {
        return tagsMap;
    }

}
