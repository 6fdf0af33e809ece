/*
 * Builds an Apache HttpClient from a configuration: timeouts, HTTP/1.1 with UTF-8 content charset,
 * one registered scheme, a thread-safe pooled connection manager, and either gzip or plain
 * encoding support. The same params object is shared by the connection manager and the client.
 */
package ru.fenvavo.utils.network.util;

import org.apache.http.HttpVersion;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

import ru.fenvavo.utils.network.conf.HttpClientConfiguration;

/**
 * Http-client configurer
 *
 * <p>Configure HttpClient (add gzip or not, set network connection params, register schemes).
 *
 * @see HttpClientConfiguration
 */
public class HttpClientConfigurer {

    public static AbstractHttpClient prepareHttpClient(HttpClientConfiguration configuration) {
        BasicHttpParams params = new BasicHttpParams();
        // The configured timeout is in seconds; for example 30 becomes 30000 ms, used for both
        // connecting and socket reads.
        HttpConnectionParams.setConnectionTimeout(params, configuration.getTimeout() * 1000);
        HttpConnectionParams.setSoTimeout(params, configuration.getTimeout() * 1000);
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "UTF-8");

        SchemeRegistry schemeRegistry = new SchemeRegistry();
        // Only the single scheme from the configuration is registered, so requests on any other
        // scheme have no registered handler.
        schemeRegistry.register(configuration.getScheme());
        ThreadSafeClientConnManager cm;
        // A thread-safe manager lets one client be shared by several threads.
        cm = new ThreadSafeClientConnManager(params, schemeRegistry);

        DefaultHttpClient client = new DefaultHttpClient(cm, params);
        // Exactly one wrapper is applied, depending on the gzip flag.
        if (configuration.isGzipEnabled()) {
            GzipWrapper.enableGzipEncodingSupport(client);
        } else {
            DefaultWrapper.enableNoEncodingSupport(client);
        }

        return client;
    }

}
