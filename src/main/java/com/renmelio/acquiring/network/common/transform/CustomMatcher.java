/*
 * Chooses which custom Transform Simple XML uses for a value's class, so the listed enums, Date
 * and boxed Boolean are read and written through the transforms in this package. Returning null
 * hands any other class back to Simple XML's built-in transforms.
 */
package com.renmelio.acquiring.network.common.transform;

import com.renmelio.acquiring.network.response.enums.AppIdType;
import com.renmelio.acquiring.network.response.enums.ContactlessType;
import com.renmelio.acquiring.network.response.enums.PaymentAdviceType;
import com.renmelio.acquiring.network.response.enums.ReaderType;
import com.renmelio.acquiring.network.response.objects.WorkFlowCatalog;
import com.renmelio.acquiring.network.response.objects.WorkFlowParameter;

import java.util.Date;

import org.simpleframework.xml.transform.Matcher;
import org.simpleframework.xml.transform.Transform;

public class CustomMatcher implements Matcher {
    @Override
    public Transform match(Class type) throws Exception {
        // Comparison is by exact Class equality, so subclasses and primitive boolean are not
        // matched, because boolean.class differs from Boolean.class; a new transform instance is
        // created on every call.
        if(type.equals(ReaderType.class)) {
            return new ReaderTypeTransform();
        } else if(type.equals(WorkFlowParameter.Option.class)) {
            return new WorkFlowOptionsTransform();
        } else if(type.equals(WorkFlowCatalog.Item.YearLastDigit.class)) {
            return new YearLastDigitTransform();
        } else if(type.equals(Boolean.class)) {
            return new BooleanTransform();
        } else if(type.equals(ContactlessType.class)) {
            return new ContactlessTypeTransform();
        } else if(type.equals(AppIdType.class)) {
            return new AppIdTypeTransform();
        } else if(type.equals(Date.class)) {
            return new DateTransform();
        } else if(type.equals(PaymentAdviceType.class)) {
            return new PaymentAdviceTypeTransform();
        }
        return null;
    }
}
