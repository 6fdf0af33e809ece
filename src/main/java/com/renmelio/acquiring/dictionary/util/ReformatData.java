/*
 * Collapses a list of timestamp rows into a map from language to timestamp. A null or empty list
 * yields an empty map, and rows lacking either value are skipped.
 */
package com.renmelio.acquiring.dictionary.util;

import com.activeandroid.Model;
import com.renmelio.acquiring.dictionary.data.TimestampOrm;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReformatData {
    public Map<String, String> fromListToMap(List<Model> inputData) {
        Map<String, String> mapOfTime = new HashMap<>();
        if (inputData == null || inputData.size() <= 0)
            return mapOfTime;
        for (Object o : inputData) {
            mapOfTime = getTypeObject(o, mapOfTime);
        }
        return mapOfTime;
    }

    /**
     * Each element must be a TimestampOrm for the cast to succeed. When two rows share a language,
     * the later row's timestamp replaces the earlier one.
     */
    private Map<String, String> getTypeObject(Object o, Map<String, String> mapOfTime) {
        TimestampOrm t = (TimestampOrm) o;
        if (t != null && t.getTimestamp() != null && t.getLang() != null) {
            mapOfTime.put(t.getLang(), t.getTimestamp());
        }

        return mapOfTime;
    }
}
