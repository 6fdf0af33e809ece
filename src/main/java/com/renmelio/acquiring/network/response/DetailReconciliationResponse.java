/*
 * Reads a Reconciliation reply in which the Stat element is required and SessionTimeout is
 * optional. FinalReconciliationResponse binds the same root name without Stat, so the class the
 * caller picks decides which shape is expected.
 */
package com.renmelio.acquiring.network.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "Reconciliation", strict = false)
public class DetailReconciliationResponse extends BaseResponse {

  @Element(name = "Stat")
  private String status;

  @Element(name = "SessionTimeout", required = false)
  private Integer sessionTimeout;

  public String getStatus() {
    return status;
  }

  public Integer getSessionTimeout() {
    return sessionTimeout;
  }

  DetailReconciliationResponse sessionTimeout(Integer sessionTimeout) {
    this.sessionTimeout = sessionTimeout;
    return this;
  }

  DetailReconciliationResponse status(String status) {
    this.status = status;
    return this;
  }
}
