package ru.fenvavo.utils.network.response;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import ru.fenvavo.utils.network.request.HttpRequestHandler;

/**
 * Hands the outcome of each attempt (a response body or an IOException) from the attempt threads
 * to the handler's working thread, one value at a time.
 */
public class HttpResponseHolder {

    private final HttpRequestHandler handler;
    private final BlockingQueue<Object> values = new LinkedBlockingQueue<>();

    public HttpResponseHolder(HttpRequestHandler handler) {
        this.handler = handler;
    }

    public void setValue(Object value) {
        values.add(value);
    }

    /**
     * Waits for the next value and passes it to the handler.
     */
    public Object getValue() throws InterruptedException {
        Object value = values.take();
        handler.sendMessage(value);
        return value;
    }
}
