/*
 * Builds a GetReaderFirst request with no authentication block; it sends version information and
 * reader data carrying type and millStroke.
 */
package com.renmelio.acquiring.network.request;

import com.renmelio.acquiring.network.request.collectors.ReaderRequestDataCollector;
import com.renmelio.acquiring.network.request.collectors.VersionRequestDataCollector;
import com.renmelio.acquiring.network.request.enums.VersionDataType;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import ru.fenvavo.utils.network.serialization.IgnoreRoot;

@Root(name = "GetReaderFirst")
public class GetReaderFirstRequest extends BaseRequest {

    public GetReaderFirstRequest(String type, String millStroke) {
        readerRequestDataCollector = new ReaderRequestDataCollector(type, null, null, null, millStroke, null, null);
    }

    /**
     * Initialized at declaration, so it is set before the constructor body runs and holds the same
     * three version items (phone info, OS and application version) for every instance.
     */
    @Element
    @IgnoreRoot
    private VersionRequestDataCollector versionRequestDataCollector = new VersionRequestDataCollector(
            VersionDataType.PHONE_INFO,
            VersionDataType.OS,
            VersionDataType.APPLICATION_VERSION
    );

    @Element
    @IgnoreRoot
    private ReaderRequestDataCollector readerRequestDataCollector;
}
