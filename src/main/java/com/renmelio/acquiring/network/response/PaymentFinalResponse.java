/*
 * Maps the PaymentFinal reply. Beyond the common result fields it reads only SessionTimeout, which
 * is null when absent.
 */
package com.renmelio.acquiring.network.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "PaymentFinal", strict = false)
public class PaymentFinalResponse extends BaseResponse {

    @Element(name = "SessionTimeout", required = false)
    private Integer sessionTimeout;

    public Integer getSessionTimeout() {
        return sessionTimeout;
    }
}
