/*
 * Builds the NoTranslateFound message. The language goes into the lang field inherited from
 * BaseRequest, and each untranslated text becomes one St entry inside a Translates element, in
 * list order.
 */
package com.renmelio.acquiring.network.request;

import com.renmelio.acquiring.network.request.objects.StatementTranslate;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Reports screen texts that have no translation in the given language.
 */
@Root(name = "NoTranslateFound")
public class NoTranslateFoundRequest extends BaseRequest {

    @ElementList(name = "Translates", entry = "St")
    private List<StatementTranslate> statements;

    public NoTranslateFoundRequest(String lang, List<StatementTranslate> statements) {
        this.lang = lang;
        this.statements = statements;
    }
}
