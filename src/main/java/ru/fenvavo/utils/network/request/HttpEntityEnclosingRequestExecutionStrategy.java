/*
 * Sends a request whose body is a serialized Mappable. executeRequest computes a URL path, lets
 * the subclass build the HTTP request in initRequest, and serializes the object into its entity,
 * compressed with gzip when the configuration asks for it. It then hands the request to the
 * RequestHandler, which runs it and reports to the callback. The request and handler fields carry
 * state between these steps, so setRequestHandler must be called before executeRequest, and
 * initRequest must assign request before the entity is set.
 */
package ru.fenvavo.utils.network.request;

import android.net.http.AndroidHttpClient;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;

import ru.fenvavo.utils.network.Mappable;
import ru.fenvavo.utils.network.NetworkRequestCallbackReceiver;
import ru.fenvavo.utils.network.conf.HttpClientConfiguration;
import ru.fenvavo.utils.network.deserialization.Deserializer;
import ru.fenvavo.utils.network.deserialization.JsonDeserializer;
import ru.fenvavo.utils.network.log.CustomLog;
import ru.fenvavo.utils.network.response.ResponseProcessingStrategy;
import ru.fenvavo.utils.network.serialization.JsonPathCalculator;
import ru.fenvavo.utils.network.serialization.SerializationException;
import ru.fenvavo.utils.network.serialization.Serializer;

public abstract class HttpEntityEnclosingRequestExecutionStrategy implements RequestExecutionStrategy {

    /**
     * Built by the subclass in initRequest on each executeRequest call and then read by
     * setRequestEntity and processRequest, so one instance holds one request at a time.
     */
    protected HttpEntityEnclosingRequestBase request;
    protected RequestHandler requestHandler;

    @Override
    public <T extends Mappable> void executeRequest(T request, Class<? extends Mappable> responseClass,
                Serializer serializer, Deserializer deserializer, NetworkRequestCallbackReceiver callbackReceiver,
                HttpClientConfiguration clientConfiguration, ResponseProcessingStrategy responseProcessingStrategy) throws SerializationException {
        try {
            CustomLog.i("m4bank.network", "Send data: ");

            /** Определение адреса запроса */
            String urlPath = getUrlPath(request, deserializer);
            CustomLog.i("m4bank.network", clientConfiguration.getUrl() + urlPath);

            /** Инициализация */
            initRequest(clientConfiguration, urlPath);

            /** Установка данных в тело запроса */
            processRequest(responseClass, deserializer, callbackReceiver,
                    setRequestEntity(clientConfiguration, request, serializer), responseProcessingStrategy);

        } catch (UnsupportedEncodingException e) {
            // StringEntity and getBytes are both given UTF-8, which every Java platform must
            // support, so this branch only turns the checked exception into an unchecked one.
            throw new RuntimeException("Encoding UTF-8 is unsupported by this JVM implementation!");
        }
    }

    @Override
    public void setRequestHandler(RequestHandler requestHandler) {
        this.requestHandler = requestHandler;
    }

    /**************************************************************************
     *                              Private methods                           *
     **************************************************************************/

    @SuppressWarnings("all")
    private <T extends Mappable> String getUrlPath(T request, Deserializer deserializer) {
        // Only a JsonDeserializer gets a path from JsonPathCalculator; any other deserializer
        // leaves the path empty, so the request goes to the configured URL as it is.
        if (deserializer instanceof JsonDeserializer) {
            return new JsonPathCalculator().getJsonPath(request);
        } else {
            return "";
        }
    }

    /**
     * Создание запроса по адресу; переопределяется наследниками
     * */
    protected void initRequest(HttpClientConfiguration clientConfiguration, String path) {
    }

    private HttpClientConfiguration setRequestEntity(HttpClientConfiguration clientConfiguration,
                     Mappable entity, Serializer serializer) throws UnsupportedEncodingException, SerializationException {
        String requestJson = serializer.serialize(entity);
        CustomLog.i("m4bank.network", "Request body length: " + requestJson.length());

        // The plain UTF-8 entity is built first so that it stays in place if compression fails
        // below.
        HttpEntity httpEntity = new StringEntity(requestJson, HTTP.UTF_8);

        if (clientConfiguration.isGzipEnabled()) {
            try {
                httpEntity = AndroidHttpClient.getCompressedEntity(requestJson.getBytes(HTTP.UTF_8), null);
            } catch (IOException e) {
                // On failure the configuration is rebuilt with the same URL, scheme, timeout and
                // attempt count but with gzip off. That copy, not the caller's object, is what the
                // request handler receives.
                CustomLog.e("m4bank.network", "Error occurred when tried to compress data!");
                /** Выключить gzip слудующему клиенту */
                clientConfiguration = HttpClientConfiguration.createConfiguration(clientConfiguration.getUrl(),
                        clientConfiguration.getScheme(), false,
                        clientConfiguration.getTimeout(), clientConfiguration.getNumberOfAttempts());
            }
        }
        request.setEntity(httpEntity);

        // Returns either the original configuration or the copy with gzip off; executeRequest
        // passes it straight to processRequest.
        return clientConfiguration;
    }

    private void processRequest(Class<? extends Mappable> responseClass, Deserializer deserializer,
                NetworkRequestCallbackReceiver callback, HttpClientConfiguration clientConfiguration,
                ResponseProcessingStrategy responseProcessingStrategy) {

        requestHandler.handleRequest(request, responseClass, deserializer,
                callback, clientConfiguration, responseProcessingStrategy);
    }

}
