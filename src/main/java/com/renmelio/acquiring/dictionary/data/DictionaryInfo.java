/*
 * Serializable snapshot of dictionary metadata: supported languages, a local dictionary name and
 * per-language timestamp strings. StorageInfo writes and reads it as a whole object, and equality
 * is defined over the language list and local name alone.
 */
package com.renmelio.acquiring.dictionary.data;

import com.renmelio.acquiring.network.response.objects.SupportLangs;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class DictionaryInfo implements Serializable{
    private List<SupportLangs> supportLangs;
    private String dicLocalName;
    /**
     * Not set by the constructor, so it stays null until setTimestamps is called; equals and
     * hashCode ignore it.
     */
    private Map<String, String> timestamps;

    public DictionaryInfo(List<SupportLangs> supportLangs, String dicLocalName) {
        this.supportLangs = supportLangs;
        this.dicLocalName = dicLocalName;
    }

    public Map<String, String> getTimestamps() {
        return timestamps;
    }

    public void setTimestamps(Map<String, String> timestamps) {
        this.timestamps = timestamps;
    }

    public List<SupportLangs> getSupportLangs() {
        return supportLangs;
    }

    public void setSupportLangs(List<SupportLangs> supportLangs) {
        this.supportLangs = supportLangs;
    }

    public String getDicLocalName() {
        return dicLocalName;
    }

    public void setDicLocalName(String dicLocalName) {
        this.dicLocalName = dicLocalName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DictionaryInfo that = (DictionaryInfo) o;

        // Two infos that differ only in timestamps compare equal; list equality relies on each
        // SupportLangs element's equals.
        if (supportLangs != null ? !supportLangs.equals(that.supportLangs) : that.supportLangs != null)
            return false;
        return dicLocalName != null ? dicLocalName.equals(that.dicLocalName) : that.dicLocalName == null;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals so equal objects share a hash, with null contributing
        // 0.
        int result = supportLangs != null ? supportLangs.hashCode() : 0;
        result = 31 * result + (dicLocalName != null ? dicLocalName.hashCode() : 0);
        return result;
    }
}
