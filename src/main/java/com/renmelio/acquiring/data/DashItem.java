/*
 * Immutable pair of an int resource id and a name, both fixed at construction.
 */
package com.renmelio.acquiring.data;

public class DashItem {

    private int resId;
    private String name;

    public DashItem(int resId, String name) {
        this.resId = resId;
        this.name = name;
    }

    public int getResId() {
        return resId;
    }

    public String getName() {
        return name;
    }
}
