/*
 * Converts AppIdType to and from its code string for Simple XML, using AppIdType.getByCode to read
 * and getCode to write; CustomMatcher hands it out for AppIdType.
 */
package com.renmelio.acquiring.network.common.transform;

import com.renmelio.acquiring.network.response.enums.AppIdType;

import org.simpleframework.xml.transform.Transform;

public class AppIdTypeTransform implements Transform<AppIdType> {
    @Override
    public AppIdType read(String value) throws Exception {
        return AppIdType.getByCode(value);
    }

    @Override
    public String write(AppIdType value) throws Exception {
        return value.getCode();
    }
}
