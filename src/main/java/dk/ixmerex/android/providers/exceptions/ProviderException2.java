package dk.ixmerex.android.providers.exceptions;

@SuppressWarnings("serial")
public class ProviderException2 extends HttpStatusException 
{
    protected String    body;
    
    public ProviderException2(int statusCode)
    {
        super(statusCode);
    }
    
    public ProviderException2(String message, int statusCode)
    {
        super(message, statusCode);
    }
    
    public ProviderException2(String message, int statusCode, String body)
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
