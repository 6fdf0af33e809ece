/*
 * Parses an EMV tag response into GetEmvTagsResponseData. The message type comes from the first
 * two characters, and the rest after the three-character header goes to a packager that builds a
 * tag-to-value map.
 */
package ru.fenvavo.util.spirelib.parsing.icc;

import java.util.LinkedHashSet;
import java.util.Map;

import ru.fenvavo.util.spirelib.data.icc.GetEmvTagsResponseData;
import ru.fenvavo.util.spirelib.enums.SpireMessageType;
import ru.fenvavo.util.spirelib.enums.SpireSpecialSymbolCode;
import ru.fenvavo.util.spirelib.parsing.SpireResponseMessageParser;
import ru.fenvavo.util.spirelib.util.tags.MainTagsToGet;
import ru.fenvavo.util.spirelib.util.tags.SpireEmvTagsPackager;
import ru.fenvavo.utils.emv.taglib.BaseEmvTag;
import ru.fenvavo.utils.emv.taglib.EmvTag;

public class GetEmvTagsResponseMessageParser implements SpireResponseMessageParser<GetEmvTagsResponseData> {
    @Override
    public GetEmvTagsResponseData parse(int traceNumber, String message) {
        // Unlike the fixed types in the other parsers, the type here is read from the first two
        // characters of the message.
        SpireMessageType messageType = SpireMessageType.getByCode(message.substring(0, 2));
        Map<BaseEmvTag, String> tagsData = parseDataIntoMap(message.substring(3));

        return new GetEmvTagsResponseData(messageType, traceNumber, tagsData);
    }

    /**
     * Chooses which tags the packager keeps: a payload with no FS separator gets only
     * IssuerScriptResults, and any other payload gets the set from MainTagsToGet.
     */
    private Map<BaseEmvTag, String> parseDataIntoMap(String input) {
        LinkedHashSet<EmvTag> tagsToIncludeInMap;

        if (!input.contains("" + SpireSpecialSymbolCode.FS.getCharCode())) {
            tagsToIncludeInMap = new LinkedHashSet<>();
            tagsToIncludeInMap.add(BaseEmvTag.IssuerScriptResults);
        } else {
            tagsToIncludeInMap = MainTagsToGet.getTags();
        }

        return SpireEmvTagsPackager.parseAndPack(input, tagsToIncludeInMap);
    }
}
