package dk.ixmerex.android.providers.exception;

@SuppressWarnings("serial")
public class ProviderHttpException extends Exception 
{
    protected int       statusCode;
    protected String    message;
    protected String    body;
    
    public ProviderHttpException(int statusCode)
    {
        this.statusCode = statusCode;
    }
    
    public ProviderHttpException(String message, int statusCode)
    {
        this.message = message;
        this.statusCode = statusCode;
    }
    
    public ProviderHttpException(String message, int statusCode, String body)
    {
        this.message    = message;
        this.statusCode = statusCode;
        this.body       = body;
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
    
    public String getBody()
    {
        return body;
    }
}
