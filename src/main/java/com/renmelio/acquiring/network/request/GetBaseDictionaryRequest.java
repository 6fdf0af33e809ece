package com.renmelio.acquiring.network.request;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Asks for the translations of one dictionary in the current language; needs no session.
 */
@Root(name = "GetBaseDictionary")
public class GetBaseDictionaryRequest extends BaseRequest {

    @Element(name = "Local", required = false)
    private String dictionaryName;

    public GetBaseDictionaryRequest(String dictionaryName) {
        this.dictionaryName = dictionaryName;
    }
}
