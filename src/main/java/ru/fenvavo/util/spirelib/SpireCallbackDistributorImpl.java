/*
 * Routes every raw terminal message and mode-change notice to whichever of three distribution
 * strategies is current, and all of them share one internal callback handler created with the
 * controller. init sets up the handler, builds the strategies and selects the default one; every
 * other strategy call dereferences the current strategy, so init must run first. Each strategy is
 * given this distributor, and setCallbackDistributionStrategy swaps which one receives later
 * calls.
 */
package ru.fenvavo.util.spirelib;

import ru.fenvavo.util.spirelib.distribution.AbstractSimpleCallbackDistributionStrategy;
import ru.fenvavo.util.spirelib.distribution.CallbackDistributionStrategy;
import ru.fenvavo.util.spirelib.distribution.DefaultCallbackDistributionStrategy;
import ru.fenvavo.util.spirelib.distribution.UploadFileCallbackDistributionStrategy;
import ru.fenvavo.util.spirelib.distribution.WaitForTagsCallbackDistributionStrategy;

/**
 * Implementation of SpireCallbackDistributor.
 */
public class SpireCallbackDistributorImpl implements SpireCallbackDistributor
{
    private final InternalSpireCallbackHandler internalSpireCallbackHandler;

    private AbstractSimpleCallbackDistributionStrategy defaultCallbackDistributionStrategy;
    private AbstractSimpleCallbackDistributionStrategy waitForTagsCallbackDistributionStrategy;
    private CallbackDistributionStrategy uploadFileCallbackDistributionStrategy;

    /**
     * The strategy that receives every forwarded call; it is set to the default strategy in init
     * and replaced only through setCallbackDistributionStrategy.
     */
    private CallbackDistributionStrategy currentCallbackDistributionStrategy;

    /**
     * Constructor.
     *
     * @param controller - an instance of SpireController.
     */
    public SpireCallbackDistributorImpl(SpireController controller)
    {
        this.internalSpireCallbackHandler = new InternalSpireCallbackHandlerImpl(controller);
    }

    @Override
    public void init()
    {
        // The handler is initialized before the strategies are built, so they share a handler
        // whose completion helpers already exist.
        this.internalSpireCallbackHandler.init();

        /*
         * Initialization of strategies.
         *
         * {@link DefaultCallbackDistributionStrategy}
         * {@link WaitForTagsCallbackDistributionStrategy}
         * {@link UploadFileCallbackDistributionStrategy}
         */
        this.defaultCallbackDistributionStrategy = new DefaultCallbackDistributionStrategy(this, this.internalSpireCallbackHandler);
        this.waitForTagsCallbackDistributionStrategy = new WaitForTagsCallbackDistributionStrategy(this, this.internalSpireCallbackHandler);
        this.uploadFileCallbackDistributionStrategy = new UploadFileCallbackDistributionStrategy(this, this.internalSpireCallbackHandler);
        this.currentCallbackDistributionStrategy = this.defaultCallbackDistributionStrategy;
    }

    @Override
    public CallbackDistributionStrategy getDefaultCallbackDistributionStrategy()
    {
        return this.defaultCallbackDistributionStrategy;
    }

    @Override
    public CallbackDistributionStrategy getWaitForTagsCallbackDistributionStrategy()
    {
        return this.waitForTagsCallbackDistributionStrategy;
    }

    @Override
    public CallbackDistributionStrategy getUploadFileCallbackDistributionStrategy()
    {
        return this.uploadFileCallbackDistributionStrategy;
    }

    /**
     * These four notices go to the current strategy rather than acting directly, so their effect
     * depends on which strategy is active when they are called.
     */
    @Override
    public void prepareToReceiveEmvTags()
    {
        this.currentCallbackDistributionStrategy.receiveWaitForTagsRequest();
    }

    @Override
    public void onEmvTagsReceived()
    {
        this.currentCallbackDistributionStrategy.onEmvTagsReceived();
    }

    @Override
    public void prepareToUploadFile()
    {
        this.currentCallbackDistributionStrategy.prepareToUploadFile();
    }

    @Override
    public void onFileUploadEnded()
    {
        this.currentCallbackDistributionStrategy.onFileUploadEnded();
    }

    @Override
    public void setCallbackDistributionStrategy(CallbackDistributionStrategy callbackDistributionStrategy)
    {
        this.currentCallbackDistributionStrategy = callbackDistributionStrategy;
    }

    /**
     * Both distribute overloads pass straight through; the one with no argument hands the current
     * strategy no data.
     */
    @Override
    public void distribute(String data)
    {
        this.currentCallbackDistributionStrategy.distribute(data);
    }

    @Override
    public void distribute()
    {
        this.currentCallbackDistributionStrategy.distribute();
    }

    @Override
    public void prepareToSendPingRequest()
    {
        // Pings bypass the strategies and go straight to the handler's watchdog setup, so they
        // work whatever strategy is current.
        this.internalSpireCallbackHandler.prepareToSendPingRequest();
    }
}
