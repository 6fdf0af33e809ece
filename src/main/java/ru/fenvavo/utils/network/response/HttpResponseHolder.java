package ru.fenvavo.utils.network.response;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import ru.fenvavo.utils.network.request.HttpRequestHandler;

/**
 * Takes the outcome of each attempt (a response body or an IOException) from the attempt threads
 * and passes it to the handler at once, one value at a time, so that no value waits on the
 * handler's working thread, which may have left its loop when the last attempt slot was claimed.
 */
public class HttpResponseHolder {

    private final HttpRequestHandler handler;
    private final BlockingQueue<Object> values = new LinkedBlockingQueue<>();

    public HttpResponseHolder(HttpRequestHandler handler) {
        this.handler = handler;
    }

    public synchronized void setValue(Object value) {
        handler.sendMessage(value);
        values.add(value);
    }

    /**
     * Waits for the next value that was passed to the handler.
     */
    public Object getValue() throws InterruptedException {
        return values.take();
    }
}
