/*
 * Holds one catalog's nm string with a getter and a setter.
 */
package com.renmelio.acquiring.workflow.data;

public class Catalog {

    private String nm;

    public String getNm() {
        return nm;
    }

    public void setNm(String nm) {
        this.nm = nm;
    }
}
