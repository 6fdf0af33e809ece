/*
 * Base for builders that assemble a device file's text in a shared StringBuilder and return it as
 * bytes. Subclasses set fileName and create the builder before they call addEnter or
 * getResultData.
 */
package ru.fenvavo.util.spirelib.firmware;

import ru.fenvavo.util.spirelib.firmware.data.BaseDto;

/**
 * Builds the contents of a file for the device
 */
public abstract class Instruction<T extends BaseDto> implements Creatable<T> {

    protected String fileName = "unknown";
    /**
     * While this is null, addEnter appends nothing and getResultData returns null.
     */
    protected StringBuilder builder = null;

    @Override
    public String getName(){
        return fileName;
    }

    protected void addEnter(){
        if(builder != null ) {
            builder.append(ServiceVarible.ENTER.getServiceValue());
        }
    }
    /**
     * An empty builder also gives null rather than an empty array; getBytes uses the platform
     * default charset.
     */
    protected byte[] getResultData(){
        if(builder != null && builder.length() > 0){
            return builder.toString().getBytes();
        }
        return null;
    }

}
