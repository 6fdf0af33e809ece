/*
 * Sends one Mappable request; it is handed the serializer for the request body, the deserializer
 * and response class for the reply, the callback receiver, and the client and response-processing
 * settings, and it may fail early with SerializationException.
 */
package ru.fenvavo.utils.network.request;

import ru.fenvavo.utils.network.Mappable;
import ru.fenvavo.utils.network.NetworkRequestCallbackReceiver;
import ru.fenvavo.utils.network.conf.HttpClientConfiguration;
import ru.fenvavo.utils.network.deserialization.Deserializer;
import ru.fenvavo.utils.network.response.ResponseProcessingStrategy;
import ru.fenvavo.utils.network.serialization.SerializationException;
import ru.fenvavo.utils.network.serialization.Serializer;

public interface RequestExecutionStrategy {

    <T extends Mappable> void executeRequest(T request, Class<? extends Mappable> responseClass,
                Serializer serializer, Deserializer deserializer, NetworkRequestCallbackReceiver callbackReceiver,
                HttpClientConfiguration clientConfiguration, ResponseProcessingStrategy responseProcessingStrategy) throws SerializationException;

    /**
     * The handler's handleRequest takes the same reply-side arguments that executeRequest
     * receives.
     */
    void setRequestHandler(RequestHandler requestHandler);
}
