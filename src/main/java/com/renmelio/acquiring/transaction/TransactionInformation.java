/*
 * Holds one process-wide map in a static field. fillMap shares the appender's own map, so clear()
 * also empties that appender's data, and getMap returns null until create or fillMap has run.
 */
package com.renmelio.acquiring.transaction;

import java.util.HashMap;

public class TransactionInformation {
    public static HashMap<String, String> map;

    public static void create() {
        map = new HashMap<String, String>();
    }

    public static void clear() {
        if (map != null) {
            map.clear();
        }
    }

    public static void fillMap(AppenderData appender) {
        map = appender.getData();
    }

    public static HashMap<String, String> getMap() {
        return map;
    }
}
