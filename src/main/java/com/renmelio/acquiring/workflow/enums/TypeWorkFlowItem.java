/*
 * Maps the text codes LIST and EDIT to their enum constants, and any other code to UNKNOWN.
 */
package com.renmelio.acquiring.workflow.enums;

public enum TypeWorkFlowItem {

    UNKNOWN(""),
    LIST("LIST"),
    EDIT("EDIT");

    private final String code;

    TypeWorkFlowItem(String code){
        this.code = code;
    }

    public String getCode() {
        return this.code;
    }

    /**
     * The match is exact and case-sensitive; null matches nothing and falls through to UNKNOWN.
     */
    public static TypeWorkFlowItem getByCode(String code){
        for(TypeWorkFlowItem item : values()){
            if(item.getCode().equals(code)){
                return item;
            }
        }
        return TypeWorkFlowItem.UNKNOWN;
    }
}
