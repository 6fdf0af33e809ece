/*
 * Builds a GetFirmware request from authentication data and a firmware block holding deviceType,
 * version, maxLength and start.
 */
package com.renmelio.acquiring.network.request;

import com.renmelio.acquiring.network.request.collectors.AuthRequestDataCollector;
import com.renmelio.acquiring.network.request.collectors.GetFirmwareDataCollector;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import ru.fenvavo.utils.network.serialization.IgnoreRoot;

@Root(name = "GetFirmware")
public class GetFirmwareRequest extends BaseRequest {

    public GetFirmwareRequest(String tid, String sessionKey, Integer deviceType, String version,
                              Integer maxLength, Integer start) {
        authRequestDataCollector = new AuthRequestDataCollector(tid, null, sessionKey, null);
        // The four firmware arguments are forwarded to GetFirmwareDataCollector in the order
        // received; none are checked here, so null Integers pass straight through.
        this.getFirmwareDataCollector = new GetFirmwareDataCollector(deviceType, version, maxLength, start);
    }

    @Element
    @IgnoreRoot
    private AuthRequestDataCollector authRequestDataCollector;

    @Element
    @IgnoreRoot
    private GetFirmwareDataCollector getFirmwareDataCollector;
}
