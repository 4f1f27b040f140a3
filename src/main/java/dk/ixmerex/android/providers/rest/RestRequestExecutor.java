/*
 * Sends HTTP requests and turns the replies into text, JSON objects or Gson-mapped objects. Most
 * calls go through openConnection, which applies headers and timeouts, writes an optional UTF-8
 * body and then runs checkErrors, so a connection it returns has a status below 400. Status and
 * message must be read before reading the body, because the read helpers disconnect. executeGet
 * and executeRequest take a separate route through Apache HttpClient and HttpExecutor, parsing
 * with the caller's Gson.
 */
package dk.ixmerex.android.providers.rest;

import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;

import dk.ixmerex.android.providers.exceptions.HttpErrorResponseException;
import dk.ixmerex.android.providers.util.AppLog;
import dk.ixmerex.android.providers.util.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import oauth.signpost.OAuthConsumer;

import org.apache.http.Header;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicHttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

public class RestRequestExecutor {
	static {
		// On API levels below 8, turns HTTP keep-alive off for the whole process once, when this
		// class is first loaded.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO)
			System.setProperty("http.keepAlive", "false");
	}
	
	/**
	 * Reads the success body line by line and disconnects in the finally block even when reading
	 * fails, so callers take the status and message first.
	 */
	public static String readBody(HttpURLConnection urlConnection) throws IOException
	{
		try {
	    	// read the response
	        BufferedReader r = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
	        StringBuilder total = new StringBuilder();
	        for (String line; (line = r.readLine()) != null; ) {
	            // Every line, the last included, gets a newline, so a body "a\r\nb" comes back as
	            // "a\nb\n".
	            total.append(line + '\n');
	        }
	        
			r.close();

	        return total.toString();
		} finally {
			urlConnection.disconnect();
		}
	}

	/**
	 * Same as readBody but on the error stream, which holds the body of an error reply;
	 * checkErrors ignores any failure it throws.
	 */
	public static String readErrorBody(HttpURLConnection urlConnection) throws IOException
	{
		try {
	    	// read the error response
	        BufferedReader r = new BufferedReader(new InputStreamReader(urlConnection.getErrorStream()));
	        StringBuilder total = new StringBuilder();
	        for (String line; (line = r.readLine()) != null; ) {
	            total.append(line + '\n');
	        }
	        
			r.close();

	        return total.toString();
		} finally {
			urlConnection.disconnect();
		}
	}
	
	public static JSONObject parseJson(HttpURLConnection urlConnection) throws HttpErrorResponseException, IOException {
		// A body that is not a JSON object, such as an HTML page sent with 200 OK, becomes
		// HttpErrorResponseException("OK", 200).
		int responseCode = urlConnection.getResponseCode();
		String responseMessage = urlConnection.getResponseMessage();
		
		try {
			return new JSONObject(readBody(urlConnection));
		} catch (JSONException e) {
			throw new HttpErrorResponseException(responseMessage, responseCode);
		}
	}
	
	public static JSONObject requestJson(
		    URL url,
		    HttpMethod method,
		    Map<String, String> headers,
		    String body,
		    int connectTimeout) throws HttpErrorResponseException, IOException
	{
		boolean doInput = true;
		
		// openConnection has already thrown for any status of 400 or more, so only a malformed
		// body reaches the catch below.
		HttpURLConnection urlConnection = openConnection(url, method, headers, body, doInput, connectTimeout);

		int responseCode = urlConnection.getResponseCode();
		String responseMessage = urlConnection.getResponseMessage();
		
		try {
			return new JSONObject(readBody(urlConnection));
		} catch (JSONException e) {
			throw new HttpErrorResponseException(responseMessage, responseCode);
		}
	}
	
