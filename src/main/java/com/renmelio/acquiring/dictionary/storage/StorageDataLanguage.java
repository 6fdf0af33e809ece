/*
 * Converts network Translate objects into TranslateOrm rows tagged with the language given at
 * construction, so StorageData.saveAll can save them.
 */
package com.renmelio.acquiring.dictionary.storage;

import com.activeandroid.Model;
import com.renmelio.acquiring.dictionary.data.TranslateOrm;
import com.renmelio.acquiring.network.response.objects.Translate;

public class StorageDataLanguage extends StorageData {

    /**
     * Matches TranslateOrm's Lang column name, for use as the column in loadOneTable.
     */
    public static final String ColumnLang="Lang";

    @Override
    public Model createItem(Object obj) {
        Translate langs = (Translate) obj;
        TranslateOrm language = new TranslateOrm();
        language.setVl(langs.getVl());
        language.setContent(langs.getContent());
        language.setLang(lang);
        return language;
    }

    private String lang = null;

    public StorageDataLanguage(String lang){
        super();
        this.lang = lang;
    }
}
