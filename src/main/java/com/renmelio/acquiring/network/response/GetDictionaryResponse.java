/*
 * Extends the base dictionary reply under root GetDictionary and adds an optional OpLogin string,
 * set through a package-private setter.
 */
package com.renmelio.acquiring.network.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "GetDictionary", strict = false)
public class GetDictionaryResponse extends GetBaseDictionaryResponse {

    @Element(name = "OpLogin", required = false)
    private String login;

    GetDictionaryResponse login(String login) {
        this.login = login;
        return this;
    }

}
