/*
 * Maps an XML element with an optional alias attribute and a text body, which becomes content.
 * Chained setters build one in code, and equals and hashCode cover both fields.
 */
package com.renmelio.acquiring.network.response.objects;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Text;

public class SSLCertificate {

    @Attribute(name = "alias", required = false)
    private String alias;
    /**
     * The element's text is taken whole as content; nothing here decodes or validates the
     * certificate text.
     */
    @Text
    private String content;

    /**
     * @return the alias
     */
    public String getAlias() {
        return alias;
    }

    public SSLCertificate alias(String alias) {
        this.alias = alias;
        return this;
    }

    /**
     * @return the content
     */
    public String getContent() {
        return content;
    }

    public SSLCertificate content(String content) {
        this.content = content;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SSLCertificate that = (SSLCertificate) o;

        if (alias != null ? !alias.equals(that.alias) : that.alias != null) return false;
        return content != null ? content.equals(that.content) : that.content == null;
    }

    @Override
    public int hashCode() {
        // With both fields null the hash is 0; otherwise it is 31 * hash(alias) + hash(content),
        // with a null field counting as 0.
        int result = alias != null ? alias.hashCode() : 0;
        result = 31 * result + (content != null ? content.hashCode() : 0);
        return result;
    }
}
