/*
 * Lets StorageData.saveAll persist TimestampOrm objects as they are; any other object type throws
 * ClassCastException in createItem.
 */
package com.renmelio.acquiring.dictionary.storage;

import com.activeandroid.Model;
import com.renmelio.acquiring.dictionary.data.TimestampOrm;

public class StorageDataTimestamp extends StorageData {

    public static final String columnLang ="Lang";

    @Override
    public Model createItem(Object obj) {
        Model mt = (TimestampOrm) obj;
        return mt;
    }
}
