package dk.ixmerex.android.providers.exception;

@SuppressWarnings("serial")
public class HttpStatusException extends Exception {
    protected int       statusCode;
    protected String    message;
    
    public HttpStatusException(String message, int statusCode)
    {
        this.statusCode = statusCode;
        this.message    = message;
    }
    
    public int getStatusCode()
    {
        return statusCode;
    }
    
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
