/*
 * Holds the operator login, password, session and token of a request as optional elements. The
 * constructor stores the four Strings in order without checks, so callers must pass cashierId,
 * password, sessionId and token in exactly that order; a swapped pair still compiles.
 */
package com.renmelio.acquiring.network.request.collectors;

import org.simpleframework.xml.Element;

/**
 * Operator and session of a request. Null fields are left out of the XML.
 */
public final class AuthRequestDataCollector {

    @Element(name = "OpLogin", required = false)
    protected String cashierId;
    @Element(name = "OpPwd", required = false)
    protected String password;
    @Element(name = "Session", required = false)
    protected String sessionId;
    @Element(name = "Token", required = false)
    protected String token;

    public AuthRequestDataCollector(String cashierId, String password, String sessionId, String token) {
        this.cashierId = cashierId;
        this.password = password;
        this.sessionId = sessionId;
        this.token = token;
    }

}
