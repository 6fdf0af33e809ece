/*
 * Maps the PwdChange reply. Besides the common result fields it reads only SessionTimeout, which
 * is null when absent.
 */
package com.renmelio.acquiring.network.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "PwdChange", strict = false)
public class PasswordChangeResponse extends BaseResponse {

    @Element(name = "SessionTimeout", required = false)
    private Integer sessionTimeout;

    public Integer getSessionTimeout() {
        return sessionTimeout;
    }
}
