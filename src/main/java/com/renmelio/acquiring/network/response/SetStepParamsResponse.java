/*
 * Maps a SetStepParams XML reply through Simple XML, reading an optional SessionTimeout and the SM
 * element as a Long amount; absent elements leave nulls, and package-private chaining setters let
 * same-package code fill them.
 */
package com.renmelio.acquiring.network.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "SetStepParams", strict = false)
public class SetStepParamsResponse extends BaseResponse {

    @Element(name = "SessionTimeout", required = false)
    private Integer sessionTimeout;

    @Element(name = "SM", required = false)
    private Long amount;

    public Integer getSessionTimeout() {
        return sessionTimeout;
    }

    SetStepParamsResponse sessionTimeout(Integer sessionTimeout) {
        this.sessionTimeout = sessionTimeout;
        return this;
    }

    public Long getAmount() {
        return amount;
    }

    SetStepParamsResponse amount(Long amount) {
        this.amount = amount;
        return this;
    }
}
