/*
 * Holds the translation set from an XML response: a timestamp attribute plus every St child
 * element, each read as a Translate and collected in document order into one list. Equality and
 * hashing cover both fields, so two sets with identical entries in a different order are unequal.
 */
package com.renmelio.acquiring.network.response.objects;

import java.io.Serializable;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * strict = false makes parsing skip elements and attributes that have no matching field instead of
 * failing.
 */
@Root(strict = false)
public class Translates implements Serializable {

    @Attribute(name = "timestamp", required = false)
    private String timestamp;

    /**
     * The field starts null and getTranslateList returns it unchanged, so callers must handle null
     * when no entries were set or read.
     */
    @ElementList(entry = "St", inline = true, required = false, empty = false)
    private List<Translate> translatelist;

    /**
     * @return the timestamp
     */
    public String getTimestamp() {
        return timestamp;
    }

    public Translates timestamp(String timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    /**
     * @return the translateList
     */
    public List<Translate> getTranslateList() {
        return translatelist;
    }

    public Translates translatelist(List<Translate> translatelist) {
        this.translatelist = translatelist;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Translates that = (Translates) o;

        if (timestamp != null ? !timestamp.equals(that.timestamp) : that.timestamp != null) return false;
        return translatelist != null ? translatelist.equals(that.translatelist) : that.translatelist == null;
    }

    @Override
    public int hashCode() {
        int result = timestamp != null ? timestamp.hashCode() : 0;
        result = 31 * result + (translatelist != null ? translatelist.hashCode() : 0);
        return result;
    }
}
