/*
 * Registers a device and its card reader with a Register2 message. The constructor asks for OS and
 * application version data. It sends the cashier and device id with no session or password, and
 * passes six reader descriptors.
 */
package com.renmelio.acquiring.network.request;

import com.renmelio.acquiring.network.request.collectors.AuthRequestDataCollector;
import com.renmelio.acquiring.network.request.collectors.ReaderRequestDataCollector;
import com.renmelio.acquiring.network.request.collectors.VersionRequestDataCollector;
import com.renmelio.acquiring.network.request.enums.VersionDataType;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import ru.fenvavo.utils.network.serialization.IgnoreRoot;

@Root(name = "Register2")
public class RegisterRequest extends BaseRequest {

    @Element
    @IgnoreRoot
    private VersionRequestDataCollector versionRequestDataCollector;

    @Element
    @IgnoreRoot
    private AuthRequestDataCollector authRequestDataCollector;

    @Element
    @IgnoreRoot
    private ReaderRequestDataCollector readerRequestDataCollector;

    public RegisterRequest(String cashierId, String uniqueDeviceId, String serialNumber,
                           String manufacturerName, String modelName, String softwareRevisionLevel,
                           String hardwareRevisionLevel, String vendorInformationField
    ) {

        // PHONE_INFO, which OpenSessionRequest requests, is not asked for here.
        versionRequestDataCollector = new VersionRequestDataCollector(VersionDataType.OS, VersionDataType.APPLICATION_VERSION);
        // The session id and password slots stay null; only the cashier and device id are sent.
        authRequestDataCollector = new AuthRequestDataCollector(cashierId, uniqueDeviceId, null, null);
        // The six descriptors fill the reader slots in order. The seventh stays null;
        // ParserRequest uses it for f55KIR.
        readerRequestDataCollector = new ReaderRequestDataCollector(serialNumber, manufacturerName, modelName,
                softwareRevisionLevel, hardwareRevisionLevel, vendorInformationField, null);
    }
}
