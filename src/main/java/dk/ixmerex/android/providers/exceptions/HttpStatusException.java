/*
 * An exception for a failing HTTP status that keeps the status code and can carry a message of its
 * own.
 */
package dk.ixmerex.android.providers.exceptions;

@SuppressWarnings("serial")
public class HttpStatusException extends StatusCodeException {
    protected String    message;
    
    public HttpStatusException(int statusCode)
    {
        super(statusCode);
    }

    public HttpStatusException(String message, int statusCode)
    {
        super(statusCode);
        this.message    = message;
    }
    
    /**
     * Prefers the stored message, then falls back to text built from the status code, for example
     * "HTTPException - Error code: 404".
     */
    @Override
    public String getMessage()
    {
        if (message != null)
        {
            return message;
        } else
        {
            return "HTTPException - Error code: " + statusCode;
        }
    }
}
