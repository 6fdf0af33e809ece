/*
 * Collects device and application details into optional XML elements, filling only the ones the
 * caller asks for by VersionDataType. The constructor reads one value from the DeviceInfo instance
 * for each listed type and leaves the other fields null.
 */
package com.renmelio.acquiring.network.request.collectors;

import com.renmelio.acquiring.network.request.enums.VersionDataType;
import com.renmelio.acquiring.network.util.DeviceInfo;

import org.simpleframework.xml.Element;

public final class VersionRequestDataCollector {

    @Element(name = "AppVersion", required = false)
    protected String appName;
    @Element(name = "Info", required = false)
    protected String phoneInfo;
    @Element(name = "OS", required = false)
    protected String os;
    @Element(name = "OSVersion", required = false)
    protected String osVersion;
    @Element(name = "Version", required = false)
    protected String applicationVersion;
    @Element(name = "PhoneModel", required = false)
    protected String phoneModel;

    public VersionRequestDataCollector(VersionDataType... dataTypes) {
        // An empty argument list skips DeviceInfo entirely and leaves all six fields null; passing
        // a null array instead throws at this length check.
        if (dataTypes.length != 0) {
            DeviceInfo deviceInfo = DeviceInfo.getInstance();
            for (VersionDataType type : dataTypes) {
                // A repeated type just writes the same field again. APPLICATION_NAME fills the
                // element named AppVersion, while APPLICATION_VERSION fills the one named Version.
                switch (type) {
                    case PHONE_MODEL:
                        phoneModel = deviceInfo.getPhoneModel();
                        break;
                    case APPLICATION_VERSION:
                        applicationVersion = deviceInfo.getAppVersion();
                        break;
                    case OS_VERSION:
                        osVersion = deviceInfo.getOsVersion();
                        break;
                    case OS:
                        os = deviceInfo.getOs();
                        break;
                    case PHONE_INFO:
                        phoneInfo = deviceInfo.getPhoneInfo();
                        break;
                    case APPLICATION_NAME:
                        appName = deviceInfo.getAppName();
                        break;
                    default:
                        break;
                }
            }
        }
    }

}
