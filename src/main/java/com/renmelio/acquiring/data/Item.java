/*
 * Mutable description of one field: type, fixed number, mask, code, name and an extra code, plus a
 * year flag and a length. The flag and the length default to false and 0.
 */
package com.renmelio.acquiring.data;

public class Item {

    private String type;
    private String fixNum;
    private boolean year = false;
    /**
     * Starts at 0, which callers read until setLenDepNum is called.
     */
    private int lenDepNum = 0;
    private String mask;
    private String code;
    private String name;
    /**
     * addCode is write-only here: it has a setter but no getter.
     */
    private String addCode;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFixNum() {
        return fixNum;
    }

    public void setFixNum(String fixNum) {
        this.fixNum = fixNum;
    }

    public boolean isYear() {
        return year;
    }

    public void setYear(boolean year) {
        this.year = year;
    }

    public int getLenDepNum() {
        return lenDepNum;
    }

    public void setLenDepNum(int lenDepNum) {
        this.lenDepNum = lenDepNum;
    }

    public String getMask() {
        return mask;
    }

    public void setMask(String mask) {
        this.mask = mask;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAddCode(String addCode) {
        this.addCode = addCode;
    }
}
