/*
 * Encodes a Hold message asking for more time on a session. The session is identified only by its
 * session id, and the extra time goes in an Add element.
 */
package com.renmelio.acquiring.network.request;

import com.renmelio.acquiring.network.request.collectors.AuthRequestDataCollector;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import ru.fenvavo.utils.network.serialization.IgnoreRoot;

@Root(name = "Hold")
public class ProlongSessionRequest extends BaseRequest {

    @Element
    @IgnoreRoot
    private AuthRequestDataCollector authRequestDataCollector;

    /**
     * Add is required by Simple XML's default, so a null additionalTime makes serialization fail.
     * The value is written as given, with no unit conversion.
     */
    @Element(name = "Add")
    private Long additionalTime;

    public ProlongSessionRequest(final String sessionId, final Long additionalTime) {
        authRequestDataCollector = new AuthRequestDataCollector(null, null, sessionId, null);
        this.additionalTime = additionalTime;
    }
}
