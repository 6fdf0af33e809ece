package com.renmelio.acquiring.network.request.objects;

import org.simpleframework.xml.Text;

/**
 * One screen text without a translation.
 */
public class StatementTranslate {

    @Text
    private String text;

    public StatementTranslate(String text) {
        this.text = text;
    }
}
