/*
 * Converts the nested WorkFlowCatalog.Item.YearLastDigit enum to and from its code string, relying
 * on its getByCode for reading and getCode for writing; CustomMatcher returns it for that class.
 */
package com.renmelio.acquiring.network.common.transform;

import com.renmelio.acquiring.network.response.objects.WorkFlowCatalog;

import org.simpleframework.xml.transform.Transform;

public class YearLastDigitTransform implements Transform<WorkFlowCatalog.Item.YearLastDigit> {
    @Override
    public WorkFlowCatalog.Item.YearLastDigit read(String value) throws Exception {
        return WorkFlowCatalog.Item.YearLastDigit.getByCode(value);
    }

    @Override
    public String write(WorkFlowCatalog.Item.YearLastDigit value) throws Exception {
        return value.getCode();
    }
}
