/*
 * Connects an account to a remote cloud storage REST API over HTTPS, using an OAuth2 access token
 * held in the account config. Each file operation builds an endpoint URL from the path registry
 * plus a path, adds the access token as a query parameter, and opens a connection with 30-second
 * timeouts. It parses the JSON reply with Gson into a response model and maps the items to
 * ProviderFile objects. Folder lookup by path is built on listFiles, and getChildFile creates a
 * folder only when no child of that name exists. Token exchange and refresh send the client secret
 * with either a code or the stored key to the token endpoint and store the result in the inherited
 * oauthInfo.
 */
package dk.ixmerex.android.providers.bitcasa;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dk.ixmerex.android.providers.AccountConfig;
import dk.ixmerex.android.providers.OAuth2ProviderBase;
import dk.ixmerex.android.providers.RemoteFileInfo;
import dk.ixmerex.android.providers.FileTransferOption;
import dk.ixmerex.android.providers.api.bitcasa.json.model.BitcasaFolder;
import dk.ixmerex.android.providers.api.bitcasa.json.model.BitcasaItem;
import dk.ixmerex.android.providers.api.bitcasa.json.model.BitcasaResponse;
import dk.ixmerex.android.providers.api.bitcasa.json.model.BitcasaUser;
import dk.ixmerex.android.providers.exceptions.HttpStatusException;
import dk.ixmerex.android.providers.enums.AccountType;
import dk.ixmerex.android.providers.file.FoldersFirstComparator;
import dk.ixmerex.android.providers.file.ProviderFile;
import dk.ixmerex.android.providers.oauth.OAuthInfo;
import dk.ixmerex.android.providers.request.HttpRequestData;
import dk.ixmerex.android.providers.rest.EndpointRegistry;
import dk.ixmerex.android.providers.rest.HttpExecutor;
import dk.ixmerex.android.providers.rest.HttpMethod;
import dk.ixmerex.android.providers.rest.RestRequestExecutor;
import dk.ixmerex.android.providers.util.AppLog;
import dk.ixmerex.android.providers.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class BitcasaProvider extends OAuth2ProviderBase
{
	/**
	 * Set once by initApi in the constructor; buildUrl(Class) yields the base URL for a model
	 * type, to which a path or name is appended.
	 */
	private EndpointRegistry	api;
	/**
	 * Shared instance that parses every JSON reply into BitcasaResponse.
	 */
	private Gson				gson;

	public BitcasaProvider(AccountConfig accountConfig)
	{
		super(accountConfig);
		initApi();
		gson = new GsonBuilder().create();
		try
		{
			// A blank stored access key marks the login as not validated, which makes getQuota
			// throw; any exception while reading the key has the same effect.
			if(StringUtils.isBlank(this.accountConfig.getAccessKey()))
			{
				this.accountConfig.setLoginValidated(false);
			}
		}
		catch(Exception e)
		{
			this.accountConfig.setLoginValidated(false);
		}
	}

	@Override
	public ProviderFile getChildFile(ProviderFile parent, String name) throws Exception
	{
		// Asks the inherited findChild first; a folder is created only when it returns null.
		ProviderFile file = findChild(parent, name, true);
		if(file == null)
		{
			Hashtable<String, String> queryString = new Hashtable<String, String>();
			queryString.put("access_token", accountConfig.getAccessKey());

			// The parent path goes in the URL, while the new name is sent as a form-encoded POST
			// body field folder_name.
			String url = api.buildUrl(BitcasaFolder.class) + parent.getPath();
			HttpsURLConnection urlConnection = openConnection(url, queryString, null);
			urlConnection.setRequestMethod("POST");
			urlConnection.setDoOutput(true);

			OutputStreamWriter outputStream = new OutputStreamWriter(urlConnection.getOutputStream());
			outputStream.write("folder_name=" + URLEncoder.encode(name, "UTF-8"));
			outputStream.flush();
			outputStream.close();

			BitcasaResponse response = readResponse(urlConnection);
			// The first item of the reply is taken as the created folder; an empty items list
			// throws IndexOutOfBoundsException here.
			BitcasaItem folder = response.result.items.get(0);
			file = createProviderFile(folder, parent);
		}
		return file;
	}

	@Override
	public ProviderFile getFileByPath(String sPath, boolean bFolder)
	{
		ProviderFile result;
		try
		{
			if(bFolder)
			{
				// "/" is answered locally by getRootFolder with no request.
				if(sPath.equals("/"))
				{
					result = getRootFolder();
				}
				else
				{
					// Lists the parent and returns the entry whose path equals sPath exactly; for
					// example, "/a/b" lists "/a", and "/a" lists "/" because the empty prefix
					// becomes "/". A path with no slash makes substring throw, and the catch turns
					// that into null.
					String folderPath = sPath.substring(0, sPath.lastIndexOf("/"));
					if(StringUtils.isBlank(folderPath))
					{
						folderPath = "/";
					}
					// Carries only a path for listFiles; its display path is null, so the listed
					// entries get "[SyncFolder]/" display paths.
					ProviderFile temp = new ProviderFile(null, AccountType.Bitcasa);
					temp.setPath(folderPath);
					List<ProviderFile> files = listFiles(temp, false);
					for(ProviderFile file : files)
					{
						if(file.getPath().equals(sPath))
						{
							return file;
						}
					}
					result = null;
				}
			}
			else
			{
				Hashtable<String, String> queryString = new Hashtable<String, String>();
				queryString.put("access_token", accountConfig.getAccessKey());

				// bFolder is false in this branch, so the item endpoint is used.
				String url = api.buildUrl((bFolder) ? BitcasaFolder.class : BitcasaItem.class) + sPath;
				HttpsURLConnection urlConnection = openConnection(url, queryString, null);
				urlConnection.setRequestMethod("GET");
				urlConnection.setDoOutput(false);

				BitcasaResponse response = readResponse(urlConnection);
				// An empty items list means the file does not exist and yields null rather than an
				// exception.
				if(response.result.items.size() == 0)
				{
					result = null;
				}
				else
				{
					BitcasaItem item = response.result.items.get(0);
					result = createProviderFile(item, null);
				}
			}
		}
		catch(Exception ex)
		{
			// Every failure, including HTTP errors raised by readResponse, is logged and returned
			// as null, so a missing file and a failed request look the same to the caller.
			AppLog.error("BitcasaProvider", "Error getting Bitcasa item: " + sPath, ex);
			result = null;
		}
		return result;
	}

	@Override
	public InputStream openInputStream(ProviderFile file) throws Exception
	{
		Hashtable<String, String> queryString = new Hashtable<String, String>();
		queryString.put("access_token", accountConfig.getAccessKey());
		// The file path goes in the query as "path", while the URL ends with the encoded name; for
		// example, "my doc.txt" becomes "/my+doc.txt".
		queryString.put("path", file.getPath());

		String url = api.buildUrl(BitcasaItem.class) + "/" + URLEncoder.encode(file.getName(), "UTF-8");
		HttpsURLConnection urlConnection = openConnection(url, queryString, null);
		urlConnection.setRequestMethod("GET");
		urlConnection.setDoOutput(false);
		// For status 400 or above, the error body is parsed and its message is thrown; without an
		// error object, the code falls through to getInputStream.
		if(urlConnection.getResponseCode() >= 400)
		{
			InputStreamReader reader = new InputStreamReader(urlConnection.getErrorStream());
			BitcasaResponse error;
			try
			{
				error = gson.fromJson(reader, BitcasaResponse.class);
			}
			finally
			{
				org.apache.commons.io.IOUtils.closeQuietly(reader);
			}
			if(error.error != null)
			{
				throw new Exception(error.error.message);
			}
		}
		// The caller owns the returned stream and must close it.
		return urlConnection.getInputStream();
	}

	@Override
	public HttpRequestData getFileLink(ProviderFile file) throws UnsupportedEncodingException, MalformedURLException
	{
		Hashtable<String, String> queryParams = new Hashtable<String, String>();
		queryParams.put("access_token", accountConfig.getAccessKey());
		queryParams.put("path", file.getPath());

		String url = api.buildUrl(BitcasaItem.class) + "/" + URLEncoder.encode(file.getName(), "UTF-8");
		// Builds the same URL as openInputStream, token included, without opening it, so another
		// component can do the download; the MIME type is guessed from the file name.
		URL urlObj = new URL(buildUrl(url, queryParams));
		return new HttpRequestData(urlObj.toString(), HttpExecutor.guessMimeType(file.getName()), null, file.getName(), null, null);
	}

	@Override
	public List<ProviderFile> listFiles(ProviderFile folder, boolean bForceRefresh) throws HttpStatusException, IOException
	{
		List<ProviderFile> fileList = new ArrayList<ProviderFile>();
		// A null folder yields an empty list and no request.
		if(folder != null)
		{
			Hashtable<String, String> queryString = new Hashtable<String, String>();
			queryString.put("access_token", accountConfig.getAccessKey());

			String url = api.buildUrl(BitcasaFolder.class) + folder.getPath();
			HttpsURLConnection urlConnection = openConnection(url, queryString, null);
			urlConnection.setRequestMethod("GET");
			urlConnection.setDoOutput(false);

			BitcasaResponse response = readResponse(urlConnection);
			for(BitcasaItem item : response.result.items)
			{
				ProviderFile file = createProviderFile(item, folder);
				fileList.add(file);
			}

			// Sort dir first
			Collections.sort(fileList, new FoldersFirstComparator());
		}
		return fileList;
	}

	@Override
	public String getFileUrl(ProviderFile file)
	{
		// The root's empty display path gives "Bitcasa:/".
		return "Bitcasa:/" + file.getDisplayPath();
	}

	@Override
	public ProviderFile getRootFolder()
	{
		ProviderFile file = new ProviderFile(null, AccountType.Bitcasa);
		// The root has an empty id and display path and the path "/"; with an empty display path,
		// a top-level folder "docs" displays as "docs/".
		file.setStringId("");
		file.setPath("/");
		file.setDisplayPath("");
		file.setDirectory(true);
		return file;
	}

	@Override
	public RemoteFileInfo getQuota(boolean bForceRefresh) throws Exception
	{
		if(!accountConfig.isLoginValidated())
		{
			throw new Exception("Login not validated");
		}
		// Without a forced refresh, no request is made and only the login name is returned.
		if(bForceRefresh)
		{
			Hashtable<String, String> queryString = new Hashtable<String, String>();
			queryString.put("access_token", accountConfig.getAccessKey());

			String url = api.buildUrl(BitcasaUser.class);
			HttpsURLConnection urlConnection = openConnection(url, queryString, null);
			urlConnection.setRequestMethod("GET");
			urlConnection.setDoOutput(false);
			urlConnection.setUseCaches(false);
			urlConnection.setConnectTimeout(30000);
			urlConnection.setReadTimeout(30000);
			InputStreamReader reader;
			// Error bodies are parsed like success bodies, so an API error message can be thrown
			// below.
			if(urlConnection.getResponseCode() >= 400)
			{
				reader = new InputStreamReader(urlConnection.getErrorStream());
			}
			else
			{
				reader = new InputStreamReader(urlConnection.getInputStream());
			}
			BitcasaResponse response;
			try
			{
				response = gson.fromJson(reader, BitcasaResponse.class);
			}
			finally
			{
				org.apache.commons.io.IOUtils.closeQuietly(reader);
			}
			if(response.error != null)
			{
				throw new Exception(response.error.message);
			}

			// Only when storage data is present is the display name saved as the login name and
			// total and used space returned; otherwise the name-only result follows.
			if(response.result.storage != null)
			{
				accountConfig.setLoginName(response.result.display_name);
				return new RemoteFileInfo(accountConfig.getLoginName(), accountConfig.getLoginName(), null, response.result.storage.total, response.result.storage.used);
			}
		}
		return new RemoteFileInfo(accountConfig.getLoginName());
	}

	@Override
	public boolean supportsFeature(FileTransferOption option)
	{
		boolean result = true;
		// Every option not listed below is reported as supported.
		switch(option)
		{
			case UseTempFileScheme:
				result = false;
				break;
			case SupportNestedFoldersCreation:
				result = false;
				break;
			case DeleteOldFileBeforeTransfer:
				result = false;
				break;
			default:
				break;
		}
		return result;
	}

	private void initApi()
	{
		// Base URL under which the registry builds each endpoint.
		api = new BitcasaPathRegistry(this, "https://developer.api.bitcasa.com/v1");
	}

	private ProviderFile createProviderFile(BitcasaItem item, ProviderFile folder)
	{
		ProviderFile providerFile = new ProviderFile(folder, AccountType.Bitcasa);
		try
		{
			// An item is a directory when its numeric type equals the ordinal of FOLDER, so the
			// order of BitcasaItem.Type must match the API's codes.
			providerFile.setDirectory(item.type == BitcasaItem.Type.FOLDER.ordinal());
			providerFile.setName(item.name);
			providerFile.setPath(item.path);
			providerFile.setSize(item.size);
			providerFile.setStringId(item.id);
			providerFile.setHidden(false);
			providerFile.setModified(item.mtime);
			providerFile.setCreated(item.ctime);
			// With a parent display path such as "docs/", a folder "x" becomes "docs/x/" and a
			// file "y.txt" becomes "docs/y.txt"; with no parent display path, the "[SyncFolder]/"
			// prefix is used.
			if(folder != null && folder.getDisplayPath() != null)
			{
				providerFile.setDisplayPath(folder.getDisplayPath() + item.name + (providerFile.isDirectory() ? "/" : ""));
			}
			else
			{
				providerFile.setDisplayPath("[SyncFolder]/" + item.name);
			}
		}
		catch(Exception ex)
		{
			AppLog.error("BitcasaProvider", "Error in response", ex);
			// Logged and rethrown unchanged; the try body throws only unchecked exceptions, so the
			// method needs no throws clause.
			throw ex;
		}
		return providerFile;
	}

	private BitcasaResponse readResponse(HttpsURLConnection urlConnection) throws HttpStatusException, IOException
	{
		InputStream inputStream;
		// Status 400 or above reads the error stream, so the API's JSON error body is parsed
		// instead of getInputStream raising an IOException.
		if(urlConnection.getResponseCode() >= 400)
		{
			inputStream = urlConnection.getErrorStream();
		}
		else
		{
			inputStream = urlConnection.getInputStream();
		}
		BitcasaResponse result;
		try
		{
			InputStreamReader reader = new InputStreamReader(inputStream);
			result = gson.fromJson(reader, BitcasaResponse.class);
		}
		finally
		{
			// Closing the underlying stream also ends the reader built on it.
			org.apache.commons.io.IOUtils.closeQuietly(inputStream);
		}
		// An empty body parses to null and is reported with the HTTP status; an error object is
		// reported with its message and the same status.
		if(result == null)
		{
			throw new HttpStatusException("Error getting response", urlConnection.getResponseCode());
		}
		if(result.error != null)
		{
			throw new HttpStatusException(result.error.message, urlConnection.getResponseCode());
		}
		return result;
	}

	private HttpsURLConnection openConnection(String url, Hashtable<String, String> queryString, Hashtable<String, String> headers) throws IOException
	{
		// The query string is appended before connecting; the cast requires an https URL.
		URL httpUrl = new URL(buildUrl(url, queryString));
		HttpsURLConnection urlConnection = (HttpsURLConnection) httpUrl.openConnection();
		urlConnection.setUseCaches(false);
		urlConnection.setConnectTimeout(30000);
		urlConnection.setReadTimeout(30000);
		// Every caller in this class passes null headers, so no extra headers are set.
		if(headers != null)
		{
			addHeaders(urlConnection, headers);
		}
		return urlConnection;
	}

	private void addHeaders(HttpURLConnection urlConnection, Hashtable<String, String> headers)
	{
		for(Map.Entry<String, String> entry : headers.entrySet())
		{
			urlConnection.addRequestProperty(entry.getKey(), entry.getValue());
		}
	}

	public static String buildUrl(String url, Hashtable<String, String> queryString)
	{
		// A null map returns the URL unchanged; otherwise "?" and the encoded pairs are appended.
		return (queryString != null) ? url + "?" + buildQueryString(queryString) : url;
	}

	public static String buildQueryString(Hashtable<String, String> params)
	{
		StringBuilder queryString = new StringBuilder();
		String separator = "";
		// Hashtable iteration order is unspecified, so parameter order can vary; for example,
		// {access_token=t, path=/a b} gives "access_token=t&path=%2Fa+b" or the reverse.
		for(Map.Entry<String, String> entry : params.entrySet())
		{
			String name = entry.getKey();
			String value = entry.getValue();
			queryString.append(separator);

			try
			{
				queryString.append(URLEncoder.encode(name, "UTF-8")).append("=").append(URLEncoder.encode(value, "UTF-8"));
			}
			catch(UnsupportedEncodingException ignore)
			{
			}
			separator = "&";
		}
		return queryString.toString();
	}

	@Override
	protected String getScope()
	{
		// Authorization URL with the client id, code response type and redirect URI; these values
		// are not URL-encoded here.
		return "https://developer.api.bitcasa.com/v1/oauth2/authorize" + "?client_id=" + accountConfig.getProviderClientId() + "&response_type=code" + "&redirect_uri=" + getRedirectUri();
	}

	@Override
	protected String getTokenUrl()
	{
		return "https://developer.api.bitcasa.com/v1/oauth2/token";
	}

	@Override
	protected boolean usesFormBody()
	{
		return false;
	}
	
	@Override
	protected boolean usesGetMethod()
	{
		// False here selects POST when requestAccessToken sends the token request.
		return false;
	}

	@Override
	protected String getRedirectUri()
	{
		return "http://www.provider-app.example/oauth-return";
	}

	@Override
	protected void requestAccessToken(String authorizationCode) throws Exception
	{
		// A null code means a refresh, so the account config is reloaded first to pick up the
		// latest stored key.
		if(authorizationCode == null)
		{
			accountConfig.refreshObject();
		}
		if(authorizationCode == null && StringUtils.isBlank(accountConfig.getAccessKey()))
		{
			throw new Exception("Cannot retrieve/refresh access token");
		}
		else
		{
			// Parameters travel in the URL query of the request, not in a body; a refresh sends
			// the stored access key as refresh_token.
			String data = "secret=" + URLEncoder.encode(accountConfig.getProviderSecret(), "UTF-8");
			if(authorizationCode == null)
			{
				data += "&grant_type=" + URLEncoder.encode("refresh_token", "UTF-8");
				data += "&refresh_token=" + URLEncoder.encode(accountConfig.getAccessKey(), "UTF-8");
			}
			else
			{
				data += "&grant_type=" + URLEncoder.encode("authorization_code", "UTF-8");
				data += "&code=" + URLEncoder.encode(authorizationCode, "UTF-8");
				data += "&redirect_uri=" + URLEncoder.encode(getRedirectUri(), "UTF-8");
			}

			URL url = new URL(getTokenUrl() + "?" + data);
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("Accept", "application/json");

			if(AppLog.isVerbose())
			{
				AppLog.verbose("BitcasaProvider", "Creating access token using url: " + getTokenUrl());
			}
			// Replaces the inherited oauthInfo, with the pattern used to parse dates in the reply;
			// a blank access token is only logged, not thrown.
			oauthInfo = RestRequestExecutor.requestAs(url, usesGetMethod() ? HttpMethod.GET : HttpMethod.POST, headers, null, 30000, OAuthInfo.class, "yyyy-MM-dd'T'HH:mm:ssZ");
			if(StringUtils.isBlank(oauthInfo.getAccessToken()))
			{
				AppLog.error("BitcasaProvider", "Error - access token is null");
			}
			AppLog.verbose("BitcasaProvider", "Access token retrieved");
		}
	}
}
