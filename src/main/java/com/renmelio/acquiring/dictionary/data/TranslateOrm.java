/*
 * ActiveAndroid row holding one translated string: a key, its content and a language code.
 * ManagerDictionary searches lists of these by key and language, and StorageDataLanguage builds
 * them from network Translate objects.
 */
package com.renmelio.acquiring.dictionary.data;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;

@Table(name = "TranslateOrm")
public class TranslateOrm extends Model implements Serializable {

/**
 * Vl and Lang share the unique group "groupName", so each (key, language) pair is unique and
 * saving a duplicate pair replaces the existing row.
 */
@Column(name = "Vl", onUniqueConflicts = {Column.ConflictAction.REPLACE}, uniqueGroups = {"groupName"})
private String vl;

    @Column(name = "Content")
    private String content;

    @Column(name = "Lang", onUniqueConflicts = {Column.ConflictAction.REPLACE}, uniqueGroups = {"groupName"})
    private String lang;

    public TranslateOrm() {
    super();
}

    public TranslateOrm(String vl, String content, String lang) {
    super();
    this.vl = vl;
    this.content = content;
    this.lang = lang;
}

    public String getVl() {
    return vl;
}

    public void setVl(String vl) {
    this.vl = vl;
}

    public String getContent() {
    return content;
}

    public void setContent(String content) {
    this.content = content;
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

        TranslateOrm that = (TranslateOrm) o;

        // Compares key and language only, ignoring content and Model identity, so an unsaved probe
        // without content can match a loaded row.
        if (vl != null ? !vl.equals(that.vl) : that.vl != null) return false;
        return lang != null ? lang.equals(that.lang) : that.lang == null;

    }

    @Override
    public int hashCode() {
        // Starting at 0, key "a" with a null lang gives 31*0+97 = 97, then 31*97+0 = 3007.
        int result = 0;
        result = 31 * result + (vl != null ? vl.hashCode() : 0);
        result = 31 * result + (lang != null ? lang.hashCode() : 0);
        return result;
    }
}
