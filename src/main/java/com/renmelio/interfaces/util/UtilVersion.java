package com.renmelio.interfaces.util;

/**
 * Утилитный класс для ведения контрольных проверок указанной версии
 */
public class UtilVersion {

    private boolean contactLess = false;

    /**
     * Sets the flag only for RP755C or RP757C and never clears it. A null version throws
     * NullPointerException.
     */
    public void setContactLessType(String version){
        if(version.contains("RP755C") || version.contains("RP757C")){
            contactLess = true;
        }
    }

    public boolean getContactLessType(){
        return contactLess;
    }

}
