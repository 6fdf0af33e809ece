/*
 * Serializable pair of ints, numberFw and numberFile, both 0 until set. The fixed serialVersionUID
 * keeps saved copies readable while the fields stay the same.
 */
package com.renmelio.acquiring.firmware.data;

import java.io.Serializable;

public class PosFileInList implements Serializable {

    private static final long serialVersionUID = 1L;

    private int numberFw;
    private int numberFile;

    public int getNumberFw() {
        return numberFw;
    }

    public void setNumberFw(int numberFw) {
        this.numberFw = numberFw;
    }

    public int getNumberFile() {
        return numberFile;
    }

    public void setNumberFile(int numberFile) {
        this.numberFile = numberFile;
    }
}
