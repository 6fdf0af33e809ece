package com.renmelio.interfaces.roam;

/**
 * State of the second GENERATE AC: not asked yet, complete the transaction, or complete it with a
 * reversal.
 */
public enum StateGenAc2 {
    UNKNOWN, COMPLETE_TRANSACTION, COMPLETE_REVERSAL
}
