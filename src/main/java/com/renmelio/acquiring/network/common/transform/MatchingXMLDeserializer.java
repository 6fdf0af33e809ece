package com.renmelio.acquiring.network.common.transform;

import org.simpleframework.xml.transform.Matcher;

import ru.fenvavo.utils.network.deserialization.XmlDeserializer;

/**
 * XmlDeserializer that reads values through the given matcher's transforms.
 */
public class MatchingXMLDeserializer extends XmlDeserializer {

    public MatchingXMLDeserializer(Matcher matcher) {
        setMatcher(matcher);
    }
}
