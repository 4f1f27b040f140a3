/*
 * Adapts the Copy REST API to the provider interface, sending requests signed with OAuth1 through
 * a lazily created Apache HTTP client. Almost every network method first calls isAvailable, which
 * builds the client and, for a validated login, the OAuth consumer. It then calls closeConnection
 * in a finally block, which releases the client unless inUse is set, so a client usually lives for
 * a single call. Copy ids fill both the id and the path of each ProviderFile. Download and
 * folder-creation URLs are built from the path with its first five characters removed, while
 * listings append the whole path to the metadata URL.
 */
package dk.ixmerex.android.providers.bitcasa;

import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dk.ixmerex.android.providers.AccountConfig;
import dk.ixmerex.android.providers.FileTransferOption;
import dk.ixmerex.android.providers.OAuth1ProviderBase;
import dk.ixmerex.android.providers.RemoteFileInfo;
import dk.ixmerex.android.providers.api.copy.json.model.CopyFile;
import dk.ixmerex.android.providers.api.copy.json.model.CopyUser;
import dk.ixmerex.android.providers.enums.AccountType;
import dk.ixmerex.android.providers.file.FoldersFirstComparator;
import dk.ixmerex.android.providers.file.ProviderFile;
import dk.ixmerex.android.providers.rest.EndpointRegistry;
import dk.ixmerex.android.providers.rest.HttpClientWrapper;
import dk.ixmerex.android.providers.rest.HttpExecutor;
import dk.ixmerex.android.providers.util.AppLog;
import dk.ixmerex.android.providers.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.signature.PlainTextMessageSigner;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class CopyProvider extends OAuth1ProviderBase {

	/**
	 * Null until isAvailable creates it, and reset to null by closeConnection.
	 */
	private HttpClientWrapper httpClient = null;
	private HttpContext httpContext = new BasicHttpContext();
	private CookieStore cookieStore = new BasicCookieStore();
	/**
	 * Built only when the login is validated at client creation; otherwise it stays null and
	 * requests are passed a null consumer.
	 */
	private OAuthConsumer oauthConsumer = null;
	/**
	 * Guards the creation of the client in isAvailable.
	 */
	private Object lock = new Object();
	private EndpointRegistry endpoint;
	private Gson gson;
	/**
	 * Applied to every request: API version 1, a JSON Accept header and keep-alive.
	 */
	private List<Header> defaultHeaders;

	public CopyProvider(AccountConfig accountConfig) {
		super(accountConfig);
		
		// Setup API endpoint
		initEndpoint();
		
		gson = new GsonBuilder().create();
		
		// Setup headers
		defaultHeaders = new ArrayList<Header>();
		defaultHeaders.add(new BasicHeader("X-Api-Version", "1"));
		defaultHeaders.add(new BasicHeader("Accept", "application/json"));
		defaultHeaders.add(new BasicHeader("Connection", "keep-alive"));
		
		try {
			if (StringUtils.isEmpty(accountConfig.getAccessKey()))
				accountConfig.setLoginValidated(false);
		}
		catch (Exception ex) {
			accountConfig.setLoginValidated(false);
		}
	}

	@Override
	public boolean isAvailable() {
		// Uses double-checked creation. An existing client only has its expired connections
		// closed, while creation happens under the lock after a second null check, so concurrent
		// callers build only one client. It always returns true.
		if (httpClient != null) {
			httpClient.getConnectionManager().closeExpiredConnections();
		}
		else {
			synchronized (lock) {					
				if (httpClient == null) {
					if (accountConfig.isLoginValidated())
						configureOAuth();

					// The cookie store is attached to the shared context before the client exists,
					// so requests in the same context share cookies.
					httpContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
			
					httpClient = HttpClientWrapper.create(HttpExecutor.createHttpParams(), 0);
				}
				else {
					httpClient.getConnectionManager().closeExpiredConnections();
				}	
			}		
		}
		return true;
	}

	@Override
	public boolean closeConnection() {
		// While the base class marks the provider in use, the client is kept and false is
		// returned. Otherwise it is released and cleared, so the next isAvailable builds a new
		// client and reconfigures OAuth.
		if (inUse)
			return false;
		
		if (httpClient != null) {
			httpClient.release();					
		}
		
		httpClient = null;
		return true;
	}
	
	@Override
	public ProviderFile getChildFile(ProviderFile folder, String name) {
		try {
			
			// can we create subfolders on this level?
			if (folder.getPath().length() == 0)
				throw new Exception("Copy.com doesn't support creating folders here");

			// do we already have child with name?
			ProviderFile childFile = findChild(folder, name, true);
			if (childFile == null) {
				// no, create new
				try {
					isAvailable();
					// The URL keeps the folder path from index 5 on; a 12-character path keeps its
					// last 7 characters, followed by "/" and the encoded name. Checked exceptions
					// leave through sneakyThrow even though the method declares none.
					CopyFile f  = dk.ixmerex.android.providers.rest.RestRequestExecutor.executeRequest(CopyFile.class, gson, httpClient, new HttpPost("https://api.copy.com/rest/files" + folder.getPath().substring(5) + "/" + Uri.encode(name)), oauthConsumer, defaultHeaders, true);
					childFile = toProviderFile(f, folder);
				}
				finally {
					closeConnection();
				}
			}
			return childFile;
		}
		catch (Exception ex) {
			throw sneakyThrow(ex);
		}
	}
	
	@Override
	public ProviderFile getFileByPath(String fileId, boolean isFolder) {
		try {
			isAvailable();
			// The id is appended directly to the metadata URL. Any failure is logged at debug
			// level and turns into a null result rather than an exception.
			CopyFile f = dk.ixmerex.android.providers.rest.RestRequestExecutor.executeGet(CopyFile.class, gson, httpClient, endpoint.buildUrl(CopyFile.class) + fileId, oauthConsumer, defaultHeaders, true);
			return toProviderFile(f, null);
		}
		catch (Exception e) {
			AppLog.debug("CopyProvider", "Error getting Copy file from id: " + fileId, e);
			return null;
		}
		finally {
			closeConnection();
		}
	}
	
	@Override
	public InputStream openInputStream(ProviderFile file) throws Exception {
		try {
			isAvailable();			
			// Path characters are percent-encoded except "/", so folder separators stay in the
			// URL.
			HttpGet request = new HttpGet("https://api.copy.com/rest/files" + Uri.encode(file.getPath().substring(5), "/"));
			for (Header h : defaultHeaders)
				request.setHeader(h);
			
			isAvailable();
			HttpResponse response = HttpExecutor.execute(httpClient, null, null, request, oauthConsumer);			
			return response.getEntity().getContent();
		}
		finally {
			closeConnection();
		}
	}

	@Override
	public InputStream openInputStreamAt(ProviderFile file, long atPos) throws Exception {
		try {
			isAvailable();			
			HttpGet request = new HttpGet("https://api.copy.com/rest/files" + Uri.encode(file.getPath().substring(5), "/"));
			for (Header h : defaultHeaders)
				request.setHeader(h);			
			
			// An open-ended range: atPos 1024 gives "bytes=1024-", which asks for everything from
			// byte 1024 to the end.
			request.setHeader("Range", "bytes=" + atPos + "-");
			
			isAvailable();
			HttpResponse response = HttpExecutor.execute(httpClient, null, null, request, oauthConsumer);			
			return response.getEntity().getContent();
		}
		finally {
			closeConnection();
		}
	}
			
	@Override
	public List<ProviderFile> listFiles(ProviderFile directory, boolean cachedOnly) throws Exception {
		List<ProviderFile> results = new ArrayList<ProviderFile>();
		if (directory != null) {
			try {
				// List files in this directory
				isAvailable();
				// For the root's empty path this is the bare metadata URL. The children of the
				// returned entry become the results, and sorting waits until the client has been
				// closed.
				CopyFile f = dk.ixmerex.android.providers.rest.RestRequestExecutor.executeGet(CopyFile.class, gson, httpClient, endpoint.buildUrl(CopyFile.class) + Uri.encode(directory.getPath(), "/"), oauthConsumer, defaultHeaders, true);
				for (CopyFile cf : f.getChildren())
					results.add(toProviderFile(cf, directory));
			}
			finally {
				closeConnection();
			}
			Collections.sort(results, new FoldersFirstComparator());
		}
		return results;
	}
	
	@Override
	public String getFileUrl(ProviderFile file) {
		return "Copy:/" + file.getDisplayPath();
	}

	@Override
	public ProviderFile getRootFolder() {
		ProviderFile rootFolder = new ProviderFile(null, AccountType.Copy);
		// Id, path and display path are all empty, and this empty path is what getChildFile uses
		// to recognise the root.
		rootFolder.setStringId("");
		rootFolder.setPath("");
		rootFolder.setDisplayPath("");
		rootFolder.setDirectory(true);
		return rootFolder;
	}

	@Override
	public RemoteFileInfo getQuota(boolean quotaOnly) throws Exception {
		if (!accountConfig.isLoginValidated())
			throw new Exception("Login not validated");
		
		RemoteFileInfo info = null;
		if (quotaOnly) {
			try {
				isAvailable();
				CopyUser user = dk.ixmerex.android.providers.rest.RestRequestExecutor.executeGet(CopyUser.class, gson, httpClient, endpoint.buildUrl(CopyUser.class), oauthConsumer, defaultHeaders, true);
				if (user != null) {
					// The stored login name becomes "First Last", and the quota figures come from
					// the user's storage block.
					accountConfig.setLoginName(user.getFirstName() + " " + user.getLastName());
					info = new RemoteFileInfo(accountConfig.getLoginName(), accountConfig.getLoginName(), user.getEmail(), user.getStorage().getQuota(), user.getStorage().getUsed());
				}
				else {
					info = new RemoteFileInfo(accountConfig.getLoginName());
				}
			}
			finally {
				closeConnection();
			}
		}
		else {
			info = new RemoteFileInfo(accountConfig.getLoginName());
		}

		return info;		
	}

	@Override
	public boolean testConnection() throws IOException {
		URL url = new URL("https://www.copy.com/");
		HttpURLConnection conn = (HttpURLConnection)url.openConnection();
		conn.setRequestMethod("HEAD"); 
		return conn.getResponseCode() == HttpURLConnection.HTTP_OK;
	}

	@Override
	public boolean supportsFeature(FileTransferOption feature) {
		switch (feature) {
			case UseTempFileScheme: return false;
			case SupportNestedFoldersCreation: return false;
			case DeleteOldFileBeforeTransfer: return false;			
			default: return true; 
		}
	}
		
	public void configureOAuth() {	
		// Uses PLAINTEXT signing with the client id and secret, plus the stored access token and
		// secret; the consumer keeps whatever token was stored when it was built.
		oauthConsumer = new CommonsHttpOAuthConsumer(accountConfig.getProviderClientId(), accountConfig.getProviderSecret());
		oauthConsumer.setMessageSigner(new PlainTextMessageSigner());
		oauthConsumer.setTokenWithSecret(accountConfig.getAccessKey(), accountConfig.getAccessSecret());
	}
	
	@Override
	protected String getRequestTokenUrl() {
		return "https://api.copy.com/oauth/request";
	}

	@Override
	protected String getAuthorizeUrl() {		
		return "https://www.copy.com/applications/authorize";
	}

	@Override
	protected String getAccessTokenUrl() {
		return "https://api.copy.com/oauth/access";
	}

	private void initEndpoint() {
		this.endpoint = new CopyEndpoint(this, "https://api.copy.com/rest");
	}
	
	private ProviderFile toProviderFile(CopyFile copyFile, ProviderFile folder) {		
		ProviderFile targetFile = new ProviderFile(folder, AccountType.Copy);
		try {
			// Any type other than exactly "file" counts as a directory.
			targetFile.setDirectory(!copyFile.getType().equals("file"));
			targetFile.setName(copyFile.getName());
			targetFile.setStringId(copyFile.getId());
			targetFile.setPath(copyFile.getId());
			targetFile.setSize(copyFile.getSize());
			targetFile.setHidden(false);
			// Copy reports seconds; for example, 1,000 becomes 1,000,000 milliseconds.
			targetFile.setModified(copyFile.getDateLastSynced() * 1000L);
			// Without a parent display path the name is placed under "[SyncFolder]/". Otherwise it
			// is appended to the parent's path with a trailing slash, so "docs/" plus "a" gives
			// "docs/a/", and this happens for files too.
			if (folder == null || folder.getDisplayPath() == null) {
				targetFile.setDisplayPath("[SyncFolder]/" + copyFile.getName());
			}
			else {
				targetFile.setDisplayPath(folder.getDisplayPath() + copyFile.getName() + "/");
			}
			return targetFile;
		}
		catch (Exception e) {
			AppLog.error("CopyProvider", "Error in response", e);
			throw e;
		}				
	}	

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased, so the original exception propagates unchanged; the
		// RuntimeException return type only lets callers write throw sneakyThrow(ex).
		throw (T) thrown;
	}
	
}