	public static <T> T requestAs(
		    URL url,
		    HttpMethod method,
		    Map<String, String> headers,
		    String body,
		    int connectTimeout,
		    Class<T> parsed,
		    String dateFormat) throws HttpErrorResponseException, IOException
	{
		InputStream stream = requestStream(url, method, headers, body, connectTimeout);
		try {
			return parseStream(stream, parsed, dateFormat);
		} finally {
			// Closed whether Gson succeeds or throws.
			org.apache.commons.io.IOUtils.closeQuietly(stream);
		}
	}

	public static <T> T parseStream(InputStream in, Class<T> parsed, String dateFormat) {
		Gson gson;
		// A format such as "yyyy-MM-dd" governs how Date fields are read, while null keeps Gson's
		// defaults; the stream is left open for the caller.
		if (dateFormat != null)
			gson = new GsonBuilder().setDateFormat(dateFormat).create();
		else
			gson = new GsonBuilder().create();

		JsonReader reader = new JsonReader(new InputStreamReader(in));
		return gson.fromJson(reader, parsed);
	}
	
	public static InputStream requestStream(
		    URL url,
		    HttpMethod method,
		    Map<String, String> headers,
		    String body,
		    int connectTimeout) throws HttpErrorResponseException, IOException
	{
		boolean doInput = true;
		
		HttpURLConnection urlConnection = openConnection(url, method, headers, body, doInput, connectTimeout);

		int responseCode = urlConnection.getResponseCode();
		String responseMessage = urlConnection.getResponseMessage();
		
		// Error statuses were thrown by openConnection, so an IOException here is rethrown with
		// the captured status; the caller must close the returned stream.
		try {
			return urlConnection.getInputStream();
		} catch (IOException e) {
			throw new HttpErrorResponseException(responseMessage, responseCode);
		}
	}
	
	public static <T> T executeGet(final Class<T> parsed, Gson gson, HttpClient httpClient, String url, OAuthConsumer consumer, List<Header> headers, boolean doSign) throws Exception
	{
		HttpGet get = new HttpGet(url);
		return executeRequest(parsed, gson, httpClient, get, consumer, headers, doSign);
	}

	public static <T> T executeRequest(final Class<T> parsed, Gson gson, HttpClient httpClient, HttpRequestBase request,
			OAuthConsumer consumer, List<Header> headers, boolean doSign) throws Exception {
		BasicHttpResponse response = null;
		try {
			// setHeader replaces any header of the same name already on the request.
			if (headers != null && headers.size() > 0)
				for (Header header : headers)
					request.setHeader(header);

			response = (BasicHttpResponse) HttpExecutor.executeChecked(httpClient, null, null, request, consumer, doSign);
			return gson.fromJson(new JsonReader(new InputStreamReader(response.getEntity().getContent())), parsed);
		} finally {
			// Consuming the entity releases its connection even when parsing fails.
			if (response != null && response.getEntity() != null)
				response.getEntity().consumeContent();
		}
	}

	public static void checkErrors(HttpURLConnection urlConnection) throws HttpErrorResponseException, IOException {
		int responseCode = urlConnection.getResponseCode();
		// 200 returns at once; 302 enters default and returns as it is below 400; 418 enters
		// default, is not below 400, and falls through into the shared error block just as 404
		// does.
		switch (responseCode) {
		case HttpURLConnection.HTTP_OK:
			return;
		default:
			// any other error status is reported as the listed ones are
			if (responseCode < 400)
				return;
		case HttpURLConnection.HTTP_BAD_REQUEST:
			// 400
		case HttpURLConnection.HTTP_UNAUTHORIZED:
			// 401
		case HttpURLConnection.HTTP_FORBIDDEN:
			// 403
		case HttpURLConnection.HTTP_NOT_FOUND:
			// 404
		case HttpURLConnection.HTTP_BAD_METHOD:
			// 405
		case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
			// 408
		case HttpURLConnection.HTTP_ENTITY_TOO_LARGE:
			// 413
		case HttpURLConnection.HTTP_UNSUPPORTED_TYPE:
			// 415
		case 417:
			// 417
		case HttpURLConnection.HTTP_INTERNAL_ERROR:
			// 500
		case HttpURLConnection.HTTP_NOT_IMPLEMENTED:
			// 501
		case HttpURLConnection.HTTP_UNAVAILABLE:
			// 503
			String responseMessage = urlConnection.getResponseMessage();
			
			// Any failure reading the body, including a null error stream, leaves errorMessage
			// null and gives the bare status exception; responseMessage is fetched first because
			// readErrorBody disconnects.
			String errorMessage = null;
			try {
				errorMessage = readErrorBody(urlConnection);
			} catch (Exception e) {
			}
			if (StringUtils.isNullOrEmpty(errorMessage)) {
				throw new HttpErrorResponseException(responseMessage, responseCode);
			} else {
				AppLog.error("RestRequestExecutor", "Detailed errormessage: " + errorMessage);
				// A body holding either code swaps the status text for a re-authentication hint
				// but keeps the body.
				if (errorMessage.contains("unauthorized_client") || errorMessage.contains("invalid_grant"))
					throw new HttpErrorResponseException("Client authentication is not valid. Please try to re-authenticate or re-add account", responseCode, errorMessage);
				throw new HttpErrorResponseException(responseMessage, responseCode, errorMessage);
			}
		}
	}

