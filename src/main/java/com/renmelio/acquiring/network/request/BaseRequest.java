package com.renmelio.acquiring.network.request;

import com.renmelio.acquiring.activity.Login;
import com.renmelio.acquiring.core.imei.ImeiHolder;
import com.renmelio.acquiring.network.util.LocaleHolder;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import ru.fenvavo.utils.network.Mappable;

/**
 * Envelope of every request: message type and number as attributes of the root that the subclass
 * names, and the device id and language as elements.
 */
public abstract class BaseRequest implements Mappable {

    private static final String DEFAULT_MSG_TYPE = "Request";

    @Attribute(name = "MsgType")
    private String msgType;

    @Attribute(name = "MsgNum")
    private String msgNum;

    @Element(name = "PhoneIMEI", required = false)
    private String phoneImei;

    @Element(name = "Lang", required = false)
    protected String lang;

    public BaseRequest() {
        this(DEFAULT_MSG_TYPE);
    }

    public BaseRequest(String msgType) {
        this.msgType = msgType;
        this.msgNum = Login.getMsgNum();
        this.phoneImei = ImeiHolder.getImei();
        this.lang = LocaleHolder.getLanguage();
    }
}
