package com.renmelio.acquiring.network.request;

import com.renmelio.acquiring.network.request.collectors.VersionRequestDataCollector;
import com.renmelio.acquiring.network.request.enums.VersionDataType;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import ru.fenvavo.utils.network.serialization.IgnoreRoot;

/**
 * First message after start-up: checks that the server answers and which languages and
 * certificates it offers.
 */
@Root(name = "Test")
public class TestRequest extends BaseRequest {

    @Element
    @IgnoreRoot
    private VersionRequestDataCollector versionRequestDataCollector = new VersionRequestDataCollector(
            VersionDataType.PHONE_MODEL,
            VersionDataType.OS_VERSION,
            VersionDataType.APPLICATION_NAME
    );
}
