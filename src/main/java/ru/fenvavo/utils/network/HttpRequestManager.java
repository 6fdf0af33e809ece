/*
 * Sends a request bean through a method-specific execution strategy and reports the outcome to a
 * callback receiver. Instances come only from the nested factory, which fills in the serializer
 * and deserializer, XML ones by default. The constructor supplies a default client configuration
 * and a DefaultResponseProcessingStrategy. executeRequest picks the strategy for the method,
 * attaches a fresh HttpRequestHandler and chooses the per-call or stored configuration. It then
 * hands everything, including the shared serializer, deserializer and response strategy, to that
 * strategy.
 */
package ru.fenvavo.utils.network;

import ru.fenvavo.utils.network.conf.HttpClientConfiguration;
import ru.fenvavo.utils.network.deserialization.Deserializer;
import ru.fenvavo.utils.network.deserialization.XmlDeserializer;
import ru.fenvavo.utils.network.log.CustomLog;
import ru.fenvavo.utils.network.request.HttpRequestExecutionStrategyFactory;
import ru.fenvavo.utils.network.request.HttpRequestHandler;
import ru.fenvavo.utils.network.request.RequestExecutionStrategy;
import ru.fenvavo.utils.network.request.RequestMethod;
import ru.fenvavo.utils.network.response.DefaultResponseProcessingStrategy;
import ru.fenvavo.utils.network.response.ResponseProcessingStrategy;
import ru.fenvavo.utils.network.serialization.SerializationException;
import ru.fenvavo.utils.network.serialization.Serializer;
import ru.fenvavo.utils.network.serialization.XmlSerializer;
import ru.fenvavo.utils.network.util.ExceptionMapper;

/**
 * <code>HttpRequestManager</code> can be used to create HTTP requests by a calling
 * one of the methods {@link #executePostRequest(Mappable, Class, NetworkRequestCallbackReceiver, HttpClientConfiguration)},
 * {@link #executeRequest(RequestMethod, Mappable, Class, NetworkRequestCallbackReceiver, HttpClientConfiguration)}.
 */
public class HttpRequestManager {

    public static final String LOG_TAG = "m4bank.network";

    /**
     * One factory per manager; each call asks it for the strategy that matches the request method.
     */
    private final HttpRequestExecutionStrategyFactory httpRequestExecutionStrategyFactory
            = new HttpRequestExecutionStrategyFactory();

    /**
     * volatile so that a configuration or strategy swapped in by a setter is seen by threads
     * already calling executeRequest; a call that has read the configuration into its local keeps
     * that value.
     */
    private volatile HttpClientConfiguration clientConfiguration;

    private volatile ResponseProcessingStrategy responseProcessingStrategy;

    /**
     * Set by the factory or by setSerializerAndDeserializer; a manager built with the
     * three-argument factory method holds whatever was passed, including null.
     */
    private Serializer serializer;

    private Deserializer deserializer;

    /**
     * Private so that construction goes through HttpRequestManagerFactory, which sets the
     * serializer pair.
     */
    private HttpRequestManager(HttpClientConfiguration clientConfiguration) {
        this.clientConfiguration = clientConfiguration;
        this.responseProcessingStrategy = new DefaultResponseProcessingStrategy();
    }

    public void setClientConfiguration(HttpClientConfiguration clientConfiguration) {
        this.clientConfiguration = clientConfiguration;
    }

    public HttpClientConfiguration getClientConfiguration() {
        return clientConfiguration;
    }

    public void setResponseProcessingStrategy(ResponseProcessingStrategy responseProcessingStrategy) {
        this.responseProcessingStrategy = responseProcessingStrategy;
    }

    /**
     * Returns this so the call can be chained after a factory method.
     */
    public HttpRequestManager setSerializerAndDeserializer(Serializer serializer, Deserializer deserializer) {
        this.serializer = serializer;
        this.deserializer = deserializer;
        return this;
    }

    /**
     * A null clientConfiguration falls back to the manager's own configuration.
     */
    public void executePostRequest(Mappable requestBean,
                                   Class<? extends Mappable> responseBeanType,
                                   NetworkRequestCallbackReceiver callbackReceiver,
                                   HttpClientConfiguration clientConfiguration) {
        executeRequest(RequestMethod.POST, requestBean, responseBeanType, callbackReceiver, clientConfiguration);
    }

    public void executeRequest(RequestMethod requestMethod,
                               Mappable requestBean,
                               Class<? extends Mappable> responseBeanType,
                               NetworkRequestCallbackReceiver callbackReceiver,
                               HttpClientConfiguration clientConfiguration) {
        RequestExecutionStrategy requestExecutionStrategy
                = httpRequestExecutionStrategyFactory.getRequestExecutionStrategy(requestMethod);
        // A new handler is attached on every call rather than shared between requests.
        requestExecutionStrategy.setRequestHandler(new HttpRequestHandler());
        HttpClientConfiguration requestConfiguration;
        // A non-null per-call configuration overrides the stored one for this request only; the
        // stored field is left unchanged.
        if (clientConfiguration != null) {
            requestConfiguration = clientConfiguration;
        } else {
            requestConfiguration = this.clientConfiguration;
        }
        try {
            requestExecutionStrategy.executeRequest(requestBean, responseBeanType,
                    serializer, deserializer, callbackReceiver, requestConfiguration,
                    responseProcessingStrategy);
        } catch (SerializationException e) {
            // Only SerializationException is caught and converted for the callback; other
            // exceptions from the strategy propagate to the caller.
            callbackReceiver.onException(ExceptionMapper.mapException(e));
        }
    }

    public static class HttpRequestManagerFactory { //NOSONAR
        public static HttpRequestManager createRequestManager(HttpClientConfiguration clientConfiguration) {
            HttpRequestManager requestManager = new HttpRequestManager(clientConfiguration);
            // Default pairing is XML serialization in both directions.
            requestManager.serializer = new XmlSerializer();
            requestManager.deserializer = new XmlDeserializer();
            return requestManager;
        }

        public static HttpRequestManager createRequestManager(HttpClientConfiguration configuration,
                                                              Serializer serializer,
                                                              Deserializer deserializer) {
            HttpRequestManager requestManager = new HttpRequestManager(configuration);
            requestManager.serializer = serializer;
            requestManager.deserializer = deserializer;
            return requestManager;
        }
    }

    /**
     * Static switch on CustomLog, so it affects every manager at once.
     */
    public static void enableDebugLogMessages(boolean isLoggingEnabled) {
        CustomLog.setDebug(isLoggingEnabled);
    }
}
