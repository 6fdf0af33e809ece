/*
 * Stores one DictionaryInfo in a file under a fixed name through Util. Data passes through
 * validateData on both save and load, so incomplete objects are neither written nor returned.
 */
package com.renmelio.acquiring.dictionary.storage;

import android.content.Context;

import com.renmelio.acquiring.dictionary.data.DictionaryInfo;
import com.renmelio.acquiring.network.response.objects.SupportLangs;
import com.renmelio.util.Util;

import java.util.List;

public class StorageInfo {

    private final String namePrefs = "DictionaryInfoLangsStore";

    public void saveInfo(Context context, DictionaryInfo objectData){
        if(validateData(objectData) != null) {
            Util.writeObjectToFile(context, objectData, namePrefs);
        }
    }

    public DictionaryInfo loadInfo(Context context){
        Object objectReaded = Util.readObjectFromFile(context, namePrefs);
        return validateData(objectReaded);
    }

    /**
     * Returns the object only when it is a DictionaryInfo with a non-empty local name and at least
     * one supported language; null input, another type or a failed check yields null.
     */
    public DictionaryInfo validateData(Object objectData){
        DictionaryInfo object = null;
        if(objectData instanceof DictionaryInfo){
            object = (DictionaryInfo) objectData;
        }

        if(object != null){
            String localName = object.getDicLocalName();

            if(localName == null || "".equals(localName)){
                object = null;
            }

            List<SupportLangs> supportLangs = null;

            if(object != null){
                supportLangs = object.getSupportLangs();
            }

            if(supportLangs == null || supportLangs.size() < 1){
                object = null;
            }
        }

        return object;
    }
}
