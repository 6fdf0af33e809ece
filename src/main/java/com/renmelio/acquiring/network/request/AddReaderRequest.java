/*
 * Builds the AddReader request body from authentication data (tid and session key) plus a reader
 * data block; both are held in collector fields annotated @IgnoreRoot.
 */
package com.renmelio.acquiring.network.request;

import com.renmelio.acquiring.network.request.collectors.AuthRequestDataCollector;
import com.renmelio.acquiring.network.request.collectors.ReaderRequestDataCollector;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import ru.fenvavo.utils.network.serialization.IgnoreRoot;

@Root(name = "AddReader")
public class AddReaderRequest extends BaseRequest {

    /**
     * No message type is given, so the no-argument BaseRequest constructor runs. In the reader
     * collector, type goes in the second slot and number, name and millStroke go in the third to
     * fifth; the rest stay null.
     */
    public AddReaderRequest(String tid, String sessionKey, String type, String number, String name, String millStroke) {
        authRequestDataCollector = new AuthRequestDataCollector(tid, null, sessionKey, null);
        readerRequestDataCollector = new ReaderRequestDataCollector(null, type, number, name, millStroke, null, null);
    }

    @Element
    @IgnoreRoot
    private AuthRequestDataCollector authRequestDataCollector;

    @Element
    @IgnoreRoot
    private ReaderRequestDataCollector readerRequestDataCollector;
}
