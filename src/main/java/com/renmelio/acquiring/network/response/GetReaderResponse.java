/*
 * Maps a GetReader reply with an optional reader type, its string form and an optional
 * SessionTimeout. The type fields mirror the first two of GetReaderFirstResponse and share the
 * same UNKNOWN default.
 */
package com.renmelio.acquiring.network.response;

import com.renmelio.acquiring.network.response.enums.ReaderType;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "GetReader", strict = false)
public class GetReaderResponse extends BaseResponse {

    /**
     * When ReaderType is absent the field keeps UNKNOWN, so callers need no null check on
     * getReaderType.
     */
    @Element(name = "ReaderType", required = false)
    private ReaderType readerType = ReaderType.UNKNOWN;

    @Element(name = "ReaderTypeStr", required = false)
    private String readerTypeStr;

    @Element(name = "SessionTimeout", required = false)
    private Integer sessionTimeout;

    public ReaderType getReaderType() {
        return readerType;
    }

    public String getReaderTypeStr() {
        return readerTypeStr;
    }

    public Integer getSessionTimeout() {
        return sessionTimeout;
    }

    /**
     * These package-private setters return this.
     */
    GetReaderResponse readerType(ReaderType readerType) {
        this.readerType = readerType;
        return this;
    }

    GetReaderResponse readerTypeStr(String readerTypeStr) {
        this.readerTypeStr = readerTypeStr;
        return this;
    }

    GetReaderResponse sessionTimeout(Integer sessionTimeout) {
        this.sessionTimeout = sessionTimeout;
        return this;
    }

}
