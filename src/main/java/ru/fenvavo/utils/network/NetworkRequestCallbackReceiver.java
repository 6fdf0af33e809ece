package ru.fenvavo.utils.network;

import ru.fenvavo.utils.network.util.MappedException;

/**
 * Receives the outcome of one request on the main thread.
 */
public interface NetworkRequestCallbackReceiver<T extends Mappable> {

    void onSuccess(T response);

    void onError(T response);

    void onException(MappedException e);

    void onRepeat(int attemptNumber);
}
