/*
 * Static helpers around the Apache HttpClient: request parameters, credentials, the auth scheme
 * registry, MIME guessing and a user agent. Requests go through executeChecked. It signs with an
 * optional OAuth consumer, logs in verbose mode, runs the request and turns selected error codes
 * into HttpStatusException after draining the body. get leads to getWithRetry, which retries HTTP
 * 500, and execute leads to executeChecked with status checks on. The log helpers are used only
 * from those paths.
 */
package dk.ixmerex.android.providers.rest;

import android.annotation.SuppressLint;
import android.os.Build;
import android.webkit.MimeTypeMap;

import dk.ixmerex.android.providers.api.auth.NtlmSchemeFactory;
import dk.ixmerex.android.providers.exceptions.HttpStatusException;
import dk.ixmerex.android.providers.util.AppLog;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.List;
import java.util.Locale;

import oauth.signpost.OAuthConsumer;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.auth.AuthSchemeRegistry;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.NTCredentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.AuthPolicy;
import org.apache.http.impl.auth.BasicSchemeFactory;
import org.apache.http.impl.auth.DigestSchemeFactory;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;

@SuppressLint("DefaultLocale")
public class HttpExecutor
{      
	/**
	 * Takes the text after the last dot and looks it up in lower case, so "report.PDF" becomes
	 * "pdf". With no dot, lastIndexOf gives -1, so the whole name is used as the extension. An
	 * unknown extension, an empty result or any exception, such as a null filename, gives
	 * "application/octet-stream".
	 */
	public static String guessMimeType(String filename) {
		String fileExt = null;
		try
		{
			fileExt = filename.substring(filename.lastIndexOf(".")+1, filename.length());
			String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExt.toLowerCase(Locale.getDefault()));
			if (mimeType == null || mimeType.length()==0)
			{
				return "application/octet-stream";
			} else 
			{
				return mimeType;
			}
		} catch (Exception e)
		{
			return "application/octet-stream";
		}
	}
	
	@SuppressWarnings("deprecation")
	public static String getUserAgent()
	{
		return "android-cloud-api - Android " + Build.VERSION.RELEASE;
	}
	
	/**
	 * The NTLM credentials are registered only when a domain is available. A non-empty domainName
	 * wins; otherwise defaultDomainName is used if it is not null, even when empty. Basic and
	 * Digest always get the same user and password. Each scope matches any host, any port (-1) and
	 * any realm, and is told apart only by scheme name.
	 */
	@SuppressWarnings("deprecation")
	public static CredentialsProvider createCredentialsProvider(
			String defaultDomainName, String userName, String password,
			String domainName) {
		CredentialsProvider ret = new BasicCredentialsProvider();
		if (domainName != null && domainName.length() > 0)
		{
			ret.setCredentials(new AuthScope(AuthScope.ANY_HOST, -1, AuthScope.ANY_REALM, "NTLM"), new NTCredentials(userName, password, "", domainName));
		} else
		{
			if (defaultDomainName != null)
			{
				ret.setCredentials(new AuthScope(AuthScope.ANY_HOST, -1, AuthScope.ANY_REALM, "NTLM"), new NTCredentials(userName, password, "", defaultDomainName));
			}
		}
		ret.setCredentials(new AuthScope(AuthScope.ANY_HOST, -1, AuthScope.ANY_REALM, "Basic"), new UsernamePasswordCredentials(userName, password));
		ret.setCredentials(new AuthScope(AuthScope.ANY_HOST, -1, AuthScope.ANY_REALM, "Digest"), new UsernamePasswordCredentials(userName, password));
		return ret;
	}

	/**
	 * Sets HTTP/1.1, UTF-8 content, the user agent, a 30,000 ms connect timeout and a 60,000 ms
	 * socket read timeout.
	 */
	public static HttpParams createHttpParams() {
		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "UTF-8");
		HttpProtocolParams.setUserAgent(params, getUserAgent());
		HttpConnectionParams.setConnectionTimeout(params, 30000);
		HttpConnectionParams.setSoTimeout(params, 60000);
		return params;
	}

	/**
	 * Create an authentication scheme registry.
	 * 
	 * @return AuthSchemeRegistry
	 */
	public static AuthSchemeRegistry createAuthSchemeRegistry() {
		// Registers three schemes, so responses can challenge with Basic, Digest or NTLM, and the
		// credentials from createCredentialsProvider are matched by scheme name.
		AuthSchemeRegistry ret = new AuthSchemeRegistry();
		ret.register(AuthPolicy.BASIC, new BasicSchemeFactory());
		ret.register(AuthPolicy.DIGEST, new DigestSchemeFactory());
		ret.register(AuthPolicy.NTLM, new NtlmSchemeFactory());
		return ret;
	}
    
	/**
	 * A plain GET with no extra headers and with status checking on, so the error codes listed in
	 * executeChecked throw.
	 */
	public static BasicHttpResponse get(HttpClient httpClient, URI uri, OAuthConsumer consumer) throws Exception
    {
		return getWithRetry(httpClient, uri, consumer, null, true);
    }
	
    /**
     * Reuses the same HttpGet for every attempt. Only HttpStatusException with code 500 is
     * retried; other status errors and I/O exceptions propagate at once. A run of 500s allows five
     * attempts in the loop and a sixth after it, whose exception reaches the caller.
     */
    public static BasicHttpResponse getWithRetry(HttpClient httpClient, URI uri, OAuthConsumer consumer, List<Header> headers, boolean checkResponseCode) throws Exception
    {
        final HttpGet request = new HttpGet(uri);
        // setHeader replaces any header of the same name, so of duplicate names in the list the
        // last one wins.
        if (headers!=null && headers.size()>0) {
        	for (Header header : headers)
        	{
        		request.setHeader(header);
        	}
        }
        
        // Retry on server errors (500); one last attempt is made after the loop
        for(int i = 0; i < 5; i++)
        {
            try
            {
            	return (BasicHttpResponse) executeChecked(httpClient, null, null, request, consumer, checkResponseCode);
            }
            catch(HttpStatusException ex)
            {
                if(i < 5 && ex.getStatusCode() == 500)
                {
                    continue;
                }
                
                throw ex;
            }
        }
        
    	return (BasicHttpResponse) executeChecked(httpClient, null, null, request, consumer, checkResponseCode);
    }
    
    public static HttpResponse execute(HttpClient httpClient, HttpHost target, HttpContext context, HttpUriRequest request, OAuthConsumer consumer) throws Exception {
    	return executeChecked(httpClient, target, context, request, consumer, true);
    }
    
    public static HttpResponse executeChecked(HttpClient httpClient, HttpHost target, HttpContext context, HttpUriRequest request, OAuthConsumer consumer, boolean checkResponseCode) throws Exception
    {
        HttpResponse        response    = null;
        
        // Signing must come before execution so the OAuth header is on the request that goes out.
        // It also comes before logging, so the logged headers include Authorization, which
        // logRequestHeaders masks.
        if (consumer != null)
        {
            consumer.sign(request);
        }
        
        if (AppLog.isVerbose()) {
        	AppLog.verbose("HttpUtil", "Request >> " + request.getRequestLine().toString());
        	logRequestHeaders(request);
        }

        // Picks the HttpClient overload from whichever of target and context are non-null, so
        // either may be passed as null.
        if (target != null && context == null) {
        	response = httpClient.execute(target, request);
        } else if (target == null && context != null) {
        	response = httpClient.execute(request, context);
        } else if (target != null && context != null) {
        	response = httpClient.execute(target, request, context);
        } else {
        	response = httpClient.execute(request);
        }
        StatusLine statusLine = response.getStatusLine();
        int statusCode = statusLine.getStatusCode();
        String statusMessage = statusLine.getReasonPhrase();
        
    	if (AppLog.isVerbose()) {
    		AppLog.verbose("HttpUtil", "Response << " + statusLine.toString());
    		logResponseHeaders(response);
    	}
        
        // With checking off, every status comes back as a response and the caller must consume its
        // entity. With checking on, only the codes listed below throw, so others, such as 409 or
        // 502, still return normally.
        if (checkResponseCode) {
            switch (statusCode) {
                case 400: 
                case 401: 
                case 403: 
                case 404: 
                case 405: 
                case 408: 
                case 413: 
                case 417: 
                case 500: 
                case 501: 
                case 503:
                	// The body is read for the log first. consumeContent then drains what is left,
                	// so the pooled connection is freed before the exception leaves.
                	logEntity(response
                			.getEntity());
                    if (response != null && response.getEntity() != null) {
                    	// Release connection
                    	response.getEntity().consumeContent();
                    }
                    // The reason phrase becomes the message; if the server sent none, getMessage
                    // falls back to the status code text.
                    throw new HttpStatusException(statusMessage, statusCode);
            }
        }
        return response;
    }
    
    /**
     * Authorization is matched case-insensitively and its value is replaced by "***", so tokens
     * are not written to the log.
     */
    public static void logRequestHeaders(HttpUriRequest request) {
    	if (request != null) {
	    	AppLog.verbose("HttpUtil", "Request headers:");
	    	Header[] headers = request.getAllHeaders();
	    	for (Header header : headers) {
	    		if ("Authorization".equalsIgnoreCase(header.getName())) {
	    			AppLog.verbose("HttpUtil", header.getName() + ": ***");
	    		} else {
	    			AppLog.verbose("HttpUtil", header.toString());
	    		}
	    	}
    	} else {
    		AppLog.verbose("HttpUtil", "Request is null!");
    	}
    }
    
    public static void logResponseHeaders(HttpResponse response) {
    	if (response != null) {
	    	AppLog.verbose("HttpUtil", "Response headers:");
	    	Header[] headers = response.getAllHeaders();
	    	for (Header header : headers) {
	    		AppLog.verbose("HttpUtil", header.toString());
	    	}
    	} else {
    		AppLog.verbose("HttpUtil", "Response is null!");
    	}
    }
    
    /**
     * Reading the content here uses up the entity's stream. IOExceptions are printed and swallowed
     * so logging never fails the request path.
     */
    public static void logEntity(HttpEntity entity) {
    	if (entity != null) {
    		try {
    			InputStream in = entity.getContent();
    			logStream(in);
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
    	} else {
    		AppLog.verbose("HttpUtil", "HttpEntity is null, request failed?");
    	}
    }
    
    /**
     * Reads in 100-byte chunks for as long as available() reports bytes, so it stops when no bytes
     * are ready right now, not only at the end of the stream. Each chunk is decoded with the
     * platform's default charset.
     */
    public static void logStream(InputStream in) {
    	if (in != null) {
    		try {
    			if (in.available() <= 0) {
    				AppLog.verbose("HttpUtil", "Entity is empty.");
    			}
    			BufferedInputStream bin = new BufferedInputStream(in);
    			byte[] buffer = new byte[100];
    			while (bin.available() > 0) {
	    			int read = bin.read(buffer);
	    			if (read > 0) {
	    				AppLog.verbose("HttpUtil", new String(buffer, 0, read));
	    			}
    			}
    		} catch (IllegalStateException e) {
    			e.printStackTrace();
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
    	} else {
    		AppLog.verbose("HttpUtil", "InputStream is null, request failed?");
    	}
    }
}
