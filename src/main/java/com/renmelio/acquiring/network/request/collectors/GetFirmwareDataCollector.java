/*
 * Names a firmware by id and file name and asks for one slice of it, which Position and MaxSize
 * select together. For example, Position 4096 with MaxSize 4096 asks for the second slice of 4096.
 */
package com.renmelio.acquiring.network.request.collectors;

import org.simpleframework.xml.Element;

/**
 * Which block of which firmware file is asked for.
 */
public final class GetFirmwareDataCollector {

    @Element(name = "FirmwareId", required = false)
    protected Integer firmwareId;
    @Element(name = "FileName", required = false)
    protected String fileName;
    @Element(name = "Position", required = false)
    protected Integer position;
    @Element(name = "MaxSize", required = false)
    protected Integer maxSize;

    public GetFirmwareDataCollector(Integer firmwareId, String fileName, Integer position, Integer maxSize) {
        this.firmwareId = firmwareId;
        this.fileName = fileName;
        this.position = position;
        this.maxSize = maxSize;
    }

}
