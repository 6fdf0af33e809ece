package com.renmelio.acquiring.core.ssl;

/**
 * Screen that runs the Test exchange again after new server certificates arrive, and then puts
 * the new configuration in use.
 */
public interface ResponseConfiguration {

    void startTestNewConfiguration();

    void replaceNewConfiguration();
}
