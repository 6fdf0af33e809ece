/*
 * Reads named public fields of Config, or of a class named ConfigExtended when one exists, by
 * reflection, so each build can override the configuration values.
 */
package com.renmelio.acquiring;

import com.renmelio.acquiring.core.Config;
import com.renmelio.log.terminal.CustomLog;

public class BaseAppUtils {

    public static Class<?> getExtendedClass(Class cls) {
        Class<?> extended = null;
        try {
            // For example com.renmelio.acquiring.core.Config becomes
            // com.renmelio.acquiring.core.ConfigExtended; when no such class exists, cls itself is
            // used.
            extended = Class.forName(cls.getName() + "Extended");
        } catch (ClassNotFoundException e) {
            extended = cls;
        }
        return extended;
    }

    public static boolean getBoolValue(String fieldName){

        // Any failure yields true, so a missing flag counts as set.
        boolean value = true;

        try {
            value = (Boolean) BaseAppUtils.getExtendedClass(Config.class).getField(fieldName).get(String.class);
        } catch (Exception e) {
            CustomLog.d("tag","stop");
        }

        return value;
    }

    public static String getStringValue(String fieldName){
        String value = null;
        try {
            // For a static field the argument to get is ignored; failures give null.
            value = (String) BaseAppUtils.getExtendedClass(Config.class).getField(fieldName).get(String.class);
            return value;
        } catch (Exception e) {
        }
        return value;
    }
}
