/*
 * Connects an account to a remote file storage service over HTTPS and serves the ProviderBase
 * operations for lookup, listing, folder creation, download and quota. The login method trades a
 * name and password for OAuth token and consumer values kept in the AccountConfig, and
 * createConsumer turns them into the consumer that signs each API request. Most public operations
 * call isAvailable to lazily build the shared HTTP client, send their requests, then call
 * closeConnection in a finally block, which releases the client unless inUse is set. JSON replies
 * become ProviderFile objects through fileFromJson or fileFromPath, and fetchFile is the shared
 * single-file lookup that yields null on a 404.
 */
package dk.ixmerex.android.providers.bitcasa;

import dk.ixmerex.android.providers.AccountConfig;
import dk.ixmerex.android.providers.FileTransferOption;
import dk.ixmerex.android.providers.ProviderBase;
import dk.ixmerex.android.providers.RemoteFileInfo;
import dk.ixmerex.android.providers.exceptions.HttpStatusException;
import dk.ixmerex.android.providers.enums.AccountType;
import dk.ixmerex.android.providers.file.FoldersFirstComparator;
import dk.ixmerex.android.providers.file.ProviderFile;
import dk.ixmerex.android.providers.file.ProviderFileFactory;
import dk.ixmerex.android.providers.rest.HttpClientWrapper;
import dk.ixmerex.android.providers.rest.HttpExecutor;
import dk.ixmerex.android.providers.rest.HttpMethod;
import dk.ixmerex.android.providers.rest.RestRequestExecutor;
import dk.ixmerex.android.providers.util.AppLog;
import dk.ixmerex.android.providers.util.DateFormatType;
import dk.ixmerex.android.providers.util.DateParser;
import dk.ixmerex.android.providers.util.StringUtils;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.signature.PlainTextMessageSigner;

