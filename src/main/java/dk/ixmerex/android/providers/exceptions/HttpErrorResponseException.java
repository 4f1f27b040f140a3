/*
 * A status exception that can also carry the response body. getErrorCode returns the inherited
 * statusCode, and getDetails returns the body, which stays null unless the three-argument
 * constructor was used.
 */
package dk.ixmerex.android.providers.exceptions;

@SuppressWarnings("serial")
public class HttpErrorResponseException extends HttpStatusException 
{
    protected String    body;
    
    public HttpErrorResponseException(int statusCode)
    {
        super(statusCode);
    }
    
    public HttpErrorResponseException(String message, int statusCode)
    {
        super(message, statusCode);
    }
    
    public HttpErrorResponseException(String message, int statusCode, String body)
    {
        super(message, statusCode);
        this.body       = body;
    }
    
    public int getErrorCode()
    {
        return statusCode;
    }
    
    public String getDetails()
    {
        return body;
    }
}
