/*
 * Reads a Reconciliation reply that has only an optional SessionTimeout beyond the inherited
 * fields. The root is non-strict, so a Stat element in the reply is ignored.
 */
package com.renmelio.acquiring.network.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "Reconciliation", strict = false)
public class FinalReconciliationResponse extends BaseResponse {

    @Element(name = "SessionTimeout", required = false)
    private Integer sessionTimeout;

    public Integer getSessionTimeout() {
        return sessionTimeout;
    }

    FinalReconciliationResponse sessionTimeout(Integer sessionTimeout) {
        this.sessionTimeout = sessionTimeout;
        return this;
    }

}
