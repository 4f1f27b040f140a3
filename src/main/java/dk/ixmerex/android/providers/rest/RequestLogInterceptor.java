/*
 * An HttpClient request interceptor that writes a one-line description of each outgoing URI
 * request through the wrapper's TagLogger. It does so only when the logger exists and its tag is
 * loggable.
 */
package dk.ixmerex.android.providers.rest;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HttpContext;

class RequestLogInterceptor implements HttpRequestInterceptor {

    final HttpClientWrapper client;

    RequestLogInterceptor(HttpClientWrapper client) {
        this.client = client;
    }

    public void process(HttpRequest request, HttpContext context) {
        final TagLogger logger = client.logger;
        // The logger is read from the client at each call, so it can be set or changed after this
        // interceptor is installed. Requests that are not HttpUriRequest are skipped, because
        // describeRequest takes that type.
        if (logger != null && logger.isLoggable()
                && request instanceof HttpUriRequest) {
            logger.log(HttpClientWrapper
                    .describeRequest((HttpUriRequest) request, false));
        }
    }

}
