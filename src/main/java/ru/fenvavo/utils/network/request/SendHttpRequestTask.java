/*
 * Runs as one tick of the fixed-rate retry schedule that HttpRequestHandler sets up. Each run
 * claims an attempt from the handler's shared counter. If one is left, it reports the attempt and
 * starts a separate thread. That thread performs the HTTP call and puts the response text or the
 * IOException into the shared holder, where the handler's working thread reads it.
 */
package ru.fenvavo.utils.network.request;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.AbstractHttpClient;

import ru.fenvavo.utils.network.conf.HttpClientConfiguration;
import ru.fenvavo.utils.network.log.CustomLog;
import ru.fenvavo.utils.network.response.HttpResponseHolder;
import ru.fenvavo.utils.network.util.HttpClientConfigurer;
import ru.fenvavo.utils.network.util.HttpResponseEntityContentToStringConverter;

public class SendHttpRequestTask implements Runnable {

    /** Parameters passed by constructor */
    private final HttpUriRequest request;
    private final HttpClientConfiguration clientConfiguration;
    private final HttpRequestHandler handler;
    private final HttpResponseHolder responseHolder;

    /** Constructors */
    public SendHttpRequestTask(HttpUriRequest request, HttpClientConfiguration clientConfiguration,
                                HttpRequestHandler handler, HttpResponseHolder responseHolder) {
        this.request = request;
        this.clientConfiguration = clientConfiguration;
        this.handler = handler;
        this.responseHolder = responseHolder;
    }

    @Override
    public void run() {
        CustomLog.w("m4bank.network", "Thread " + Thread.currentThread().getName() + " started.");

        // canTaskBeStarted decrements on every call, so with 3 attempts the first three ticks send
        // requests and every later tick only logs.
        if (handler.canTaskBeStarted()) {
            handler.nextAttempt();

            // The call runs on its own thread so that this scheduled run returns at once; a
            // blocking call here would hold back the next fixed-rate tick, and the timed retries
            // could not overlap.
            new Thread() {

                @Override
                public void run() {
                    /** Create Http Client */
                    AbstractHttpClient client = HttpClientConfigurer.prepareHttpClient(clientConfiguration);

                    try {
                        /** Execute request and read response entity */
                        HttpResponse response = client.execute(request);

                        // A response without an entity is passed on as an empty string.
                        String responseValue = response.getEntity() == null ? ""
                                : HttpResponseEntityContentToStringConverter.convertStreamToString(response.getEntity().getContent());

                        CustomLog.i("m4bank.network", "Received data: ");
                        CustomLog.i("m4bank.network", "Response body length: " + responseValue.length());

                        /** Передача данных основному потоку */
                        responseHolder.setValue(responseValue);
                    } catch (IOException e) {
                        responseHolder.setValue(e);
                    }
                }
            }.start();

        }
    }
}
