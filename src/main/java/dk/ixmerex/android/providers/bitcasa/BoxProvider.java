/*
 * Adapts the Box REST API to the shared provider interface, with OAuth2 token handling left to the
 * base class and each call sent through executeAuthorized or openAuthorizedConnection to URLs
 * built by BoxApi.uriBuilder. Box ids serve as paths: every ProviderFile gets its Box id as both
 * string id and path, and the root folder is id "0". Folder contents are fetched 500 entries per
 * request, following offsets until a short page, then sorted folders first. findChild, and through
 * it getChildFile and resolveFile, search that full listing, so each name lookup costs a complete
 * listing of the parent.
 */
package dk.ixmerex.android.providers.bitcasa;

import android.net.Uri;

import dk.ixmerex.android.providers.AccountConfig;
import dk.ixmerex.android.providers.FileTransferOption;
import dk.ixmerex.android.providers.OAuth2ProviderBase;
import dk.ixmerex.android.providers.RemoteFileInfo;
import dk.ixmerex.android.providers.api.box.BoxApi;
import dk.ixmerex.android.providers.api.box.json.model.BoxFile;
import dk.ixmerex.android.providers.api.box.json.model.BoxFileList;
import dk.ixmerex.android.providers.api.box.json.model.BoxUser;
import dk.ixmerex.android.providers.enums.AccountType;
import dk.ixmerex.android.providers.file.FoldersFirstComparator;
import dk.ixmerex.android.providers.file.ProviderFile;
import dk.ixmerex.android.providers.request.HttpRequestData;
import dk.ixmerex.android.providers.rest.HttpExecutor;
import dk.ixmerex.android.providers.rest.HttpMethod;
import dk.ixmerex.android.providers.util.AppLog;
import dk.ixmerex.android.providers.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class BoxProvider extends OAuth2ProviderBase {

	public BoxProvider(AccountConfig config) {
		super(config);
		
		// With no access key, or when reading it throws, the login is marked unvalidated, and
		// getQuota then refuses to run.
		try {
			if (StringUtils.isEmpty(config.getAccessKey()))
				config.setLoginValidated(false);
		}
		catch (Exception ex) {
			config.setLoginValidated(false);
		}
	}

	/**
	 * This flag and usesGetMethod are read by OAuth2ProviderBase, which defines what they change
	 * in the token request.
	 */
	@Override
	protected boolean usesFormBody() {
		return true;
	}

	@Override
	protected boolean usesGetMethod() {
		return false;
	}

	@Override
	protected String getScope() {
		// Returns the complete authorization URL rather than a scope list, and its redirect_uri
		// must stay identical to the value getRedirectUri returns.
		return "https://api.box.com/oauth2/authorize?response_type=code&client_id=" + accountConfig.getProviderClientId() + "&redirect_uri=https://www.sync-app.example/oauth-return";
	}

	@Override
	protected String getTokenUrl() {
		return "https://api.box.com/oauth2/token";
	}

	@Override
	protected String getRedirectUri() {		
		return "https://www.sync-app.example/oauth-return";
	}

	@Override
	public boolean isAvailable() {
		// Each request opens its own connection, so there is no client to check here or to release
		// in closeConnection.
		return true;
	}

	@Override
	public boolean closeConnection() {
		return true;
	}
	
	@Override
	public ProviderFile getChildFile(ProviderFile folder, String name) throws Exception {
		// do we already have child with name?
		ProviderFile childFile = findChild(folder, name, true);
		if (childFile == null) {
			// no, create new
			JSONObject jsonFolder = new JSONObject();
			jsonFolder.put("id", folder.getStringId());
			
			JSONObject jsonRequest = new JSONObject();
			jsonRequest.put("name", name);
			jsonRequest.put("parent", jsonFolder);
			
			Map<String,String> headers = new HashMap<String,String>();
			headers.put("Content-Type", "application/json");
			
			// The final argument is the date pattern used to parse the timestamps in the response.
			BoxFile f  = executeAuthorized(new URL(BoxApi.uriBuilder("folders").build().toString()), HttpMethod.POST, headers, jsonRequest.toString(), BoxFile.class, "yyyy-MM-dd'T'HH:mm:ssZ");
			childFile = toProviderFile(f, folder);
		}
		return childFile;
	}
	
	@Override
	public ProviderFile resolveFile(ProviderFile file) throws Exception {
		// resolve target file name in path; getChildFile makes the folder when it is missing
		return file.isDirectory() ? getChildFile(file.getParent(), file.getName())
				: findChild(file.getParent(), file.getName(), true);
	}
	
	@Override
	public ProviderFile getFileByPath(String fileId, boolean isFolder) throws Exception {
		// The argument is a Box id, not a path; "0" gives the root without a request, and any
		// other id is converted with no parent.
		return fetchFileById(null, fileId, isFolder);
	}

	@Override
	public ProviderFile findChild(ProviderFile parent, String name, boolean isFolder) throws Exception {		
		// A linear scan that returns the first exact, case-sensitive name match, or null when none
		// matches; isFolder is not consulted.
		List<ProviderFile> children = listFiles(parent, false);
		// check if a child has the given name
		for (ProviderFile file : children)
			if (file.getName().equals(name))
				return file;
		return null;
	}
	
	@Override
	public InputStream openInputStream(ProviderFile file) throws Exception {
		// Downloads from files/{id}/content. The final flag is true only for files larger than 100
		// MiB (104,857,600 bytes), so a 150 MiB file passes true and a 50 MiB file false.
		HttpURLConnection connection = openAuthorizedConnection(new URL(BoxApi.uriBuilder("files").appendEncodedPath(file.getStringId()).appendPath("content").build().toString()), 
				HttpMethod.GET, 
				null, 
				null, 
				true, 
				file.getSize() > 100 * 1024 * 1024);
		
		return connection.getInputStream();
	}

	@Override
	public HttpRequestData getFileLink(ProviderFile file) throws Exception {
		// The token is refreshed first because it is written into the link itself as an
		// access_token query parameter, so the link needs no Authorization header; the MIME type
		// is guessed from the file name.
		ensureAccessToken(false);
			
		String contentUrl = new URL(BoxApi.uriBuilder("files").appendEncodedPath(file.getStringId()).appendPath("content").build().toString()).toString() + "?access_token=" + oauthInfo.getAccessToken();
		return new HttpRequestData(contentUrl, HttpExecutor.guessMimeType(file.getName()), null, file.getName(), null, null);
	}

	@Override
	public List<ProviderFile> listFiles(ProviderFile directory, boolean cachedOnly) throws Exception {
		List<ProviderFile> results = new ArrayList<ProviderFile>();
		// A null directory yields an empty list without any request.
		if (directory != null) {		
			// List files in this directory
			int limit = 500;
			results = listFilesPaged(directory, cachedOnly, limit, 0);
			Collections.sort(results, new FoldersFirstComparator());
		}
		
		return results;
	}
	
	@Override
	public String getFileUrl(ProviderFile file) {
		return "Box:/" + file.getDisplayPath();
	}

	@Override
	public ProviderFile getRootFolder() {
		// A new root object is built on every call, with id and path "0" and display path "/".
		ProviderFile rootFolder = new ProviderFile(null, AccountType.BoxNET);
		rootFolder.setStringId("0");
		rootFolder.setPath("0");
		rootFolder.setDisplayPath("/");
		rootFolder.setDirectory(true);
		return rootFolder;
	}

	@Override
	public RemoteFileInfo getQuota(boolean quotaOnly) throws Exception {
		// When quotaOnly is false, no request is made and only the stored login name is returned.
		if (!accountConfig.isLoginValidated())
			throw new Exception("Login not validated");
		
		RemoteFileInfo info = null;
		if (quotaOnly) {
			BoxUser user = executeAuthorized(new URL(BoxApi.uriBuilder("users/me").build().toString()), HttpMethod.GET, null, null, BoxUser.class, "yyyy-MM-dd'T'HH:mm:ssZ");
			if (user != null) {
				if (AppLog.isVerbose()) {
					AppLog.verbose("BoxProvider", "Got user info");
					AppLog.verbose("BoxProvider", "Name: " + user.getName());
					AppLog.verbose("BoxProvider", "Quota: " + user.getQuotaBytesTotal());
					AppLog.verbose("BoxProvider", "Quota used: " + user.getQuotaBytesUsed());
					AppLog.verbose("BoxProvider", "Max upload size: " + user.getMaxUploadSize());
				}
				// Side effect: the account's login name is overwritten with the Box user name
				// before the info object is built.
				accountConfig.setLoginName(user.getName());
				info = new RemoteFileInfo(accountConfig.getLoginName(), user.getName(), null, user.getQuotaBytesTotal(), user.getQuotaBytesUsed(), user.getMaxUploadSize());
			}
			else {
				info = new RemoteFileInfo(accountConfig.getLoginName());
			}
		}
		else {
			info = new RemoteFileInfo(accountConfig.getLoginName());
		}

		return info;		
	}

	@Override
	public boolean testConnection() throws IOException {
		URL url = new URL("https://www.box.com/");
		HttpURLConnection conn = (HttpURLConnection)url.openConnection();
		try {
			conn.setRequestMethod("HEAD"); 
			// Only a 200 answer to the HEAD request counts as connected; the connection is closed
			// in every case.
			return conn.getResponseCode() == HttpURLConnection.HTTP_OK;
		} finally {
			conn.disconnect();
		}
	}

	@Override
	public boolean supportsFeature(FileTransferOption feature) {
		// Three options are switched off; every other option is reported as supported.
		switch (feature) {
			case UseTempFileScheme: return false;
			case SupportNestedFoldersCreation: return false;
			case DeleteOldFileBeforeTransfer: return false;
			default: return true; 
		}
	}
	
	private ProviderFile toProviderFile(BoxFile boxFile, ProviderFile parent) {
		
		ProviderFile targetFile = new ProviderFile(parent, AccountType.BoxNET);
		try {
			targetFile.setName(boxFile.getName());
			targetFile.setStringId(boxFile.getId());
			targetFile.setPath(boxFile.getId());
			// The type is compared case-insensitively with "folder"; any other value makes a file.
			// A null type throws here, and that error is logged and rethrown below. No display
			// path is set.
			targetFile.setDirectory(boxFile.getType().toLowerCase(Locale.US).equals("folder"));
			targetFile.setHidden(false);
			targetFile.setSize(boxFile.getSize());
			targetFile.setModified(boxFile.getModified_at());
			targetFile.setCreated(boxFile.getCreated_at());
			targetFile.setHash(boxFile.getSha1());
			targetFile.setDescription(boxFile.getDescription());
			targetFile.setParent(parent);
			return targetFile;
		}
		catch (Exception e) {
			AppLog.error("BoxProvider", "Error in response", e);
			throw e;
		}				
	}

	private ProviderFile fetchFileById(ProviderFile parent, String id, boolean isFolder) throws Exception {
		ProviderFile result;
		// Id "0" is answered locally by getRootFolder; any other id is fetched from folders/{id}
		// or files/{id}, depending on isFolder.
		if (id.equals("0")){
			result = getRootFolder();
		}
		else {
			BoxFile f = executeAuthorized(new URL(BoxApi.uriBuilder(isFolder ? "folders" : "files").appendEncodedPath(id).build().toString()), HttpMethod.GET, null, null, BoxFile.class, "yyyy-MM-dd'T'HH:mm:ssZ");
			result = toProviderFile(f, parent);
		}
		return result;
	}

	private List<ProviderFile> listFilesPaged(ProviderFile directory, boolean cachedOnly, int limit, int offset) throws Exception {
		// Recurses one page at a time. With limit 500 and 1,200 items, the requests use offsets 0,
		// 500 and 1000; the third returns 200 entries and stops the recursion. An exact multiple
		// such as 1,000 items costs one extra request that returns no entries. cachedOnly is only
		// passed along.
		List<ProviderFile> results = new ArrayList<ProviderFile>();
		Uri.Builder builder = BoxApi.uriBuilder("folders")
				.appendPath(directory.getStringId())
				.appendPath("items")
				.appendQueryParameter("fields", "name,etag,modified_at,created_at,size,sha1,type,id")
				.appendQueryParameter("limit", String.valueOf(limit));
		
		// The first page is sent without an offset parameter.
		if (offset > 0) 
			builder.appendQueryParameter("offset", String.valueOf(offset));

		// Get results
		BoxFileList boxFiles = executeAuthorized(new URL(builder.build().toString()), HttpMethod.GET, null, null, BoxFileList.class, "yyyy-MM-dd'T'HH:mm:ssZ");
		// A null response or null entries array ends the listing at this page, with no error.
		if (boxFiles!=null && boxFiles.getEntries() != null) {			
			for (int i = 0; i < boxFiles.getEntries().length; i++) {					
				BoxFile boxFile = boxFiles.getEntries()[i];
				results.add(toProviderFile(boxFile, directory));
			}
			// get next page
			if (boxFiles.getEntries().length == limit) {
				results.addAll(listFilesPaged(directory, cachedOnly, limit, offset + limit));
			}
		}
		return results;
	}
	
}