import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class UbuntuOneProvider extends ProviderBase {
	/**
	 * Guards the lazy creation in isAvailable so that two threads cannot each log in and build
	 * their own client.
	 */
	Object	syncLock = new Object();

	public UbuntuOneProvider(AccountConfig accountConfig)
	{
		super(accountConfig);
	}

	/**
	 * Null means released; the next isAvailable call builds a new one.
	 */
	private HttpClientWrapper client = null;
	private HttpContext httpContext = new BasicHttpContext();
	/**
	 * Attached to httpContext when the client is first built in isAvailable.
	 */
	private CookieStore cookieStore = new BasicCookieStore();

	@Override
	public boolean isAvailable() {

		// Fast path without locking: an existing client only drops its expired pooled connections.
		if (client != null) {
			client.getConnectionManager().closeExpiredConnections();
		}
		else {
			synchronized (syncLock) {
				// Checked again under the lock because another thread may have built the client
				// while this one waited.
				if (client == null) {
					// A validated login already holds tokens, so only the consumer is rebuilt;
					// otherwise a network login with the stored name and password runs first and
					// persists the tokens.
					if (accountConfig.isLoginValidated()) {
						createConsumer();
					}
					else {
						loginWithStoredCredentials();
					}
					httpContext.setAttribute("http.cookie-store", cookieStore);
					
					client = HttpClientWrapper.create(HttpExecutor.createHttpParams(), 0);
				}
				else {
					client.getConnectionManager().closeExpiredConnections();
				}
			}
		}
		// Returns true whenever it returns; a failed login surfaces as an exception thrown out of
		// login.
		return true;
	}
	
	@Override
	public boolean closeConnection() {
		// While inUse is set, the client survives the finally blocks of every operation; false
		// tells the caller nothing was closed.
		if (inUse==true)
			return false;
		if (client != null) {
			client.release();
		}
		client = null;
		return true;
	}
	

	@Override
	public ProviderFile getChildFile(ProviderFile parent, String fileName) {
		// The child is built as a directory and resolveFile creates it on the server if it is
		// missing.
		return resolveFile(ProviderFileFactory.createChildFile(parent, fileName,
				true, accountConfig));
	}

	@Override
	@SneakyThrows
	public ProviderFile resolveFile(ProviderFile file) {
		if (!accountConfig.isLoginValidated())
			throw new Exception("Login not validated");

		// exists opens and closes its own connection, which is why isAvailable is called again
		// before each later request.
		if (!exists(file)) {
			String url = file.getPath();
			boolean createRoot = true;
			// Folders directly below the root are created as volumes
			if (file.getParent().getPath() != null
					&& file.getParent().getPath().equals("/")) {
				createRoot = false;
				url = "/volumes/~" + url;
			}
			HttpPut put = new HttpPut(apiUri(url));
			if (createRoot) {
				Map<String, String> data = new HashMap<String, String>();
				data.put("resource_path", url);
				data.put("kind", "directory");
				JSONObject body = new JSONObject(data);
				put.setHeader("Content-Type", "application/json");
				put.setEntity(new StringEntity(body.toString(), "UTF-8"));
			}
			HttpResponse response = null;
			try {
				isAvailable();
				response = HttpExecutor.execute(client, null,
						null, put, consumer);
			} finally {
				// Draining the entity hands the pooled connection back before the client is
				// closed.
				if (response != null && response.getEntity() != null)
					response.getEntity().consumeContent();
				closeConnection();
			}
			// Fetched again so the returned object carries server metadata; this is null if the
			// server still answers 404.
			try {
				isAvailable();
				file = fetchFile(file);
			} finally {
				closeConnection();
			}
		}
		return file;
	}

	@Override
	public ProviderFile getFileByPath(String path, boolean isDirectory) {
		try {
			isAvailable();
			return fetchFile(ProviderFileFactory.newFileFromPath(path,
					isDirectory, accountConfig));
		} finally {
			closeConnection();
		}
	}

	
	@Override
	public ProviderFile findChild(ProviderFile parent, String name, boolean isDirectory) {
		try {
			isAvailable();
			return fetchFile(ProviderFileFactory.createChildFile(parent,	name, isDirectory, accountConfig));
		} finally {
			closeConnection();
		}
	}


	/**
	 * Missing files give false; errors other than 404 that outlast the retries in fetchFile
	 * propagate.
	 */
	public boolean exists(ProviderFile file) {
		try {
			isAvailable();
			ProviderFile fetchedFile = fetchFile(file);
			if (fetchedFile != null) {
				return true;
			}
			return false;
		} finally {
			closeConnection();
		}
	}

	@Override
	public InputStream openInputStream(ProviderFile file) throws Exception {

		try {
			isAvailable();
			// Downloads go to the separate content host using the content path read in
			// fileFromJson, not the resource path.
			HttpGet get = new HttpGet(contentUri(file.getContentPath()));
			isAvailable();
			HttpResponse response = HttpExecutor.execute(client, null, null,
					get, consumer);
			return response.getEntity().getContent();

		} finally {
			closeConnection();
		}
	}

	@Override
	@SneakyThrows
	public List<ProviderFile> listFiles(ProviderFile path, boolean foldersOnly) {
		List<ProviderFile> files = new ArrayList<ProviderFile>();
		if (path == null)
			return files;

		isAvailable();
		HttpResponse response = null;
		try {
			// The root "/" maps to the bare user resource, whose JSON lists root_node_path and
			// user_node_paths instead of children.
			String pathString = path.getPath().equals("/") ? ""
					: path.getPath();
			response = HttpExecutor.get(
					client,
					new URI("https", null, "one.ubuntu.com", 443,
							"/api/file_storage/v1" + pathString,
							"include_children=true", null), consumer);
			// A reply whose Content-Type is not JSON is drained and the same request is sent once
			// more; if the header is absent there is no retry, and a second non-JSON body fails in
			// the JSON parser.
			if (response.getFirstHeader("Content-Type") != null
					&& !response.getFirstHeader("Content-Type").getValue()
							.equals("application/json")) {
				if (response.getEntity() != null)
					response.getEntity().consumeContent();
				response = HttpExecutor.get(
						client,
						new URI("https", null, "one.ubuntu.com", 443,
								"/api/file_storage/v1" + pathString,
								"include_children=true", null), consumer);
			}
			JSONObject json = new JSONObject(EntityUtils.toString(response
					.getEntity()));

			// Every root entry becomes a folder through fileFromPath, so foldersOnly changes
			// nothing here; only the root node is marked undeletable.
			if (pathString.equals("")) {
				// User root node
				if (json.has("root_node_path")) {
					ProviderFile rootFile = fileFromPath(
							json.getString("root_node_path"), path);
					rootFile.setDeletable(false);
					files.add(rootFile);
				}
				JSONArray array = json.getJSONArray("user_node_paths");
				for (int i = 0; i < array.length(); i++) {
					files.add(fileFromPath(array.getString(i), path));
				}
			} else {
				JSONArray array = json.getJSONArray("children");
				for (int i = 0; i < array.length(); i++) {
					ProviderFile file = fileFromJson(array.getJSONObject(i),
							path);
					// Files are kept unless foldersOnly asks for directories alone.
					if ((file.isDirectory() || !foldersOnly))
						files.add(file);
				}
			}

		} finally {
			if (response != null && response.getEntity() != null)
				response.getEntity().consumeContent();
			closeConnection();
		}
		// Sorted after the connection is closed, with folders ahead of files.
		Collections.sort(files, new FoldersFirstComparator());
		return files;
	}

	@Override
	public String getFileUrl(ProviderFile file) {
		return "UbuntuOne:/" + file.getPath();
	}


	@Override
	public ProviderFile getRootFolder() {
		// Built locally and never fetched; fetchFile returns this object for "/" and it cannot be
		// selected.
		ProviderFile root = new ProviderFile(null, AccountType.UbuntuOne);		
		root.setPath("/");
		root.setDisplayPath("/");
		root.setDirectory(true);
		root.setSelectable(false);
		return root;
	}

	@Override
	@SneakyThrows
	public RemoteFileInfo getQuota(boolean refreshFiles) {
		if (!accountConfig.isLoginValidated())
			throw new Exception("Login not validated");

		// Without a refresh no request is sent and only the login name is filled in.
		if (refreshFiles) {
			isAvailable();
			HttpResponse response = null;
			try {
				// The bare API path returns the user resource; visible_name fills both name fields
				// and max_bytes and used_bytes give the totals, with a missing field throwing
				// JSONException.
				response = HttpExecutor.get(client, apiUri(null),
						consumer);
				JSONObject json = new JSONObject(EntityUtils.toString(response
						.getEntity()));
				if (json != null) {
					return new RemoteFileInfo(
						json.getString("visible_name"),
						json.getString("visible_name"),
						accountConfig.getLoginName(),
						json.getLong("max_bytes"), json.getLong("used_bytes"));
				}
			} finally {
				if (response != null && response.getEntity() != null)
					response.getEntity().consumeContent();
				closeConnection();
			}
		}
		return new RemoteFileInfo(accountConfig.getLoginName());
	}

	@Override
	public boolean testConnection() {
		// Any failure in the listing propagates as an exception, so reaching true means the root
		// could be listed.
		listFiles(getRootFolder(), false);
		closeConnection();
		return true;
	}
	
	@Override
	public boolean supportsFeature(FileTransferOption feature) {
		// UseTempFileScheme is the only option reported as unsupported; every other one gives
		// true.
		switch (feature) {
		case UseTempFileScheme:
			return false;
		}
		return true;
	}


	
	/**
	 * Null until createConsumer runs; every HttpExecutor call in this class passes it to sign the
	 * request.
	 */
	private OAuthConsumer consumer = null;

 
	public void createConsumer() {
		// An empty configured key or secret falls back to a fixed literal string.
		String consumerKey = StringUtils.isNullOrEmpty(accountConfig
				.getConsumerKey()) ? "YOUR_CONSUMER_KEY" : accountConfig
				.getConsumerKey();
		String consumerSecret = StringUtils.isNullOrEmpty(accountConfig
				.getConsumerSecret()) ? "YOUR_CONSUMER_SECRET" : accountConfig
				.getConsumerSecret();
		consumer = new CommonsHttpOAuthConsumer(consumerKey, consumerSecret);
		// PLAINTEXT signing sends the secrets with each request instead of a hash, so it depends
		// on the HTTPS transport.
		consumer.setMessageSigner(new PlainTextMessageSigner());
		consumer.setTokenWithSecret(accountConfig.getAccessKey(),
				accountConfig.getAccessSecret());
	}
	/**
	 * User paths from the root listing carry no metadata, so each is taken as a visible folder
	 * named by its last segment, for example "/~/Docs" becomes "Docs".
	 */
	private ProviderFile fileFromPath(String filePath, ProviderFile parent) {
		ProviderFile file = new ProviderFile(parent, AccountType.UbuntuOne);
		try {
			File f = new File(filePath);
			file.setName(f.getName());
			file.setPath(filePath);
			file.setDirectory(true);
			file.setHidden(false);
		} catch (Exception ex) {
			AppLog.error("UbuntuOneProvider", "Error in response",ex);
			throw ex;
		}
		return file;
	}

	/**
	 * resource_path and content_path are required and throw when absent; every other field is
	 * optional.
	 */
	private ProviderFile fileFromJson(JSONObject json, ProviderFile parent)
			throws JSONException {
		ProviderFile file = new ProviderFile(parent, AccountType.UbuntuOne);
		try {
			String resourcePath = json.getString("resource_path");
			File f = new File(resourcePath);
			file.setName(f.getName());
			file.setPath(resourcePath);

			file.setContentPath(json.getString("content_path"));
			if (json.has("when_created")) {
				file.setCreated(DateParser.parseDate(
						(String) json.get("when_created"),
						DateFormatType.ISO8601));
			}
			if (json.has("when_changed")) {
				file.setModified(DateParser.parseDate(
						(String)json.get("when_changed"),
						DateFormatType.ISO8601));
			}
			if (json.has("kind")) {
				file.setDirectory(json.getString("kind").equals("directory"));
			}
			if (json.has("hash")) {
				file.setHash(json.getString("hash"));
			}
			if (json.has("public_url")) {
				file.setSharedLink(json.getString("public_url") == null ? ""
						: json.getString("public_url"));
			}
			if (json.has("is_public")) {
				file.setShared(json.getBoolean("is_public"));
			}
			
			// An unreadable size becomes 0 instead of failing the whole entry.
			try {
				if (json.has("size")) {
					file.setSize(json.getLong("size"));
				}
			}
			catch (Exception ex) {
				file.setSize(0);
			}
			// Folder paths gain a trailing slash, "/~/Docs" becoming "/~/Docs/", which apiUri
			// strips again before building a request.
			if (file.isDirectory() && !file.getPath().endsWith("/"))
				file.setPath(file.getPath() + "/");
			file.setHidden(false);
		} catch (Exception ex) {
			AppLog.error("UbuntuOneProvider", "Error in response",ex);
			throw ex;
		}

		return file;
	}
	/**
	 * Example: "/~/Docs/" becomes the API base path followed by "/~/Docs"; the four-argument URI
	 * constructor quotes illegal characters such as spaces.
	 */
	private URI apiUri(String subPath) throws URISyntaxException {
		if (subPath == null)
			return new URI("https", "one.ubuntu.com",
					"/api/file_storage/v1", null);
		if (subPath.endsWith("/"))
			subPath = subPath.substring(0, subPath.length() - 1);
		return new URI("https", "one.ubuntu.com", "/api/file_storage/v1"
				+ subPath, null);
	}

	@SneakyThrows
	private URI contentUri(String contentPath) {
		return new URI("https", "files.one.ubuntu.com", contentPath, null);
	}

	@SneakyThrows
	private ProviderFile fetchFile(ProviderFile file) {
		// The root is never requested; the locally built root folder is returned instead.
		if (!file.getPath().equals("/")) {
			// Up to five attempts; a 404 means the file does not exist
			int tries = 0;
			// Each attempt sends one GET; a 404 returns null at once, other errors are retried and
			// the fifth failure is rethrown.
			while (tries < 5) {
				tries++;

				HttpResponse response = null;
				try {
					response = HttpExecutor.get(client, apiUri(file.getPath()),
							consumer);
					JSONObject json = new JSONObject(EntityUtils
							.toString(response.getEntity()));
					return fileFromJson(json, file.getParent());
				} catch (Exception ex) {
					if (ex instanceof HttpStatusException) {
						if (((HttpStatusException) ex).getStatusCode() == HttpURLConnection.HTTP_NOT_FOUND) {
							return null;
						}
					}
					if (tries == 5)
						throw ex;
				} finally {
					// Drained on every attempt so the pooled connection is free for the next try.
					if (response != null && response.getEntity() != null)
						response.getEntity().consumeContent();
				}
			}
			return null;
		} else
			return getRootFolder();
	}
	
	
	
	/**
	 * login clears the stored password after a success, so a later call here sends a null
	 * password.
	 */
	private void loginWithStoredCredentials() {
		login(accountConfig.getLoginName(), accountConfig.getPassword(), null);		
	}
	
	/**
	 * Posts JSON credentials; on success the token and consumer pairs replace those in the config,
	 * the login is marked validated, the password is cleared, the config is persisted and the
	 * consumer is rebuilt.
	 */
	@SneakyThrows
	public void login(String username, String password, String oathToken) {

		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/json");
		headers.put("Accept", "application/json");
		String requestBody = buildLoginBody(username, password, oathToken);

		URL url = new URL("https://login.ubuntu.com/api/v2/tokens/oauth");
        HttpURLConnection connection = RestRequestExecutor.openConnection(url, HttpMethod.POST, headers, requestBody, true, 10000);
        connection.connect();        
        RestRequestExecutor.checkErrors(connection);
		JSONObject json = RestRequestExecutor.parseJson(connection);
		accountConfig.setAccessKey(json.getString("token_key"));
		accountConfig.setAccessSecret(json.getString("token_secret"));
		accountConfig.setConsumerKey(json.getString("consumer_key"));
		accountConfig.setConsumerSecret(json.getString("consumer_secret"));
		accountConfig.setLoginValidated(true);
		accountConfig.setPassword(null);
		accountConfig.setLoginName(username);
		accountConfig.persistObject();
		createConsumer();
	}
	
	private static String buildLoginBody(String emailAddress, String password, String oathToken) {
		String result = "";
		// quote escapes each value and wraps it in double quotes, keeping the hand-built body
		// valid JSON.
		result += "{  \"email\": " + JSONObject.quote(emailAddress) + ",";
		result += "  \"password\": " + JSONObject.quote(password) + ",";
		result += "  \"token_name\": \"android-cloud-api\"";
		// The one-time code is included only when it is non-empty.
		if (oathToken != null && oathToken.length() > 0) {
			result += ",  \"otp\": " + JSONObject.quote(oathToken);
		}
		result += "}";
		return result;
	}
	


}
