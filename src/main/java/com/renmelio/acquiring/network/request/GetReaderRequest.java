/*
 * Builds a GetReader request that pairs tid and session key authentication with a reader block
 * carrying type and number.
 */
package com.renmelio.acquiring.network.request;

import com.renmelio.acquiring.network.request.collectors.AuthRequestDataCollector;
import com.renmelio.acquiring.network.request.collectors.ReaderRequestDataCollector;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import ru.fenvavo.utils.network.serialization.IgnoreRoot;

@Root(name = "GetReader")
public class GetReaderRequest extends BaseRequest {

    public GetReaderRequest(String tid, String sessionKey, String type, String number) {
        authRequestDataCollector = new AuthRequestDataCollector(tid, null, sessionKey, null);
        // Positions matter: type fills the first reader argument and number the fifth, the slot
        // that millStroke uses in AddReaderRequest; all other slots are null.
        readerRequestDataCollector = new ReaderRequestDataCollector(type, null, null, null, number, null, null);
    }

    @Element
    @IgnoreRoot
    private AuthRequestDataCollector authRequestDataCollector;

    @Element
    @IgnoreRoot
    private ReaderRequestDataCollector readerRequestDataCollector;
}
