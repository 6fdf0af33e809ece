/*
 * Adds two interceptors to the given client: one asks for gzip on requests that name no encoding,
 * and the other swaps a gzipped reply entity for a decompressing one before the caller reads it.
 */
package ru.fenvavo.utils.network.util;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.client.entity.GzipDecompressingEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

/**
 * Asks the server for gzip replies and unpacks the ones that come gzipped.
 */
public class GzipWrapper {

    private static final String HEADER_ACCEPT_ENCODING = "Accept-Encoding";
    private static final String ENCODING_GZIP = "gzip";

    public static void enableGzipEncodingSupport(DefaultHttpClient client) {
        client.addRequestInterceptor(new HttpRequestInterceptor() {
            @Override
            public void process(HttpRequest request, HttpContext context) throws HttpException, IOException {
                // Leaves any Accept-Encoding set earlier untouched, so a value already chosen for
                // the request stands.
                if (!request.containsHeader(HEADER_ACCEPT_ENCODING)) {
                    request.addHeader(HEADER_ACCEPT_ENCODING, ENCODING_GZIP);
                }
            }
        });
        client.addResponseInterceptor(new HttpResponseInterceptor() {
            @Override
            public void process(HttpResponse response, HttpContext context) throws HttpException, IOException {
                HttpEntity entity = response.getEntity();
                // A reply without a body has nothing to unpack.
                if (entity == null) {
                    return;
                }
                Header encoding = entity.getContentEncoding();
                if (encoding != null) {
                    // Content-Encoding may list several codings, and getElements splits them: for
                    // "gzip", "GZIP" or "br, gzip" the loop finds gzip, while "deflate" alone
                    // leaves the entity as it is.
                    for (HeaderElement element : encoding.getElements()) {
                        if (element.getName().equalsIgnoreCase(ENCODING_GZIP)) {
                            // Returns right after wrapping, so the entity is wrapped only once
                            // even if gzip were listed twice.
                            response.setEntity(new GzipDecompressingEntity(entity));
                            return;
                        }
                    }
                }
            }
        });
    }

}
