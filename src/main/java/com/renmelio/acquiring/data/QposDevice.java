/*
 * Immutable pair of a name and an address for one device, both fixed by the constructor.
 */
package com.renmelio.acquiring.data;

public class QposDevice {

    private String name;
    private String address;

    public QposDevice(String name, String address) {
        this.name = name;
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }
}
