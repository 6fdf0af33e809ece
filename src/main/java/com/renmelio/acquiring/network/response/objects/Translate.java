/*
 * Maps one translation entry: the vl attribute and the element's text become two strings. These
 * can be set in a chain and are compared field by field, and Translates gathers such entries into
 * its list.
 */
package com.renmelio.acquiring.network.response.objects;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Text;

public class Translate implements Serializable {

    @Attribute(name="vl",required=false)
    private String vl;

    @Text
    private String content;

    /**
     * The XML framework uses this no-argument constructor when it creates each entry of a
     * Translates list.
     */
    public Translate(){}

    public String getVl() {
        return vl;
    }

    public Translate vl(String vl) {
        this.vl = vl;
        return this;
    }

    public String getContent() {
        return content;
    }

    public Translate content(String content) {
        this.content = content;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Translate translate = (Translate) o;

        if (vl != null ? !vl.equals(translate.vl) : translate.vl != null) return false;
        return content != null ? content.equals(translate.content) : translate.content == null;
    }

    @Override
    public int hashCode() {
        // A null vl or content adds 0 to the 31-based hash, so an entry with both fields null
        // hashes to 0.
        int result = vl != null ? vl.hashCode() : 0;
        result = 31 * result + (content != null ? content.hashCode() : 0);
        return result;
    }
}
