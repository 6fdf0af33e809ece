/*
 * Holds the account value and account id as optional elements. Both are Strings, and the
 * constructor takes the value before the id.
 */
package com.renmelio.acquiring.network.request.collectors;

import org.simpleframework.xml.Element;

/**
 * Personal account a mobile payment is charged to.
 */
public final class PersonalAccountDataCollector {

    @Element(name = "AccountValue", required = false)
    protected String accountValue;
    @Element(name = "AccountId", required = false)
    protected String accountId;

    public PersonalAccountDataCollector(String accountValue, String accountId) {
        this.accountValue = accountValue;
        this.accountId = accountId;
    }

}
