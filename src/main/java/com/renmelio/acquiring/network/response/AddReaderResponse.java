/*
 * Maps an AddReader reply, which holds an optional Readers list of Reader entries and an optional
 * SessionTimeout on top of the inherited result fields. Because the root is non-strict, unknown
 * elements in the reply are ignored.
 */
package com.renmelio.acquiring.network.response;

import com.renmelio.acquiring.network.response.objects.Reader;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "AddReader", strict = false)
public class AddReaderResponse extends BaseResponse {

    @ElementList(entry = "Reader", name = "Readers", required = false, empty = false)
    private List<Reader> readerList;

    @Element(name = "SessionTimeout", required = false)
    private Integer sessionTimeout;

    public Integer getSessionTimeout() {
        return sessionTimeout;
    }

    public List<Reader> getReaderList() {
        return readerList;
    }

    /**
     * These package-private fluent setters fill the fields without any parsing and return this.
     */
    AddReaderResponse sessionTimeout(Integer sessionTimeout) {
        this.sessionTimeout = sessionTimeout;
        return this;
    }

    AddReaderResponse readerList(List<Reader> readerList) {
        this.readerList = readerList;
        return this;
    }

}
