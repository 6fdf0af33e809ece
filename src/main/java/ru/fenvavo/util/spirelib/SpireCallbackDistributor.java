package ru.fenvavo.util.spirelib;

import ru.fenvavo.util.spirelib.distribution.CallbackDistributionStrategy;

/**
 * Routes raw device messages to the current distribution strategy and switches between
 * strategies when the exchange changes mode.
 */
public interface SpireCallbackDistributor {

    void init();

    CallbackDistributionStrategy getDefaultCallbackDistributionStrategy();

    CallbackDistributionStrategy getWaitForTagsCallbackDistributionStrategy();

    CallbackDistributionStrategy getUploadFileCallbackDistributionStrategy();

    void prepareToReceiveEmvTags();

    void onEmvTagsReceived();

    void prepareToUploadFile();

    void onFileUploadEnded();

    void setCallbackDistributionStrategy(CallbackDistributionStrategy callbackDistributionStrategy);

    void distribute(String data);

    void distribute();

    void prepareToSendPingRequest();
}
