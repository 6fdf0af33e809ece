/*
 * Describes an OpenSession2 message. The constructor fills an auth collector with cashier, device
 * id and password, leaving session id null. It also fills a version collector asking for three
 * kinds of version data.
 */
package com.renmelio.acquiring.network.request;

import com.renmelio.acquiring.network.request.collectors.AuthRequestDataCollector;
import com.renmelio.acquiring.network.request.collectors.VersionRequestDataCollector;
import com.renmelio.acquiring.network.request.enums.VersionDataType;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import ru.fenvavo.utils.network.serialization.IgnoreRoot;

@Root(name = "OpenSession2")
public class OpenSessionRequest extends BaseRequest {

    @Element
    @IgnoreRoot
    private AuthRequestDataCollector authRequestDataCollector;

    @Element
    @IgnoreRoot
    private VersionRequestDataCollector versionRequestDataCollector;

    public OpenSessionRequest(String cashierId, String uniqueDeviceId, String password) {
        authRequestDataCollector = new AuthRequestDataCollector(cashierId, uniqueDeviceId, null, password);
        // This requests three VersionDataType values, one more than RegisterRequest: PHONE_INFO is
        // added.
        versionRequestDataCollector = new VersionRequestDataCollector(VersionDataType.OS, VersionDataType.APPLICATION_VERSION, VersionDataType.PHONE_INFO);
    }
}
