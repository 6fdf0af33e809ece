/*
 * Runs an already built Apache HttpClient request: the response class and deserializer turn the
 * reply into a Mappable, the processing strategy judges it, and the callback receiver hears the
 * outcome.
 */
package ru.fenvavo.utils.network.request;

import org.apache.http.client.methods.HttpUriRequest;

import ru.fenvavo.utils.network.Mappable;
import ru.fenvavo.utils.network.NetworkRequestCallbackReceiver;
import ru.fenvavo.utils.network.conf.HttpClientConfiguration;
import ru.fenvavo.utils.network.deserialization.Deserializer;
import ru.fenvavo.utils.network.response.ResponseProcessingStrategy;

public interface RequestHandler {

    void handleRequest(HttpUriRequest request, Class<? extends Mappable> responseClass, Deserializer deserializer,
                       NetworkRequestCallbackReceiver callbackReceiver, HttpClientConfiguration clientConfiguration,
                       ResponseProcessingStrategy responseProcessingStrategy);
}
