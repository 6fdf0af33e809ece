/*
 * Builds a GetReaderKeys request from tid and session key authentication plus a single reader
 * identifier.
 */
package com.renmelio.acquiring.network.request;

import com.renmelio.acquiring.network.request.collectors.AuthRequestDataCollector;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import ru.fenvavo.utils.network.serialization.IgnoreRoot;

@Root(name = "GetReaderKeys")
public class GetReaderKeysRequest extends BaseRequest {

    public GetReaderKeysRequest(String tid, String sessionKey, String millStroke) {
        authRequestDataCollector = new AuthRequestDataCollector(tid, null, sessionKey, null);
        this.millStroke = millStroke;
    }

    @Element
    @IgnoreRoot
    private AuthRequestDataCollector authRequestDataCollector;

    /**
     * The field named millStroke is written as the ReaderNumber element, and it is omitted when
     * null because it is optional.
     */
    @Element(name = "ReaderNumber", required = false)
    private String millStroke;
}
