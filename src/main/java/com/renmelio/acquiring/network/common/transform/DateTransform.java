/*
 * Reads and writes Date values with the shared Firmware.firmwareDateFormat, so parsing and
 * formatting always use the same pattern.
 */
package com.renmelio.acquiring.network.common.transform;

import com.renmelio.acquiring.firmware.data.Firmware;

import java.util.Date;

import org.simpleframework.xml.transform.Transform;

public class DateTransform implements Transform<Date> {
    @Override
    public Date read(String value) throws Exception {
        return Firmware.firmwareDateFormat.parse(value);
    }

    @Override
    public String write(Date value) throws Exception {
        return Firmware.firmwareDateFormat.format(value);
    }
}
