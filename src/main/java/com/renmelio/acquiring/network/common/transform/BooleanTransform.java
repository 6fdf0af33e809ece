/*
 * Parses a boxed Boolean from "0"/"1" or "false"/"true" for values that CustomMatcher routes here;
 * write throws UnsupportedOperationException.
 */
package com.renmelio.acquiring.network.common.transform;

import org.simpleframework.xml.transform.Transform;

public class BooleanTransform implements Transform<Boolean> {
    @Override
    public Boolean read(String value) throws Exception {
        if (value == null || value.equals("0") || value.equals("false")) {
            return false;
        }
        // Matching is case-sensitive: any other text, such as "TRUE" or "yes", reads as false.
        return value.equals("1") || value.equals("true");
    }

    @Override
    public String write(Boolean aBoolean) throws Exception {
        throw new UnsupportedOperationException();
    }
}
