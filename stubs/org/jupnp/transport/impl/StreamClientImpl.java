/*
 * Stand-in for Cling's org.fourthline.cling.transport.impl.StreamClientImpl (Cling, not served; jupnp dropped
 * it and its only stream client needs the Jetty client, which is not served): sends the control point's HTTP
 * requests (descriptor retrieval, SOAP actions) with HttpURLConnection.
 */
package org.jupnp.transport.impl;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jupnp.model.message.StreamRequestMessage;
import org.jupnp.model.message.StreamResponseMessage;
import org.jupnp.model.message.UpnpHeaders;
import org.jupnp.model.message.UpnpMessage;
import org.jupnp.model.message.UpnpRequest;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.message.header.UpnpHeader;
import org.jupnp.transport.spi.StreamClient;
import org.jupnp.transport.spi.StreamClientConfiguration;
import org.jupnp.util.Exceptions;
import org.jupnp.util.URIUtil;
import org.jupnp.util.io.IO;

public class StreamClientImpl implements StreamClient<StreamClientConfiguration> {

    private static final Logger log = Logger.getLogger(StreamClientImpl.class.getName());

    protected final StreamClientConfiguration configuration;

    /**
     * Cling's constructor refuses to run on Android, sets the http.keepAlive system property from
     * its configuration and installs a URL stream handler so that HttpURLConnection accepts
     * SUBSCRIBE, UNSUBSCRIBE and NOTIFY; this stub does none of these, so the JDK's
     * HttpURLConnection throws a ProtocolException from setRequestMethod for those methods.
     */
    public StreamClientImpl(StreamClientConfiguration configuration) {
        this.configuration = configuration;
    }

    @Override
    public StreamClientConfiguration getConfiguration() {
        return configuration;
    }

    @Override
    public StreamResponseMessage sendRequest(StreamRequestMessage requestMessage) {
        UpnpRequest requestOperation = requestMessage.getOperation();
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = (HttpURLConnection) URIUtil.toURL(requestOperation.getURI()).openConnection();
            urlConnection.setRequestMethod(requestOperation.getHttpMethodName());
            // HttpURLConnection can't be cancelled, it expires on its own
            urlConnection.setReadTimeout(configuration.getTimeoutSeconds() * 1000);
            urlConnection.setConnectTimeout(configuration.getTimeoutSeconds() * 1000);
            applyRequestProperties(urlConnection, requestMessage);
            applyRequestBody(urlConnection, requestMessage);
            return createResponse(urlConnection, urlConnection.getInputStream());
        } catch (IOException ex) {
            // Cling returns null at once on a ProtocolException; this stub has no such branch, so
            // that exception goes on to the error-stream attempt below.
            if (urlConnection == null || ex instanceof SocketTimeoutException) {
                log.log(Level.WARNING, "HTTP request failed: " + requestMessage, Exceptions.unwrap(ex));
                return null;
            }
            // An HTTP error status: the response is in the error stream
            try {
                return createResponse(urlConnection, urlConnection.getErrorStream());
            } catch (Exception errorEx) {
                log.log(Level.WARNING, "HTTP request failed: " + requestMessage, Exceptions.unwrap(ex));
                return null;
            }
        } catch (Exception ex) {
            log.log(Level.WARNING, "HTTP request failed: " + requestMessage, Exceptions.unwrap(ex));
            return null;
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    @Override
    public void stop() {
        // Nothing to release, every request has its own connection
    }

    protected void applyRequestProperties(HttpURLConnection urlConnection, StreamRequestMessage requestMessage) {
        urlConnection.setInstanceFollowRedirects(false);
        if (!requestMessage.getHeaders().containsKey(UpnpHeader.Type.USER_AGENT)) {
            urlConnection.setRequestProperty(UpnpHeader.Type.USER_AGENT.getHttpName(),
                    configuration.getUserAgentValue(requestMessage.getUdaMajorVersion(),
                            requestMessage.getUdaMinorVersion()));
        }
        for (Map.Entry<String, List<String>> entry : requestMessage.getHeaders().entrySet()) {
            for (String value : entry.getValue()) {
                urlConnection.setRequestProperty(entry.getKey(), value);
            }
        }
    }

    protected void applyRequestBody(HttpURLConnection urlConnection, StreamRequestMessage requestMessage)
            throws IOException {
        if (!requestMessage.hasBody()) {
            return;
        }
        urlConnection.setDoOutput(true);
        if (requestMessage.getBodyType() == UpnpMessage.BodyType.STRING) {
            IO.writeUTF8(urlConnection.getOutputStream(), requestMessage.getBodyString());
        } else {
            IO.writeBytes(urlConnection.getOutputStream(), requestMessage.getBodyBytes());
        }
        urlConnection.getOutputStream().flush();
    }

    protected StreamResponseMessage createResponse(HttpURLConnection urlConnection, InputStream inputStream)
            throws Exception {
        if (urlConnection.getResponseCode() == -1) {
            log.warning("Received an invalid HTTP response: " + urlConnection.getURL());
            return null;
        }
        StreamResponseMessage responseMessage = new StreamResponseMessage(
                new UpnpResponse(urlConnection.getResponseCode(), urlConnection.getResponseMessage()));

        // The status line comes as the header without a name
        UpnpHeaders headers = new UpnpHeaders();
        for (Map.Entry<String, List<String>> entry : urlConnection.getHeaderFields().entrySet()) {
            if (entry.getKey() != null) {
                for (String value : entry.getValue()) {
                    headers.add(entry.getKey(), value);
                }
            }
        }
        responseMessage.setHeaders(headers);

        byte[] bodyBytes = null;
        if (inputStream != null) {
            try {
                bodyBytes = IO.readBytes(inputStream);
            } finally {
                inputStream.close();
            }
        }
        if (bodyBytes != null && bodyBytes.length > 0 && responseMessage.isContentTypeMissingOrText()) {
            responseMessage.setBodyCharacters(bodyBytes);
        } else if (bodyBytes != null && bodyBytes.length > 0) {
            responseMessage.setBody(UpnpMessage.BodyType.BYTES, bodyBytes);
        }
        return responseMessage;
    }
}
