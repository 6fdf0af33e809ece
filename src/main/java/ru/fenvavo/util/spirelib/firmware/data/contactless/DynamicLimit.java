package ru.fenvavo.util.spirelib.firmware.data.contactless;

/**
 * Dynamic limit block of one contactless application. The id is the block number assigned when
 * the file is written.
 */
public class DynamicLimit {

    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
