/*
 * Adapts a Google Drive account to the provider interface by mapping Drive JSON file records into
 * ProviderFile objects, listing folder contents, finding or creating child folders and opening
 * download streams. Every remote call goes through executeAuthorized or openAuthorizedConnection,
 * with URLs built by GoogleUrls.driveApiBuilder. Files are addressed by Drive id rather than by
 * name path: the root uses the fixed id "root", each converted file's path is its id, and name
 * lookups query by the parent's id. getFileLink and openInputStream read links that toProviderFile
 * fills in, so they need a file obtained from listFiles, findChild, getChildFile or getFileByPath.
 */
package dk.ixmerex.android.providers.bitcasa;

import dk.ixmerex.android.providers.AccountConfig;
import dk.ixmerex.android.providers.FileTransferOption;
import dk.ixmerex.android.providers.RemoteFileInfo;
import dk.ixmerex.android.providers.api.google.GoogleUrls;
import dk.ixmerex.android.providers.api.google.drive.json.model.DriveAbout;
import dk.ixmerex.android.providers.api.google.drive.json.model.DriveFile;
import dk.ixmerex.android.providers.api.google.drive.json.model.DriveFileList;
import dk.ixmerex.android.providers.enums.AccountType;
import dk.ixmerex.android.providers.file.FoldersFirstComparator;
import dk.ixmerex.android.providers.file.ProviderFile;
import dk.ixmerex.android.providers.request.HttpRequestData;
import dk.ixmerex.android.providers.rest.HttpExecutor;
import dk.ixmerex.android.providers.rest.HttpMethod;
import dk.ixmerex.android.providers.util.AppLog;
import dk.ixmerex.android.providers.util.StringUtils;

