/*
 * Adapts a remote drive's REST API to the provider interface with OAuth2. Authenticated requests
 * go through openConnection, requestJson or requestObject: each appends the access token as a
 * query parameter, and on a 401 response fetches a new token once, swaps it into the URL and
 * retries. Folder listings come from listFilesPage, which follows paging links recursively, and
 * each entry is mapped to a ProviderFile by parseFileModel. Single objects returned by creation or
 * path lookup go through parseFileJson. getChildFile and findChild scan the parent's full listing
 * by exact name, and getChildFile posts a create request only when no match is found.
 */
package dk.ixmerex.android.providers.bitcasa;

import android.net.Uri;

import dk.ixmerex.android.providers.AccountConfig;
import dk.ixmerex.android.providers.FileTransferOption;
import dk.ixmerex.android.providers.OAuth2ProviderBase;
import dk.ixmerex.android.providers.RemoteFileInfo;
import dk.ixmerex.android.providers.api.skydrive.SkyDriveUrls;
import dk.ixmerex.android.providers.api.skydrive.json.model.SkyDriveFile;
import dk.ixmerex.android.providers.api.skydrive.json.model.SkyDriveFileWrapper;
import dk.ixmerex.android.providers.enums.AccountType;
import dk.ixmerex.android.providers.exceptions.HttpErrorResponseException;
import dk.ixmerex.android.providers.file.ProviderFile;
import dk.ixmerex.android.providers.rest.HttpExecutor;
import dk.ixmerex.android.providers.rest.HttpMethod;
import dk.ixmerex.android.providers.rest.RestRequestExecutor;
import dk.ixmerex.android.providers.request.HttpRequestData;
import dk.ixmerex.android.providers.util.AppLog;
import dk.ixmerex.android.providers.util.DateFormatType;
import dk.ixmerex.android.providers.util.DateParser;
import dk.ixmerex.android.providers.util.QueryParser;
import dk.ixmerex.android.providers.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SkyDriveProvider extends OAuth2ProviderBase {

	Object lock = new Object();

	public SkyDriveProvider(AccountConfig accountConfig) {
		super(accountConfig);
	}

	@Override
	public boolean isAvailable() {
		return true;
	}

	@Override
	public boolean closeConnection() {
		return true;
	}

	@Override
	public ProviderFile getChildFile(ProviderFile parent, String fileName) throws Exception {
		// findChild is asked for directories only, so a file with the same name does not count as
		// a match and creation is attempted.
		ProviderFile existing = findChild(parent, fileName, true);
		if (existing != null) {
			return existing;
		}
		// The new item is created by POSTing a JSON body holding only the name to the parent's id
		// path. The response is mapped with the parent, so its display path extends the parent's.
		JSONObject body = new JSONObject();
		body.put("name", fileName);

		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/json; charset=UTF-8");

		return parseFileJson(requestJson(SkyDriveUrls.apiRoot().appendEncodedPath(parent.getStringId()), HttpMethod.POST, headers, body.toString()), parent);
	}

	@Override
	public ProviderFile resolveFile(ProviderFile fileToResolve) throws Exception {
		// Directories are resolved through getChildFile, which creates them when missing. Files
		// are only looked up, with all entries listed, so a missing file yields null.
		return fileToResolve.isDirectory() ? getChildFile(fileToResolve.getParent(), fileToResolve.getName())
				: findChild(fileToResolve.getParent(), fileToResolve.getName(), false);
	}

    @Override
    public ProviderFile getFileByPath(String path, boolean directory) throws Exception {
        // The path is appended unencoded to the API root and the directory flag is ignored. The
        // result has no parent, so parseFileJson gives it a display path under the [SyncFolder]/
        // prefix.
        return parseFileJson(requestJson(SkyDriveUrls.apiRoot().appendEncodedPath(path), HttpMethod.GET, null, null), null);
    }

	@Override
	public ProviderFile findChild(ProviderFile parent, String fileName, boolean directory) throws Exception {
		// Lists every page of the parent and returns the first entry whose name matches exactly
		// and case-sensitively, or null when none does. With directory true the server filters to
		// folders and albums, so same-named files are never seen.
		List<ProviderFile> children = listFiles(parent, directory);
		for (ProviderFile child : children) {
			if (child.getName().equals(fileName)) {
				return child;
			}
		}
		return null;
	}

	@Override
	public InputStream openInputStream(ProviderFile sourceFile) throws Exception {
		// openConnection adds the token and retries once on a 401.
		return openConnection(SkyDriveUrls.apiRoot().appendEncodedPath(sourceFile.getStringId() + "/content").appendQueryParameter("return_ssl_resources", "true"), HttpMethod.GET, null, null).getInputStream();
	}

	@Override
	public HttpRequestData getFileLink(final ProviderFile sourceFile) throws Exception {
		// Builds the same content URL as openInputStream but returns it instead of opening it,
		// with the current access token embedded as a query parameter. The MIME type is guessed
		// from the file name.
		Uri.Builder ub = SkyDriveUrls.apiRoot().appendEncodedPath(sourceFile.getStringId() + "/content").appendQueryParameter("return_ssl_resources", "true");
		addAccessToken(ub);
		return new HttpRequestData(ub.build().toString(), HttpExecutor.guessMimeType(sourceFile.getName()), null, sourceFile.getName(), null, null);
	}

	@Override
	public List<ProviderFile> listFiles(ProviderFile folderToList, boolean directoriesOnly) throws Exception {
		List<ProviderFile> providerFiles = new ArrayList<ProviderFile>();
		// A null folder yields an empty list rather than an error. Pages hold 200 entries;
		// listFilesPage fetches the later pages itself.
		if (folderToList!=null) {
			providerFiles = listFilesPage(folderToList, directoriesOnly, "200", null);
		}
		return providerFiles;
	}

	@Override
	public String getFileUrl(final ProviderFile file) {
		return "OneDrive:/" + file.getDisplayPath();
	}

	@Override
	public ProviderFile getRootFolder() {
		// The root's id and path are the literal me/skydrive, which other methods append to the
		// API root; listing the root, for example, requests me/skydrive/files. The display path /
		// makes a child folder named Docs display as /Docs/.
		ProviderFile rootFolder = new ProviderFile(null, AccountType.SkyDrive);
		rootFolder.setPath("me/skydrive");
		rootFolder.setStringId("me/skydrive");
		rootFolder.setContentPath("me/skydrive/files");
		rootFolder.setDirectory(true);
		rootFolder.setDisplayPath("/");
		return rootFolder;
	}

	@Override
	public RemoteFileInfo getQuota(boolean fetchDetails) throws Exception {
		long quotaTotal = 0;
		long quotaUsed = 0;

		// Check if login was validated
		if (!accountConfig.isLoginValidated()) {
			throw new Exception("Login not validated");
		}

        RemoteFileInfo remoteFileInfo = null;

		// Detailed mode makes two requests: the profile, whose name overwrites the stored login
		// name, and the quota object. Used space is total minus available, so quota 5000 with
		// available 1200 gives used 3800. If the quota field is absent, both values stay 0.
		if (fetchDetails) {

			JSONObject userobj = requestJson(SkyDriveUrls.apiRoot().appendEncodedPath("me"), HttpMethod.GET, null, null);
			if (userobj != null) {
				if (userobj.has("name")) {
					accountConfig.setLoginName(userobj.getString("name"));
				}
			}

			JSONObject quota = requestJson(SkyDriveUrls.apiRoot().appendEncodedPath("me/skydrive/quota"), HttpMethod.GET, null, null);
			if (quota != null) {
				if (quota.has("quota")) {
					quotaTotal = quota.getLong("quota");
					long quotaRemaining = quota.getLong("available");
					quotaUsed = quotaTotal - quotaRemaining;
				}
			}

            remoteFileInfo = new RemoteFileInfo(accountConfig.getLoginName(), accountConfig.getLoginName(), null, quotaTotal, quotaUsed);
		} else {
			// Without details, no request is made and only the stored login name is returned.
			remoteFileInfo = new RemoteFileInfo(accountConfig.getLoginName());
		}

		return remoteFileInfo;
	}

	@Override
	public boolean testConnection() throws IOException {
		// Sends an unauthenticated HEAD request to the service's public site and returns true only
		// for status 200. Connection failures propagate as IOException.
		URL url = new URL("https://skydrive.live.com");
		HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
		urlConnection.setRequestMethod("HEAD");
		return urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK;
	}

	@Override
	public boolean supportsFeature(FileTransferOption option) {
		boolean result = false;
		// Deleting before transfer, nested folder creation and the temp file scheme are reported
		// unsupported, and validation is required; every other option defers to the base class.
		switch (option) {
			case DeleteOldFileBeforeTransfer:
			case SupportNestedFoldersCreation:
			case UseTempFileScheme:
				result = false;
				break;
			case RequiresValidation:
				result = true;
				break;
			default:
                result = super.supportsFeature(option);
                break;
		}
		return result;
	}

	/**
	 * Fetches a token lazily. When no OAuth info is cached, an empty stored access key fails at
	 * once with a 401-coded exception; otherwise requestAccessToken(null) fills oauthInfo. The
	 * caller's builder is mutated, so each builder should pass through here only once.
	 */
	private void addAccessToken(Uri.Builder ub) throws Exception {
		if (oauthInfo == null) {
			if (StringUtils.isEmpty(accountConfig.getAccessKey())) {
				AppLog.error("SkyDriveProvider", "Error - no OAuth token provided");
				throw new HttpErrorResponseException(401);
			}
			requestAccessToken(null);
		}
		ub.appendQueryParameter("access_token", oauthInfo.getAccessToken());
	}

	private HttpURLConnection openConnection(Uri.Builder ub, HttpMethod httpMethod, Map<String, String> headers, String formBody) throws Exception {
		HttpURLConnection connection = null;
		// Other HTTP errors are rethrown unchanged, and a failure on the single retry propagates.
		// Both attempts use a 30000 ms timeout.
		addAccessToken(ub);
		String url = ub.build().toString();
		try {
            connection = RestRequestExecutor.openConnection(new URL(url), httpMethod, headers, formBody, true, 30000);
		} catch (HttpErrorResponseException ex) {
			if (ex.getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
				requestAccessToken(null);
				// The already-built URL is rewritten by regex, replacing everything after
				// access_token= up to the next & with the new encoded token; for example
				// ...?access_token=OLD&x=1 becomes ...?access_token=NEW&x=1.
				String newUrl = url.replaceAll("access_token" + "=[^&]+", "access_token" + "=" + Uri.encode(oauthInfo.getAccessToken()));
                connection = RestRequestExecutor.openConnection(new URL(newUrl), httpMethod, headers, formBody, true, 30000);
			} else {
				throw ex;
			}
		}
		return connection;
	}

	/**
	 * Same token and single-retry flow as openConnection, but returns the parsed JSON response
	 * object.
	 */
	private JSONObject requestJson(Uri.Builder ub, HttpMethod httpMethod, Map<String, String> headers, String formBody) throws Exception {
		JSONObject json = null;
		addAccessToken(ub);
		String url = ub.build().toString();
		try {
			json = RestRequestExecutor.requestJson(new URL(url), httpMethod, headers, formBody, 30000);
		} catch (HttpErrorResponseException ex) {
			if (ex.getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
				requestAccessToken(null);
				String newUrl = url.replaceAll("access_token" + "=[^&]+", "access_token" + "=" + Uri.encode(oauthInfo.getAccessToken()));
				json = RestRequestExecutor.requestJson(new URL(newUrl), httpMethod, headers, formBody, 30000);
			} else {
				throw ex;
			}
		}
		return json;
	}

	/**
	 * Same single-retry flow, deserializing the response into clazz and reading dates with the
	 * pattern passed here, which ends in a numeric zone offset.
	 */
	private <T> T requestObject(Uri.Builder ub, HttpMethod httpMethod, Map<String, String> headers, String formBody, Class<T> clazz) throws Exception {
		T json = null;
		addAccessToken(ub);
		String url = ub.build().toString();
		try {
			json = RestRequestExecutor.requestAs( new URL(url), httpMethod, headers, formBody, 30000, clazz, "yyyy-MM-dd'T'HH:mm:ssZ");
		} catch (HttpErrorResponseException ex) {
			if (ex.getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
				requestAccessToken(null);
				String newUrl = url.replaceAll("access_token" + "=[^&]+", "access_token" + "=" + Uri.encode(oauthInfo.getAccessToken()));
				json = RestRequestExecutor.requestAs(new URL(newUrl), httpMethod, headers, formBody, 30000, clazz, "yyyy-MM-dd'T'HH:mm:ssZ");
			} else {
				throw ex;
			}
		}
		return json;
	}

	/**
	 * Maps one JSON item. name, id and type are required, and a missing one logs and throws
	 * JSONException; every other field is optional. Both folders and albums count as directories,
	 * and the id doubles as the path.
	 */
	private ProviderFile parseFileJson(JSONObject file, ProviderFile parent) throws JSONException {
		ProviderFile providerFile = new ProviderFile(parent, AccountType.SkyDrive);
		try {
			providerFile.setName( file.getString("name") );
			providerFile.setStringId( file.getString("id") );
			providerFile.setDirectory( file.getString("type").equals("folder") || file.getString("type").equals("album") );
			providerFile.setHidden( false );
			providerFile.setPath( providerFile.getStringId() );
			// A description holding the text null is treated as absent.
			if (file.has("description") && !file.getString("description").equals("null")) {
				providerFile.setDescription( file.getString("description") );
			}
			if (file.has("comments_count")) {
				providerFile.setComments( (int) file.getLong("comments_count") );
			}
			if (file.has("comments_enabled")) {
				providerFile.setCommentsEnabled( file.getBoolean("comments_enabled") );
			}
			if (file.has("source")) {
				providerFile.setContentPath(file.getString("source"));
			}
			if (file.has("link")) {
				providerFile.setWebLink(file.getString("link"));
			}
			if (file.has("from")) {
				JSONObject from = file.getJSONObject("from");
				if (from.has("name")) {
					providerFile.setUploader( from.getString("name") );
				}
			}
			if (file.has("shared_with")) {
				JSONObject sharedWith = file.getJSONObject("shared_with");
				if (sharedWith.has("access")) {
					providerFile.setAccess( sharedWith.getString("access") );
				}
			}
			// The thumbnail URL is built from the id rather than from the picture value, and it
			// embeds the current access token. That requires oauthInfo to be set, which holds once
			// any request has gone through the helpers above.
			if (file.has("picture")) {
				providerFile.setThumbnailLink(SkyDriveUrls.apiRoot()
							.appendEncodedPath(providerFile.getStringId() + "/picture")
							.appendQueryParameter("type", "thumbnail")
							.appendQueryParameter("access_token", oauthInfo.getAccessToken())
							.build()
							.toString());
			}
			if (file.has("size")) {
				providerFile.setSize( file.getLong("size") );
			}
			if (file.has("updated_time")) {
				providerFile.setModified( DateParser.parseDate(file.getString("updated_time"), DateFormatType.ISO8601) );
			}
			if (file.has("created_time")) {
				providerFile.setCreated( DateParser.parseDate(file.getString("created_time"), DateFormatType.ISO8601) );
			}
			// A child named a.txt under a parent whose display path is /Docs/ gets /Docs/a.txt. A
			// parentless item gets [SyncFolder]/name. Directories then gain a trailing slash.
			if (parent!=null && parent.getDisplayPath()!=null) {
				providerFile.setDisplayPath( parent.getDisplayPath() + providerFile.getName());
			} else {
				providerFile.setDisplayPath("[SyncFolder]/" + providerFile.getName());
			}
			if (providerFile.isDirectory()) {
				providerFile.setDisplayPath( providerFile.getDisplayPath() + "/");
			}
		} catch (Exception ex) {
			AppLog.error("SkyDriveProvider", "Error in response", ex);
			// Precise rethrow lets this compile while declaring only JSONException; adding a call
			// that throws another checked exception would change that.
			throw ex;
		}
		return providerFile;
	}

	/**
	 * Same mapping as parseFileJson, but from the deserialized model. Fields are copied
	 * unconditionally and dates arrive already parsed. A null type throws NullPointerException,
	 * which is logged and rethrown.
	 */
	private ProviderFile parseFileModel(SkyDriveFile file, ProviderFile parent) {
		ProviderFile providerFile = new ProviderFile(parent, AccountType.SkyDrive);
		try {
			providerFile.setName( file.getName() );
			providerFile.setStringId( file.getId() );
			providerFile.setDirectory( file.getType().equals("folder") || file.getType().equals("album") );
			providerFile.setHidden( false );
			providerFile.setPath( providerFile.getStringId() );
			providerFile.setSize( file.getSize() );
			providerFile.setDescription( file.getDescription() );
			// The comment count is narrowed to int.
			providerFile.setComments( (int) file.getComments_count() );
			providerFile.setCommentsEnabled( file.isComments_enabled() );
			providerFile.setContentPath( file.getSource() );
			providerFile.setWebLink( file.getLink() );
			if (file.getPicture()!=null) {
				providerFile.setThumbnailLink(SkyDriveUrls.apiRoot()
						.appendEncodedPath(providerFile.getStringId() + "/picture")
						.appendQueryParameter("type", "thumbnail")
						.appendQueryParameter("access_token", oauthInfo.getAccessToken())
						.build()
						.toString());
			}
			if (file.getUpdated_time() != null) {
				providerFile.setModified( file.getUpdated_time() );
			}
			if (file.getCreated_time() != null) {
				providerFile.setCreated( file.getCreated_time() );
			}
			if (parent!=null && parent.getDisplayPath()!=null) {
				providerFile.setDisplayPath( parent.getDisplayPath() + providerFile.getName());
			} else {
				providerFile.setDisplayPath("[SyncFolder]/" + providerFile.getName());
			}
			if (providerFile.isDirectory()) {
				providerFile.setDisplayPath( providerFile.getDisplayPath() + "/");
			}
		} catch (Exception ex) {
			AppLog.error("SkyDriveProvider", "Error in response", ex);
			throw ex;
		}
		return providerFile;
	}

	/**
	 * Requests one name-sorted page of the folder's children, optionally filtered to folders and
	 * albums. If the response carries a next paging link, its limit and offset drive a recursive
	 * call whose results are appended in order. With the limit at 200, a folder of 1000 entries
	 * takes five requests, provided the last page has no next link.
	 */
	private List<ProviderFile> listFilesPage(ProviderFile parent, boolean directoriesOnly, String limit, String offset) throws Exception {
		List<ProviderFile> providerFiles = new ArrayList<ProviderFile>();
		
		// A null parent throws NullPointerException here; listFiles guards against it.
		Uri.Builder ub = SkyDriveUrls.apiRoot().appendEncodedPath(parent.getStringId() + "/files");
		ub.appendQueryParameter("sort_by", "name");
		if (limit != null) {
			ub.appendQueryParameter("limit", limit);
		}
		if (offset != null) {
			ub.appendQueryParameter("offset", offset);
		}
		if (directoriesOnly) {
			ub.appendQueryParameter("filter", "folders,albums");
		}
		
		SkyDriveFileWrapper folderWrapper = requestObject(ub, HttpMethod.GET, null, null, SkyDriveFileWrapper.class);
		if (folderWrapper != null && folderWrapper.getData() != null) {
			for (int i = 0; i < folderWrapper.getData().length; i++) {
				providerFiles.add(parseFileModel(folderWrapper.getData()[i], parent));
			}
			if (folderWrapper.getPaging() != null && folderWrapper.getPaging().getNext() != null) {
				// If the next link lacks limit or offset, the null value simply omits that
				// parameter from the following request.
				String nextLimit = QueryParser.getParameter(folderWrapper.getPaging().getNext(), "limit");
				String nextOffset = QueryParser.getParameter(folderWrapper.getPaging().getNext(), "offset");
				List<ProviderFile> secondPageProviderFiles = listFilesPage(parent, directoriesOnly, nextLimit, nextOffset);
                if (secondPageProviderFiles != null && secondPageProviderFiles.size() > 0) {
					providerFiles.addAll(secondPageProviderFiles);
				}
			}
		}

		return providerFiles;
	}

	@Override
	protected boolean usesFormBody() {
		return false;
	}

	@Override
	protected boolean usesGetMethod() {
		return true;
	}

	@Override
	protected String getScope() {
		// Returns the full authorization URL built from the client id and the redirect value that
		// getRedirectUri also returns, so the two literals must stay equal.
		return SkyDriveUrls.authorizeUrl(accountConfig.getProviderClientId(), "https://oauth.live.com/desktop?code=").build().toString();
	}

	@Override
	protected String getTokenUrl() {
		return "https://oauth.live.com/token";
	}

	@Override
	protected String getRedirectUri() {
		return "https://oauth.live.com/desktop?code=";
	}
}
