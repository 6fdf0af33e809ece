/*
 * Serializable pair of public int fields, dbVersion and dbIdv, both defaulting to 0.
 */
package com.renmelio.acquiring.data;

import java.io.Serializable;

public class SettingsModel implements Serializable {

    private static final long serialVersionUID = 1L;

    public int dbVersion;
    public int dbIdv;
}
