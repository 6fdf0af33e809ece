/*
 * Picks the execution strategy for an HTTP method. Only POST yields one, a new
 * PostRequestExecutionStrategy on each call; every other listed method throws
 * UnsupportedOperationException, and a null method fails in the switch with NullPointerException.
 */
package ru.fenvavo.utils.network.request;

public class HttpRequestExecutionStrategyFactory {

    public RequestExecutionStrategy getRequestExecutionStrategy(RequestMethod method) {
        // Every RequestMethod constant has a case, so the POST fallback after the switch is
        // reached only for a constant without one.
        switch (method) {
            case GET:       throw new UnsupportedOperationException();
            case POST:      return new PostRequestExecutionStrategy();
            case DELETE:    throw new UnsupportedOperationException();
            case HEAD:      throw new UnsupportedOperationException();
            case OPTIONS:   throw new UnsupportedOperationException();
            case PATCH:     throw new UnsupportedOperationException();
            case PUT:       throw new UnsupportedOperationException();
            case TRACE:     throw new UnsupportedOperationException();
        }

        /** По-умолчанию POST */
        return new PostRequestExecutionStrategy();
    }
}
