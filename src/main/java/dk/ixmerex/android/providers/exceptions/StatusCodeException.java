/*
 * An IOException carrying a status code but no message, so it can pass through methods that
 * declare IOException.
 */
package dk.ixmerex.android.providers.exceptions;

import java.io.IOException;

@SuppressWarnings("serial")
public class StatusCodeException extends IOException {
    protected int       statusCode;

    public StatusCodeException(int statusCode)
    {
        this.statusCode = statusCode;
    }

    public int getStatusCode()
    {
        return statusCode;
    }
}
