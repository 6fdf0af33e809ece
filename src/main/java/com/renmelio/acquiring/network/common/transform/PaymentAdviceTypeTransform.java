/*
 * Converts PaymentAdviceType to and from its code string for Simple XML, delegating to
 * PaymentAdviceType.getByCode when reading and getCode when writing; CustomMatcher selects it.
 */
package com.renmelio.acquiring.network.common.transform;

import com.renmelio.acquiring.network.response.enums.PaymentAdviceType;

import org.simpleframework.xml.transform.Transform;

public class PaymentAdviceTypeTransform implements Transform<PaymentAdviceType> {
    @Override
    public PaymentAdviceType read(String value) throws Exception {
        return PaymentAdviceType.getByCode(value);
    }

    @Override
    public String write(PaymentAdviceType value) throws Exception {
        return value.getCode();
    }
}
