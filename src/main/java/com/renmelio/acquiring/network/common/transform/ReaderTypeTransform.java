/*
 * Turns a ReaderType into its code string and back through ReaderType.getCode and getByCode;
 * CustomMatcher returns it for ReaderType fields.
 */
package com.renmelio.acquiring.network.common.transform;

import com.renmelio.acquiring.network.response.enums.ReaderType;

import org.simpleframework.xml.transform.Transform;

public class ReaderTypeTransform implements Transform<ReaderType> {
    @Override
    public ReaderType read(String value) throws Exception {
        return ReaderType.getByCode(value);
    }

    @Override
    public String write(ReaderType value) throws Exception {
        return value.getCode();
    }
}
