/*
 * Maps an XML element with an optional txt attribute and a text body to two strings. Chained
 * setters fill those strings in code, and two instances are equal only when both strings match,
 * with a null equal only to a null.
 */
package com.renmelio.acquiring.network.response.objects;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Text;

public class SupportLangs implements Serializable {

    @Attribute(name="txt",required=false)
    private String txt;

    @Text
    private String content;


    public String getTxt() {
        return txt;
    }

    public SupportLangs txt(String txt) {
        this.txt = txt;
        return this;
    }

    public String getContent() {
        return content;
    }

    public SupportLangs content(String content) {
        this.content = content;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SupportLangs that = (SupportLangs) o;

        if (txt != null ? !txt.equals(that.txt) : that.txt != null) return false;
        return content != null ? content.equals(that.content) : that.content == null;
    }

    @Override
    public int hashCode() {
        // The hash is 31 * hash(txt) + hash(content), with a null field counting as 0, and it
        // covers the same two fields that equals compares.
        int result = txt != null ? txt.hashCode() : 0;
        result = 31 * result + (content != null ? content.hashCode() : 0);
        return result;
    }
}
