/*
 * Installs a request interceptor on the given client, so every later request from that client asks
 * for a reply without content coding.
 */
package ru.fenvavo.utils.network.util;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

/**
 * Asks the server for replies without content coding.
 */
public class DefaultWrapper {

    private static final String HEADER_ACCEPT_ENCODING = "Accept-Encoding";
    private static final String ENCODING_IDENTITY = "identity";

    public static void enableNoEncodingSupport(DefaultHttpClient client) {
        client.addRequestInterceptor(new HttpRequestInterceptor() {
            @Override
            public void process(HttpRequest request, HttpContext context) throws HttpException, IOException {
                // setHeader replaces any Accept-Encoding already present, so even with GzipWrapper
                // installed on the same client, in either order, requests go out asking for
                // identity.
                request.setHeader(HEADER_ACCEPT_ENCODING, ENCODING_IDENTITY);
            }
        });
    }

}
