/*
 * Produces a new list of readers with null entries and readers of UNKNOWN type dropped.
 */
package com.renmelio.acquiring.network.util;

import com.renmelio.acquiring.network.response.enums.ReaderType;
import com.renmelio.acquiring.network.response.objects.Reader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ClearReaders {
    public static ArrayList<Reader> clearEmpty(List<Reader> readers){
        ArrayList<Reader> result = null;
        if (readers != null) {
            // Removes nulls from the caller's list in place, so the passed list changes; UNKNOWN
            // readers are then removed only from the copy. Null input returns null, and empty
            // input returns an empty list.
            readers.removeAll(Collections.singleton(null));
            if (readers != null)
                result = new ArrayList<>(readers);
            if (readers != null && readers.size() > 0) {
                for (Reader reader : readers) {
                    if (reader.getReaderType() == ReaderType.UNKNOWN) {
                        result.remove(reader);
                    }
                }
            }
        }
        return result;

    }
}
