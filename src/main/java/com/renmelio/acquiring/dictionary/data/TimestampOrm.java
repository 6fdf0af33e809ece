/*
 * ActiveAndroid table row that pairs a language code with a timestamp string, keeping one row per
 * language. StorageDataTimestamp saves these objects directly.
 */
package com.renmelio.acquiring.dictionary.data;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;

@Table(name = "TimestampOrm")
public class TimestampOrm extends Model implements Serializable {

    /**
     * The unique Lang column with REPLACE means saving a second row for an existing language
     * overwrites the stored one instead of failing.
     */
    @Column(name = "Lang", onUniqueConflicts = {Column.ConflictAction.REPLACE}, unique = true)
    private String lang;
    @Column(name="Timestamp")
    private String timestamp;

    public TimestampOrm(){
        super();
    }

    public TimestampOrm(String timestamp, String lang) {
        super();
        this.timestamp = timestamp;
        this.lang = lang;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Unlike TranslateOrm, equality also requires Model's own equals to hold, so matching
        // timestamp and lang is not enough on its own.
        if (!super.equals(o)) return false;

        TimestampOrm that = (TimestampOrm) o;

        if (timestamp != null ? !timestamp.equals(that.timestamp) : that.timestamp != null)
            return false;
        return lang != null ? lang.equals(that.lang) : that.lang == null;

    }

    @Override
    public int hashCode() {
        // Folds in Model's hash so it stays consistent with equals.
        int result = super.hashCode();
        result = 31 * result + (timestamp != null ? timestamp.hashCode() : 0);
        result = 31 * result + (lang != null ? lang.hashCode() : 0);
        return result;
    }
}
