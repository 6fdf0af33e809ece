/*
 * Maps a GetBaseDictionary reply with optional Local and Lang strings and a required Translates
 * element. GetDictionaryResponse extends it, so both replies share these fields and the public
 * fluent setters.
 */
package com.renmelio.acquiring.network.response;

import com.renmelio.acquiring.network.response.objects.Translates;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "GetBaseDictionary", strict = false)
public class GetBaseDictionaryResponse extends BaseResponse {

    @Element(name = "Local", required = false)
    private String local;

    @Element(name = "Lang", required = false)
    private String lang;

    /**
     * Required, so a reply without Translates fails to deserialize, while a missing Local or Lang
     * just stays null.
     */
    @Element(name = "Translates")
    private Translates translates;

    public String getLocal() {
        return local;
    }

    public String getLang() {
        return lang;
    }

    public Translates getTranslates() {
        return translates;
    }

    public GetBaseDictionaryResponse local(String local) {
        this.local = local;
        return this;
    }

    public GetBaseDictionaryResponse lang(String lang) {
        this.lang = lang;
        return this;
    }

    public GetBaseDictionaryResponse translates(Translates translates) {
        this.translates = translates;
        return this;
    }

}
