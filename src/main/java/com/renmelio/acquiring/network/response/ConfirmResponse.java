/*
 * Maps a confirmation reply with a required SessionTimeout and an optional SMS text. It has no
 * @Root annotation, unlike its sibling responses. The package-private setters return this.
 */
package com.renmelio.acquiring.network.response;

import org.simpleframework.xml.Element;

public class ConfirmResponse extends BaseResponse {

  @Element(name = "SessionTimeout")
  private Integer sessionTimeout;

  @Element(name = "SMS", required = false)
  private String sms;

  public Integer getSessionTimeout() {
    return sessionTimeout;
  }

  public String getSms() {
    return sms;
  }

  ConfirmResponse sessionTimeout(Integer sessionTimeout) {
    this.sessionTimeout = sessionTimeout;
    return this;
  }

  ConfirmResponse sms(String sms) {
    this.sms = sms;
    return this;
  }
}
