/*
 * Connects an OAuth2-authorized remote file store to the app's provider interface by making HTTPS
 * requests and reading JSON replies with Gson into BitcasaResponse objects. Every request goes
 * through the same pipeline: a query table carrying the stored access key, buildUrlConnection to
 * open the connection, then parseResponse (or an inline copy of it) to pick the success or error
 * stream and turn API errors into exceptions. Each BitcasaItem in a result is turned into a
 * ProviderFile by createProviderFile, which also derives display paths from the parent. Token
 * exchange and refresh are done in requestAccessToken, which stores the result in the inherited
 * oauthInfo.
 */
package dk.ixmerex.android.providers.bitcasa;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dk.ixmerex.android.providers.AccountConfig;
import dk.ixmerex.android.providers.FileTransferOption;
import dk.ixmerex.android.providers.OAuth2ProviderBase;
import dk.ixmerex.android.providers.RemoteFileInfo;
import dk.ixmerex.android.providers.api.bitcasa.json.model.BitcasaFolder;
import dk.ixmerex.android.providers.api.bitcasa.json.model.BitcasaItem;
import dk.ixmerex.android.providers.api.bitcasa.json.model.BitcasaResponse;
import dk.ixmerex.android.providers.api.bitcasa.json.model.BitcasaUser;
import dk.ixmerex.android.providers.enums.AccountType;
import dk.ixmerex.android.providers.file.FoldersFirstComparator;
import dk.ixmerex.android.providers.file.ProviderFile;
import dk.ixmerex.android.providers.oauth.OAuthInfo;
import dk.ixmerex.android.providers.rest.EndpointRegistry;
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
import java.net.URL;
import java.net.URLEncoder;
import java.security.ProviderException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class BitcasaProvider2 extends OAuth2ProviderBase
{
    /**
     * Built once by setupApi in the constructor; turns a model class into the base URL plus the
     * path registered for it, to which callers append a remote path.
     */
    private EndpointRegistry api;
    /**
     * Shared by parseResponse, openInputStream and getQuota to read every JSON reply into
     * BitcasaResponse.
     */
    private Gson gson;

    public BitcasaProvider2(AccountConfig accountConfig) {
        super(accountConfig);

        // The endpoint registry must exist before any request method runs, so it is built first.
        setupApi();
        gson = new GsonBuilder().create();
        
        // With no stored access key the account is marked unvalidated, which makes getQuota refuse
        // to run until a login succeeds; any failure while checking also marks it unvalidated
        // rather than failing construction.
        try {
            if (StringUtils.isEmpty(this.accountConfig.getAccessKey())) {
                this.accountConfig.setLoginValidated(false);
            }
        }
        catch (Exception ex) {
            this.accountConfig.setLoginValidated(false);
        }
    }

    @Override
    public ProviderFile getChildFile(ProviderFile parent, String fileName) throws Exception {
        // Only when findChild yields null is a new folder created on the server, so a repeated
        // call with the same name returns the existing child.
        ProviderFile child = findChild(parent, fileName, true);
        if (child == null) {
            // Create
            Hashtable<String, String> params = new Hashtable<String, String>();
            params.put("access_token", accountConfig.getAccessKey());
            // The folder is created inside the parent by POSTing to the folders endpoint plus the
            // parent's remote path, with the name sent as a URL-encoded form field in the body.
            HttpsURLConnection urlConnection = buildUrlConnection(api
                    .buildUrl(BitcasaFolder.class) + parent.getPath(), params, null);
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);
            OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
            writer.write("folder_name=" + URLEncoder.encode(fileName, "UTF-8"));
            writer.flush();
            writer.close();
            BitcasaResponse response = parseResponse(urlConnection);
            // The server answers with the new folder as the first result item; it is wrapped with
            // the given parent so its display path extends the parent's.
            child = createProviderFile(response.result.items.get(0), parent);
        }
        return child;
    }

    @Override
    public ProviderFile getFileByPath(String filePath, boolean isDirectory) {
        try {
            ProviderFile file = null;
            if (isDirectory)
            {
                // The root is never fetched from the server: getRootFolder builds it locally.
                if (filePath.equals("/")) {
                    file = getRootFolder();
                }
                else
                {
                    // Folders are looked up by listing the parent folder
                    String parentPath = filePath.substring(0, filePath.lastIndexOf("/"));
                    // A throwaway parent carrying only the path is enough, since listFiles reads
                    // nothing but getPath from it.
                    ProviderFile parentFile = new ProviderFile(null, AccountType.Bitcasa);
                    parentFile.setPath(parentPath);
                    List<ProviderFile> parentChildren = listFiles(parentFile, false);
                    for (ProviderFile childFile : parentChildren)
                    {
                        if (childFile.getPath().equals(filePath)) {
                            file = childFile;
                            break;
                        }
                    }
                }
            }
            else
            {
                Hashtable<String, String> params = new Hashtable<String, String>();
                params.put("access_token", accountConfig.getAccessKey());
                // Inside this branch isDirectory is false, so the files endpoint is the one
                // queried.
                Class<?> type = isDirectory ? BitcasaFolder.class : BitcasaItem.class;
                HttpsURLConnection urlConnection = buildUrlConnection(
                        api.buildUrl(type) + filePath, params, null);
                urlConnection.setRequestMethod("GET");
                urlConnection.setDoOutput(false);
                BitcasaResponse response = parseResponse(urlConnection);
                // An empty result list means no such file and yields null instead of an index
                // error.
                if (response.result.items.size() == 0) {
                    return null;
                }
                // No parent is passed, so the display path comes out as "[SyncFolder]/" followed
                // by the name.
                file = createProviderFile(response.result.items.get(0), null);
            }
            return file;
        }
        catch (Exception ex) {
            AppLog.error("BitcasaProvider", "Error getting Bitcasa item: " + filePath, ex);
            return null;
        }
    }

    @Override
    public InputStream openInputStream(ProviderFile file) throws Exception {
        Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("access_token", accountConfig.getAccessKey());
        // The file is addressed twice: by its remote path as a query parameter and by its
        // URL-encoded name appended to the files endpoint URL.
        params.put("path", file.getPath());
        HttpsURLConnection urlConnection = buildUrlConnection(api.buildUrl(
                BitcasaItem.class) + "/" + URLEncoder.encode(file.getName(), "UTF-8"), params, null);

        urlConnection.setRequestMethod("GET");

        urlConnection.setDoOutput(false);

        // A status of 400 or more has its JSON error body read so the server's message can be
        // thrown; the caller gets the raw download stream only on success and must close it.
        if (urlConnection.getResponseCode() >= 400) {
            InputStreamReader reader = new InputStreamReader(urlConnection.getErrorStream());

            BitcasaResponse response;
            try {
                response = gson.fromJson(reader, BitcasaResponse.class);
            }
            finally {
                org.apache.commons.io.IOUtils.closeQuietly(reader);
            }
            if (response.error != null) {
                throw new Exception(response.error.message);
            }
        }
        return urlConnection.getInputStream();
    }

    @Override
    public List<ProviderFile> listFiles(ProviderFile folder, boolean useCache) throws IOException {
        List<ProviderFile> result = new ArrayList<ProviderFile>();
        // A null folder gives an empty list without any request.
        if (folder != null) {
            Hashtable<String, String> params = new Hashtable<String, String>();
            params.put("access_token", accountConfig.getAccessKey());
            HttpsURLConnection urlConnection = buildUrlConnection(api
                    .buildUrl(BitcasaFolder.class) + folder.getPath(), params, null);
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoOutput(false);
            BitcasaResponse response = parseResponse(urlConnection);
            for (BitcasaItem item : response.result.items)
            {
                result.add(createProviderFile(item, folder));
            }
            // The items are sorted with FoldersFirstComparator after the server's list is read, so
            // the returned order does not follow the reply.
            Collections.sort(result, new FoldersFirstComparator());
        }
        return result;
    }

    @Override
    public String getFileUrl(ProviderFile file) {
        // For a display path "docs/" this gives the fixed prefix followed by "/docs/"; the root's
        // empty display path gives just the prefix and "/".
        return "Bitcasa:/" + file.getDisplayPath();
    }

    @Override
    public ProviderFile getRootFolder() {
        // A new object each call, with an empty display path so that children built by
        // createProviderFile get display paths like "name/".
        ProviderFile rootFolder = new ProviderFile(null, AccountType.Bitcasa);
        rootFolder.setStringId("");
        rootFolder.setPath("/");
        rootFolder.setDisplayPath("");
        rootFolder.setDirectory(true);
        return rootFolder;
    }

    @Override
    public RemoteFileInfo getQuota(boolean forceRefresh) throws Exception {

        // Refuses before any request when the constructor or a login left the account unvalidated.
        if (!accountConfig.isLoginValidated()) {
            throw new Exception("Login not validated");
        }
        
        // Without forceRefresh no request is made and only the cached login name is returned, with
        // no quota figures.
        if (forceRefresh)
        {
            Hashtable<String, String> params = new Hashtable<String, String>();
            params.put("access_token", accountConfig.getAccessKey());
            HttpsURLConnection urlConnection = buildUrlConnection(api.buildUrl(BitcasaUser.class), params, null);
    
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoOutput(false);        
            urlConnection.setUseCaches(false);
            urlConnection.setConnectTimeout(30000);
            urlConnection.setReadTimeout(30000);
    
            InputStreamReader reader;
            // Error statuses are read from the error stream because the normal input stream cannot
            // be read for them; both kinds of body are parsed the same way.
            if (urlConnection.getResponseCode() >= 400) {
                reader = new InputStreamReader(urlConnection.getErrorStream());
            }
            else {
                reader = new InputStreamReader(urlConnection.getInputStream());
            }
    
            BitcasaResponse response;
            try {
                response = gson.fromJson(reader, BitcasaResponse.class);
            }
            finally {
                org.apache.commons.io.IOUtils.closeQuietly(reader);
            }
            if (response.error != null) {
                throw new Exception(response.error.message);
            }
    
            // The login name is refreshed from the profile's display name only when storage
            // figures came back; otherwise the result falls through to the name-only info below.
            if (response.result.storage != null) {
                accountConfig.setLoginName(response.result.display_name);
                return new RemoteFileInfo(accountConfig.getLoginName(), accountConfig.getLoginName(), null, response.result.storage.total, response.result.storage.used);
            }
        }
        return new RemoteFileInfo(accountConfig.getLoginName());
    }

    @Override
    public boolean supportsFeature(FileTransferOption option) {
        // Only these three options are reported as unsupported; every other option, including any
        // added to the enum later, is reported as supported.
        switch (option) {
            case UseTempFileScheme:
            case SupportNestedFoldersCreation:
            case DeleteOldFileBeforeTransfer:
                return false;
            default:
                return true;
        }
    }

    /* private methods */

    private void setupApi() {
        api = new BitcasaEndpoints(this, "https://developer.api.bitcasa.com/v1");
    }

    private ProviderFile createProviderFile(BitcasaItem folderItem, ProviderFile parent) {

        ProviderFile file = new ProviderFile(parent, AccountType.Bitcasa);
        try {
            // The item's integer type is compared with the ordinal of FOLDER, so the numbers the
            // server sends must follow the enum's declaration order.
            file.setDirectory(folderItem.type == BitcasaItem.Type.FOLDER.ordinal());
            file.setName(folderItem.name);
            file.setPath(folderItem.path);
            file.setSize(folderItem.size);
            file.setStringId(folderItem.id);
            file.setHidden(false);
            file.setModified(folderItem.mtime);
            file.setCreated(folderItem.ctime);

            // Display paths build up from the parent's: a parent with "photos/" and an item named
            // "2019" gives "photos/2019/", the root's "" gives "2019/". Without a parent or parent
            // display path the fixed prefix is used and no trailing slash is added, giving
            // "[SyncFolder]/2019".
            if (parent != null && parent.getDisplayPath() != null)
            {
                file.setDisplayPath(parent.getDisplayPath() + folderItem.name + "/");
            }
            else {
                file.setDisplayPath("[SyncFolder]" + "/" + folderItem.name);
            }

            return file;
        }
        catch (Exception ex) {
            AppLog.error("BitcasaProvider", "Error in response", ex);
            throw ex;
        }
    }

    private BitcasaResponse parseResponse(HttpsURLConnection urlConnection) throws IOException {

        InputStreamReader reader;
        // A status of 400 or more selects the error stream, so API errors are read from the JSON
        // error body instead of surfacing as an IOException.
        if (urlConnection.getResponseCode() >= 400) {
            reader = new InputStreamReader(urlConnection.getErrorStream());
        }
        else {
            reader = new InputStreamReader(urlConnection.getInputStream());
        }

        BitcasaResponse response;
        try {
            response = gson.fromJson(reader, BitcasaResponse.class);
        }
        finally {
            org.apache.commons.io.IOUtils.closeQuietly(reader);
        }

        // Gson yields null for an empty body; that case is reported with the HTTP status code so
        // it is not mistaken for success.
        if (response == null) {
            throw new ProviderException("Error getting response - error code = " + urlConnection.getResponseCode());
        }
        // ProviderException is unchecked, so these errors pass through the IOException-only
        // signatures of callers such as listFiles.
        if (response.error != null) {
            throw new ProviderException(response.error.message);
        }
        return response;
    }

    private HttpsURLConnection buildUrlConnection(String url, Hashtable<String, String> queryParams, Hashtable<String, String> requestParams) throws IOException {
        // The query parameters, including the access token, are put in the URL, so each request
        // carries its authorization there rather than in a header.
        URL rURL = new URL(buildUrl(url, queryParams));
        HttpsURLConnection urlConnection = (HttpsURLConnection) rURL.openConnection();
        // Every connection gets caching off and 30-second connect and read timeouts; a null header
        // table simply adds no headers.
        urlConnection.setUseCaches(false);
        urlConnection.setConnectTimeout(30000);
        urlConnection.setReadTimeout(30000);
        if (requestParams != null) {
            addRequestHeaders(urlConnection, requestParams);
        }
        return urlConnection;
    }

    private void addRequestHeaders(HttpURLConnection urlConnection,
                                   Hashtable<String, String> requestProperties) {

        for (Map.Entry<String, String> reqEntry : requestProperties.entrySet()) {
            urlConnection.addRequestProperty(reqEntry.getKey(), reqEntry.getValue());
        }
    }
    
    public static String buildUrl(String url, Hashtable<String, String> queryParams) {
        if (queryParams != null) {
            // A non-null table always adds "?", so an empty table gives a URL ending in "?".
            return url + "?" + buildQueryString(queryParams);
        }
        return url;
    }

    public static String buildQueryString(Hashtable<String, String> params) {
        StringBuilder builder = new StringBuilder();
        String split = "";
        // Pairs come out in the Hashtable's own iteration order, e.g. {access_token=abc, path=/a
        // b} gives "access_token=abc&path=%2Fa+b" or the reverse. Keys and values are URL-encoded
        // with UTF-8; split is empty before the first pair so no leading "&" is written.
        for (Map.Entry<String, String> field : params.entrySet()) {
            String key = field.getKey();
            String value = field.getValue();
            builder.append(split);

            try {
                builder.append(URLEncoder.encode(key, "UTF-8")).append("=")
                        .append(URLEncoder.encode(value, "UTF-8"));
            }
            catch (UnsupportedEncodingException ex) {}

            split = "&";
        }
        return builder.toString();
    }

	@Override
	protected String getScope() {
		// Despite the method name, the full authorization URL is returned, carrying the client id
		// and the same redirect URI that requestAccessToken later sends with the code.
		return "https://developer.api.bitcasa.com/v1/oauth2/authorize?client_id="+ accountConfig.getProviderClientId() + "&response_type=code&redirect_uri=" + getRedirectUri();
	}

	@Override
	protected String getTokenUrl() {
		return "https://developer.api.bitcasa.com/v1/oauth2/token";
	}

	@Override
	protected boolean usesFormBody() {
		// Together with usesGetMethod returning false, the token request is a POST whose
		// parameters travel in the URL query string, not in a form body.
		return false;
	}

	@Override
	protected boolean usesGetMethod() {
		return false;
	}

	@Override
	protected String getRedirectUri() {
		return "http://www.sync-app.example/oauth-return";
	}

	@Override
	protected void requestAccessToken(String authCode) throws Exception {
        
        // A null authCode means refresh: the account config is reloaded first so the newest stored
        // key is used, and an empty key stops the refresh with an exception.
        if (authCode == null)
        	accountConfig.refreshObject();

        if (authCode == null && StringUtils.isEmpty(accountConfig.getAccessKey())) {
            throw new Exception("Cannot retrieve/refresh access token");
        }

        String params = "secret=" + URLEncoder.encode(accountConfig.getProviderSecret(), "UTF-8");
        if (authCode == null) {
            // On refresh the stored access key is what is sent as the refresh_token value.
            params += "&grant_type=" + URLEncoder.encode("refresh_token", "UTF-8");
            params += "&refresh_token=" + URLEncoder.encode(accountConfig.getAccessKey(), "UTF-8");
        } else {
            // On first login the code is exchanged with the same redirect URI used in getScope.
            params += "&grant_type=" + URLEncoder.encode("authorization_code", "UTF-8");
            params += "&code=" + URLEncoder.encode(authCode, "UTF-8");
            params += "&redirect_uri=" + URLEncoder.encode(getRedirectUri(), "UTF-8");
        }

        URL urlObj = new URL(getTokenUrl() + "?" + params);

        Map<String, String> requestProperties = new HashMap<String, String>();
        requestProperties.put("Accept", "application/json");

        if (AppLog.isVerbose()) {
            AppLog.verbose("BitcasaProvider", "Creating access token using url: " + getTokenUrl());
        }

        // The reply is parsed into OAuthInfo and replaces the inherited oauthInfo; dates in it are
        // read with the given ISO-like pattern.
        oauthInfo = RestRequestExecutor.requestAs(urlObj, usesGetMethod() ? HttpMethod.GET : HttpMethod.POST, requestProperties, null, 30000, OAuthInfo.class, "yyyy-MM-dd'T'HH:mm:ssZ");
        
        // An empty access token is only logged, not thrown, so callers must check oauthInfo
        // themselves.
        if (StringUtils.isEmpty(oauthInfo.getAccessToken())) {
            AppLog.error("BitcasaProvider", "Error - access token is null");
        }

        // Only whether each token arrived is logged, never the token values.
        AppLog.verbose("BitcasaProvider", "AccessToken received = " + !StringUtils.isEmpty(oauthInfo.getAccessToken()) + ", RefreshToken received = " + !StringUtils.isEmpty(oauthInfo.getRefreshToken()));
        
	}


}
