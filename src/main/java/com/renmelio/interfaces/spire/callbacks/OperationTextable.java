package com.renmelio.interfaces.spire.callbacks;

/**
 * Tells the screen whether the reader is being configured or the card transaction has started.
 */
public interface OperationTextable {

    void onStartTransaction();

    void onStartConfiguration();
}
