/*
 * Supplies the result and message fields that every response here inherits: ResultStr and
 * ResultCode as required elements, and MsgType and MsgNum as required attributes. Callers read
 * them through getters. The fluent setters return BaseResponse, so a chain started on a subclass
 * loses its subtype after one of them.
 */
package com.renmelio.acquiring.network.response;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import ru.fenvavo.utils.network.Mappable;

public abstract class BaseResponse implements Mappable {

    @Element(name = "ResultStr")
    private String resultString;

    @Element(name = "ResultCode")
    private String resultCode;

    @Attribute(name = "MsgType")
    private String msgType;
    @Attribute(name = "MsgNum")
    private String msgNum;

    public String getMsgType() {
        return msgType;
    }

    public String getMsgNum() {
        return msgNum;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getResultString() {
        return resultString;
    }

    BaseResponse msgType(String msgType) {
        this.msgType = msgType;
        return this;
    }

    BaseResponse msgNum(String msgNum) {
        this.msgNum = msgNum;
        return this;
    }

    /**
     * Only this setter is public; the other three are package-private.
     */
    public BaseResponse resultCode(String resultCode) {
        this.resultCode = resultCode;
        return this;
    }

    BaseResponse resultString(String resultString) {
        this.resultString = resultString;
        return this;
    }
}