	/**
	 * Logs the URL and rethrows; catching Exception compiles because the rethrow is limited to the
	 * declared exception types.
	 */
	public static HttpURLConnection openGet(URL url, Map<String, String> headers, String body, int connectTimeout) throws HttpErrorResponseException, IOException
	{
		try {
			return openConnection(url, HttpMethod.GET, headers, body, true, connectTimeout);
		} catch (Exception e) {
			AppLog.error("RestRequestExecutor", "Error excecuting HTTP GET, url = " + (url == null ? "null" : url.toString()));
			throw e;
		}
	}
	
	public static HttpURLConnection openPost(URL url, Map<String, String> headers, String body, int connectTimeout) throws HttpErrorResponseException, IOException
	{
		try {
			return openConnection(url, HttpMethod.POST, headers, body, true, connectTimeout);
		} catch (Exception e) {
			AppLog.error("RestRequestExecutor", "Error excecuting HTTP POST, url = " + (url == null ? "null" : url.toString()));
			throw e;
		}
	}
	
	public static HttpURLConnection openConnection(
	    URL url,
	    HttpMethod method,
	    Map<String, String> extraHeaders,
	    String body,
	    boolean doInput,
	    int connectTimeout) throws HttpErrorResponseException, IOException
	{
	// prepare the HTTP connection
	    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

	    if (extraHeaders != null)
		    for (String key : extraHeaders.keySet()) {
		    	urlConnection.setRequestProperty(key, extraHeaders.get(key));
		    }
	    // Set after the caller's headers, so it overrides any Connection header they pass.
	    urlConnection.setRequestProperty("Connection", "Keep-Alive");  
	    
		urlConnection.setUseCaches(false);
	    urlConnection.setAllowUserInteraction(false);
	    urlConnection.setConnectTimeout(connectTimeout);  
	    // One value bounds both connecting and each read; 0 waits without limit.
	    urlConnection.setReadTimeout(connectTimeout);  
	    urlConnection.setDoInput(doInput);
	    // Without a body the request carries Content-Length 0 and no output stream is opened.
	    if (body != null)
	    	urlConnection.setDoOutput(true);
	    else
			urlConnection.setRequestProperty("Content-Length", "0");

	    urlConnection.setRequestMethod(method.toString());
		

	    OutputStreamWriter out = null;
	    // The writer is closed before checkErrors asks for the response code, so the body is fully
	    // written first; an error on close is ignored.
	    if (body != null) {
		    try {
		        // post parameters
		        out = new OutputStreamWriter(urlConnection.getOutputStream(), "UTF-8");
		        out.write(body);
		    }
		    finally {
		       if (out != null)
				try {
					out.close();
				} catch (IOException e) {
				}
		    }
	    }
        
	    checkErrors(urlConnection);

	    return urlConnection;
	}




}
