package ru.fenvavo.util.spirelib.distribution;

import ru.fenvavo.util.spirelib.SpireCallbackDistributor;

/**
 * Адаптер для {@link CallbackDistributionStrategy}.
 * Является вспомогательным и используется в качестве шаблона подготовки данных для передачи в {@link InternalSpireCallbackHandler}.
 * В адаптере реализованы все коллбеки, предполагается, что большинство стратегий распределения платежных данных
 * будет переопределять лишь некоторые из этих методов, выбранные под задачи конкретной реализации SpireLibrary
 */
public abstract class AbstractCallbackDistributionStrategyAdapter implements CallbackDistributionStrategy {

    /**
     * Owner of the active strategy. Subclasses call it to swap themselves out when the device
     * changes mode.
     */
    protected final SpireCallbackDistributor callbackDistributor;

    protected AbstractCallbackDistributionStrategyAdapter(SpireCallbackDistributor callbackDistributor) {
        this.callbackDistributor = callbackDistributor;
    }

    /**
     * Mode-switch hooks do nothing by default. A strategy ignores any switch request it does not
     * override and stays active.
     */
    @Override
    public void receiveWaitForTagsRequest() {
        // empty
    }

    @Override
    public void onEmvTagsReceived() {
        // empty
    }

    @Override
    public void prepareToUploadFile() {
        // empty
    }

    @Override
    public void onFileUploadEnded() {
        // empty
    }

}