import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoogleDriveProvider extends GoogleBaseProvider {

	public GoogleDriveProvider(AccountConfig accountConfig) {
		super(accountConfig);
	}

	@Override
	protected String getOAuthScope() {
		return "https://www.googleapis.com/auth/drive";
	}

	@Override
	protected String getBaseUrl() {
		return "https://drive.google.com";
	}

	@Override
	protected String getCallbackUrl() {
		return "http://www.callback.example";
	}

	@Override
	public RemoteFileInfo getQuota(boolean includeCacheBytes) throws Exception {
		// Quota lookups need a validated login and throw a plain Exception otherwise.
		if (!accountConfig.isLoginValidated()) {
			throw new Exception("Login not validated");
		}

		RemoteFileInfo quotaData;
		// The about endpoint is queried only when includeCacheBytes is true. Otherwise the result
		// carries just the stored login name and no byte counts.
		if (includeCacheBytes) {
			DriveAbout about = executeAuthorized(new URL(GoogleUrls.driveApiBuilder("about").build().toString()), HttpMethod.GET, null, null, DriveAbout.class,
					null);
			if (about != null) {
				// The name from the about response replaces the stored login name, which then
				// fills both name fields of the result.
				accountConfig.setLoginName(about.getName());
				quotaData = new RemoteFileInfo(accountConfig.getLoginName(), accountConfig.getLoginName(), null, about.getQuotaBytesTotal(),
						about.getQuotaBytesUsed());
			} else {
				quotaData = new RemoteFileInfo(accountConfig.getLoginName());
			}
		} else {
			quotaData = new RemoteFileInfo(accountConfig.getLoginName());
		}

		return quotaData;
	}

	/**
	 * Any failure during conversion, including a ParseException from the date fields, is logged
	 * and rethrown, so callers never receive a half-filled file.
	 */
	protected ProviderFile toProviderFile(DriveFile driveFile, ProviderFile parent) throws ParseException {

		ProviderFile providerFile = new ProviderFile(parent, AccountType.GoogleDrive);
		try {
			providerFile.setName(driveFile.getTitle());
			providerFile.setStringId(driveFile.getId());
			// Whether the entry is a directory depends only on its mime type. A record without a
			// mime type fails here and goes through the log-and-rethrow path.
			providerFile.setDirectory(driveFile.getMimeType().equals("application/vnd.google-apps.folder"));
			providerFile.setHidden(false);
			// The path is the Drive id, not a slash-separated name path, so later lookups by path
			// pass this id back to the files endpoint.
			providerFile.setPath(providerFile.getStringId());
			providerFile.setSize(driveFile.getFileSize());

			if (driveFile.getDescription() != null) {
				providerFile.setDescription(driveFile.getDescription());
			}
			if (driveFile.getEtag() != null) {
				providerFile.setEtag(driveFile.getEtag());
			}
			if (driveFile.getMd5Checksum() != null) {
				providerFile.setHash(driveFile.getMd5Checksum());
			}

			if (driveFile.getDownloadUrl() != null) {
				providerFile.setPrivateLink(driveFile.getDownloadUrl());
			}
			if (driveFile.getThumbnailLink() != null) {
				providerFile.setThumbnailLink(driveFile.getThumbnailLink());
			}
			if (driveFile.getWebContentLink() != null) {
				providerFile.setWebLink(driveFile.getWebContentLink());
			}
			// The PDF link is copied only when the record has export links. openInputStream falls
			// back to it when there is no private link.
			if (driveFile.getExportLinks().size() > 0) {
				providerFile.setPdfLink(driveFile.getExportLinks().get("application/pdf"));
			}

			// Set created/modified timestamps
			TimeZone tz = TimeZone.getTimeZone("UTC");
			// Timestamps must have exactly three fraction digits and a literal trailing Z, read as
			// UTC. Any other form raises a ParseException.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
			df.setTimeZone(tz);
			GregorianCalendar cal = new GregorianCalendar(tz);
			if (driveFile.getModifiedDate() != null) {
				cal.setTime(df.parse(driveFile.getModifiedDate()));
				providerFile.setModified(cal.getTime());
			}
			if (driveFile.getCreatedDate() != null) {
				cal.setTime(df.parse(driveFile.getCreatedDate()));
				providerFile.setCreated(cal.getTime());
			}
			providerFile.setParent(parent);
		} catch (Exception ex) {
			AppLog.error("GoogleDriveProvider", "Error in Google Drive JSON response", ex);
			throw ex;
		}

		return providerFile;
	}

	@Override
	public HttpRequestData getFileLink(ProviderFile file) throws Exception {

		ensureAccessToken(false);
		// ensureAccessToken runs first so oauthInfo holds a usable token. The token is joined with
		// '&', so the stored private link is expected to already contain a query string.
		String url = file.getPrivateLink() + "&access_token=" + oauthInfo.getAccessToken();
		return new HttpRequestData(url, HttpExecutor.guessMimeType(file.getName()), null, file.getName(), null, null);
	}

	@Override
	public boolean supportsFeature(FileTransferOption option) {
		// Four transfer options are reported as unsupported, and every other option as supported.
		switch (option) {
		case ValidateFileSize:
			return false;
		case UseTempFileScheme:
			return false;
		case DeleteOldFileBeforeTransfer:
			return false;
		case SupportNestedFoldersCreation:
			return  false;
		default:
			return true;
		}
	}

	@Override
	public String getFileUrl(ProviderFile file) {
		return "GoogleDrive:/" + file.getDisplayPath();
	}

	@Override
	public List<ProviderFile> listFiles(ProviderFile folder, boolean directoriesOnly) throws Exception {

		List<ProviderFile> nodes = new ArrayList<ProviderFile>();

		// A null folder yields an empty list. A folder whose id is empty or the literal text
		// "null" is rejected.
		if (folder != null) {
			if (!StringUtils.isEmpty(folder.getStringId()) && !folder.getStringId().equals("null")) {

				// Get folder child files
				String query = "'" + folder.getStringId() + "' in parents and trashed = false";
				if (directoriesOnly) {
					query += " and mimeType = 'application/vnd.google-apps.folder'";
				}

				DriveFileList fileList = null;
				do {

					// The first request has no page token. Each later request passes the token
					// from the previous page, and the loop stops once a page returns no token.
					if (fileList == null || StringUtils.isEmpty(fileList.getNextPageToken())) {
						fileList = executeAuthorized(new URL(GoogleUrls.driveApiBuilder("files").appendQueryParameter("q", query).appendQueryParameter("maxResults", "300").build().toString()), HttpMethod.GET, null, null, DriveFileList.class,
								null);
					} else {
						fileList = executeAuthorized(new URL(GoogleUrls.driveApiBuilder("files").appendQueryParameter("q", query).appendQueryParameter("maxResults", "300").appendQueryParameter("pageToken", fileList.getNextPageToken()).build().toString()), HttpMethod.GET, null, null, DriveFileList.class, null);
					}

					for(int i = 0; i< fileList.getItems().length; i++) {
						DriveFile driveFile = fileList.getItems()[i];
						nodes.add(toProviderFile(driveFile, folder));
					}
				} while (fileList != null && !StringUtils.isEmpty(fileList.getNextPageToken()));

				// Sorting happens only after all pages are collected, so folders come first across
				// the whole listing, not per page.
				Collections.sort(nodes, new FoldersFirstComparator());
			} else {
				throw new Exception("No ID found for folder");
			}
		}
		return nodes;
	}

	@Override
	public ProviderFile getChildFile(ProviderFile parentFolder, String fileName) throws Exception {
		// Create folder and add to parent
		ProviderFile newFolder = findChild(parentFolder, fileName, true);
		// A folder is created only when findChild finds no matching folder, so repeated calls with
		// the same name return the existing one. The body looks like {"title": name, "parents":
		// [{"id": parentId}], "mimeType": folder type}.
		if (newFolder == null) {
			JSONObject folderPayload = new JSONObject();
			JSONObject parentPayload = new JSONObject();
			parentPayload.put("id", parentFolder.getStringId());
			folderPayload.put("title", fileName);
			JSONArray array = new JSONArray();
			array.put(parentPayload);
			folderPayload.put("parents", array);
			folderPayload.put("mimeType", "application/vnd.google-apps.folder");

			Map<String, String> headers = new HashMap<String, String>();
			headers.put("Content-Type", "application/json");

			DriveFile result = executeAuthorized(new URL(GoogleUrls.driveApiBuilder("files").build().toString()), HttpMethod.POST, headers, folderPayload.toString(), DriveFile.class, null);
			newFolder = toProviderFile(result, parentFolder);
		}
		return newFolder;
	}

	@Override
	public ProviderFile resolveFile(ProviderFile folder) throws Exception {
		// The file is resolved again by its parent and name. Because this goes through
		// getChildFile, a missing folder is created rather than reported.
		return getChildFile(folder.getParent(), folder.getName());
	}

	@Override
	public ProviderFile getFileByPath(String path, boolean isDirectory) throws Exception {
		ProviderFile folder;
		// "/" returns the synthetic root without a network call. Any other path is treated as a
		// Drive id appended to the files endpoint, and the result has no parent.
		if (path.equals("/")) {
			folder = getRootFolder();
		} else {
			DriveFile result = executeAuthorized(new URL(GoogleUrls.driveApiBuilder("files").appendEncodedPath(path).build().toString()), HttpMethod.GET, null, null, DriveFile.class, null);
			folder = toProviderFile(result, null);
		}
		return folder;
	}

	@Override
	public ProviderFile getRootFolder() {
		ProviderFile root = new ProviderFile(null, AccountType.GoogleDrive);
		root.setPath("/");
		root.setStringId("root");
		root.setDirectory(true);
		root.setDisplayPath("/");
		return root;
	}

	@Override
	public ProviderFile findChild(ProviderFile parent, String fileName, boolean isDirectory) throws Exception {
		// Backslashes are doubled first and quotes are escaped second. Reversing the order would
		// double the backslash added before each quote. For example, a'b becomes a\'b and c\d
		// becomes c\\d.
		String filePattern = fileName.replaceAll("\\\\", "\\\\\\\\").replaceAll("'", "\\\\'");
		String query = "'" + parent.getStringId() + "' in parents and trashed = false and title = '" + filePattern + "'";
		if (isDirectory) {
			query += " and mimeType = 'application/vnd.google-apps.folder'";
		}
		// Up to ten matches are requested, but only the first is returned. If several entries
		// share a title, which one is picked depends on the server's ordering.
		DriveFileList results = executeAuthorized(new URL(GoogleUrls.driveApiBuilder("files").appendQueryParameter("q", query).appendQueryParameter("maxResults", "10").build().toString()), HttpMethod.GET, null, null, DriveFileList.class, null);
		return results == null || results.getItems() == null || results.getItems().length == 0? null : toProviderFile(results.getItems()[0], parent);
	}

	@Override
	public InputStream openInputStream(ProviderFile file) throws Exception {

		// The private download link is preferred, and the PDF export link is used only when there
		// is no private link.
		String fileUrl = file.getPrivateLink();
		if (StringUtils.isEmpty(fileUrl) && !StringUtils.isEmpty(file.getPdfLink())) {
			fileUrl = file.getPdfLink();
		}

		// The last flag is true only for files larger than 104857600 bytes, that is 100 × 1024 ×
		// 1024, or 100 MiB.
		return openAuthorizedConnection(new URL(fileUrl), HttpMethod.GET, null, null, true, file.getSize() > 104857600L).getInputStream();
	}
}
