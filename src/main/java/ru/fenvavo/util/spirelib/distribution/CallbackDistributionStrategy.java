package ru.fenvavo.util.spirelib.distribution;

/**
 * One way of handling device messages: default routing, waiting for EMV tags or uploading a file.
 */
public interface CallbackDistributionStrategy {

    void receiveWaitForTagsRequest();

    void onEmvTagsReceived();

    void prepareToUploadFile();

    void onFileUploadEnded();

    void distribute(String payload);

    void distribute();
}
