package com.renmelio.acquiring.data;

import com.roam.roamreaderunifiedapi.data.Device;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable bundle of a saved Device, its name and a list of transactions. The fields are
 * public and may be null.
 */
public class Model implements Serializable {

    private static final long serialVersionUID = 1L;

    public Device savedRP750Device;
    public String savedRP750Name;
    public ArrayList<Transaction> transactions;
}
