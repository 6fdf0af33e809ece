/*
 * Builds the CloseSession request body, which carries only authentication data.
 */
package com.renmelio.acquiring.network.request;

import com.renmelio.acquiring.network.request.collectors.AuthRequestDataCollector;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import ru.fenvavo.utils.network.serialization.IgnoreRoot;

@Root(name = "CloseSession")
public class CloseSessionRequest extends BaseRequest {

    public CloseSessionRequest(String sessionKey) {
        // Only the session key is set; the other three authentication slots are passed as null.
        authRequestDataCollector = new AuthRequestDataCollector(null, null, sessionKey, null);
    }

    @Element
    @IgnoreRoot
    private AuthRequestDataCollector authRequestDataCollector;
}
