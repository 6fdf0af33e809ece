// Stands in for the Parse cloud SDK's object: keeps its fields; saving uploads nothing and reports
// success to the callback from a background thread.
package com.parse;

import java.util.HashMap;
import java.util.Map;

public class ParseObject {

    private final String className;
    private final Map<String, Object> values = new HashMap<String, Object>();

    public ParseObject(String className) {
        this.className = className;
    }

    public void put(String key, Object value) {
        values.put(key, value);
    }

    public void saveInBackground(final SaveCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.done(null);
                }
            }
        }).start();
    }
}
