/*
 * Builds an Apache HttpClient whose https scheme on port 443 uses EasySSLSocketFactory instead of
 * the default socket factory.
 */
package com.renmelio.acquiring.core;

import com.renmelio.acquiring.core.ssl.EasySSLSocketFactory;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Хранитель коннекта
 */
public class ConnectionManager {

    /**
     * Creates a new client on every call and caches nothing, so each caller owns its own
     * connection manager.
     */
    public static HttpClient getHttpClient() throws Exception {

        DefaultHttpClient client = new DefaultHttpClient();
        EasySSLSocketFactory easySSLSocketFactory = new EasySSLSocketFactory();
        Scheme httpsScheme = new Scheme("https", easySSLSocketFactory, 443);// set port for https requests
        // Registering under the name "https" replaces the registry's default https entry, so this
        // client's https requests go through that factory.
        client.getConnectionManager().getSchemeRegistry().register(httpsScheme);

        return client;
    }
}
