/*
 * Converts ContactlessType to and from its code string, delegating to ContactlessType.getByCode
 * and getCode; CustomMatcher supplies it whenever Simple XML meets a ContactlessType value.
 */
package com.renmelio.acquiring.network.common.transform;

import com.renmelio.acquiring.network.response.enums.ContactlessType;

import org.simpleframework.xml.transform.Transform;

public class ContactlessTypeTransform implements Transform<ContactlessType> {
    @Override
    public ContactlessType read(String value) throws Exception {
        return ContactlessType.getByCode(value);
    }

    @Override
    public String write(ContactlessType value) throws Exception {
        return value.getCode();
    }
}
