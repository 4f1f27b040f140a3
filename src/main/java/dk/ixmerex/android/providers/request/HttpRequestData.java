/*
 * Carries the parts of one HTTP request as public final fields set once by the constructor. The
 * headers map is kept by reference, so later changes to it by the caller show through.
 */
package dk.ixmerex.android.providers.request;

import java.util.Map;

public class HttpRequestData
{
    public final String body;
    public final String contentType;
    public final String accept;
    public final String url;
    public final String method;
    public final Map<String, String> headers;

    public HttpRequestData(String url, String method, String body, String contentType, String accept, Map<String, String> headers)
    {
        this.url = url;
        this.method = method;
        this.body = body;
        this.contentType = contentType;
        this.accept = accept;
        this.headers = headers;
    }

}
