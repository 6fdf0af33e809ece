/*
 * Lists the workflow kinds with the exact strings used on the wire and resolves such a string back
 * to a constant.
 */
package com.renmelio.acquiring.network.common.enums;

public enum WorkFlowType {

    PAYMENT("Payment"),
    REGISTER("Register"),
    CONFIRM("Confirm"),
    NONE("None");

    private String name;

    public String getName() {
        return name;
    }

    WorkFlowType(String name) {
        this.name = name;
    }

    /**
     * Exact, case-sensitive match over values(); null or unknown input returns PAYMENT rather than
     * NONE.
     */
    public static WorkFlowType getByName(String name) {
        for(WorkFlowType item : WorkFlowType.values()) {
            if(item.getName().equals(name)) {
                return item;
            }
        }
        return PAYMENT;
    }
}
