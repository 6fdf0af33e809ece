/*
 * Maps a GetReaderFirst reply that describes a reader: its type as an enum and as a string, its
 * number, and a password rule given as a regular expression plus a hint text. Every element is
 * optional, and the non-strict root skips unknown ones.
 */
package com.renmelio.acquiring.network.response;

import com.renmelio.acquiring.network.response.enums.ReaderType;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "GetReaderFirst", strict = false)
public class GetReaderFirstResponse extends BaseResponse {

    /**
     * The initializer keeps UNKNOWN when the reply has no ReaderType element, so in that case
     * getReaderType returns UNKNOWN rather than null.
     */
    @Element(name = "ReaderType", required = false)
    private ReaderType readerType = ReaderType.UNKNOWN;

    @Element(name = "ReaderTypeStr", required = false)
    private String readerTypeStr;

    @Element(name = "ReaderNumber", required = false)
    private String readerNumber;

    /**
     * Held as the raw pattern string; nothing here compiles or checks it.
     */
    @Element(name = "Pwd_complexity_reg", required = false)
    private String passwordRegexp;

    @Element(name = "Pwd_complexity_info", required = false)
    private String passwordHint;


    public ReaderType getReaderType() {
        return readerType;
    }

    public String getReaderTypeStr() {
        return readerTypeStr;
    }

    public String getReaderNumber() {
        return readerNumber;
    }

    public String getPasswordRegexp() {
        return passwordRegexp;
    }

    public String getPasswordHint() {
        return passwordHint;
    }

    /**
     * These setters are package-private and return this.
     */
    GetReaderFirstResponse readerType(ReaderType readerType) {
        this.readerType = readerType;
        return this;
    }

    GetReaderFirstResponse readerTypeStr(String readerTypeStr) {
        this.readerTypeStr = readerTypeStr;
        return this;
    }

    GetReaderFirstResponse readerNumber(String readerNumber) {
        this.readerNumber = readerNumber;
        return this;
    }

    GetReaderFirstResponse passwordRegexp(String passwordRegexp) {
        this.passwordRegexp = passwordRegexp;
        return this;
    }

    GetReaderFirstResponse passwordHint(String passwordHint) {
        this.passwordHint = passwordHint;
        return this;
    }


}
