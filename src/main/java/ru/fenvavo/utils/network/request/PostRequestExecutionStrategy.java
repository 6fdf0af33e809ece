/*
 * Builds an HttpPost at the configured URL plus the computed path, giving the parent strategy the
 * request it fills with the serialized body and passes on.
 */
package ru.fenvavo.utils.network.request;

import org.apache.http.client.methods.HttpPost;

import ru.fenvavo.utils.network.conf.HttpClientConfiguration;

public class PostRequestExecutionStrategy extends HttpEntityEnclosingRequestExecutionStrategy {

    @Override
    protected void initRequest(HttpClientConfiguration clientConfiguration, String path) {
        super.request = new HttpPost(clientConfiguration.getUrl() + path);
    }
}
