/*
 * Builds a GetDictionary request: the dictionary name goes to GetBaseDictionaryRequest, alongside
 * tid and session key authentication and an optional Timestamp element.
 */
package com.renmelio.acquiring.network.request;

import com.renmelio.acquiring.network.request.collectors.AuthRequestDataCollector;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import ru.fenvavo.utils.network.serialization.IgnoreRoot;

@Root(name = "GetDictionary")
public class GetDictionaryRequest extends GetBaseDictionaryRequest {

    public GetDictionaryRequest(String dictionaryName, String tid, String sessionKey, String timestamp) {
        super(dictionaryName);
        authRequestDataCollector = new AuthRequestDataCollector(tid, null, sessionKey, null);
        this.timestamp = timestamp;
    }

    @Element
    @IgnoreRoot
    private AuthRequestDataCollector authRequestDataCollector;

    /**
     * With required = false, Simple XML omits the Timestamp element when the caller passes null.
     */
    @Element(name = "Timestamp", required = false)
    private String timestamp;
}
