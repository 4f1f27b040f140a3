/*
 * Exposes a Google Docs account through the Documents List Atom feeds, addressing items by feed id
 * rather than by path. Reads go through openAuthorizedConnection, which sends an authorized GET
 * with GData-Version 3.0 and retries once after a 401. Folder creation goes through postEntry and
 * openConnection, which do the same for a POST with a body. listFiles follows the feed's next
 * links page by page and underlies findChild, getChildFile and resolveFile, so finding or creating
 * a folder costs a full listing of its parent. The access token is requested lazily on first use
 * when only the stored access key is present.
 */
package dk.ixmerex.android.providers.bitcasa;

import dk.ixmerex.android.providers.AccountConfig;
import dk.ixmerex.android.providers.RemoteFileInfo;
import dk.ixmerex.android.providers.api.google.GoogleUrls;
import dk.ixmerex.android.providers.api.google.parse.GoogleXmlParser;
import dk.ixmerex.android.providers.api.google.parse.model.xml.AccountInfo;
import dk.ixmerex.android.providers.api.google.parse.model.xml.DocsFeed;
import dk.ixmerex.android.providers.enums.AccountType;
import dk.ixmerex.android.providers.exceptions.StatusCodeException;
import dk.ixmerex.android.providers.file.FoldersFirstComparator;
import dk.ixmerex.android.providers.file.ProviderFile;
import dk.ixmerex.android.providers.rest.RestRequestExecutor;
import dk.ixmerex.android.providers.util.AppLog;
import dk.ixmerex.android.providers.util.StringUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringEscapeUtils;

public class GoogleDocsProvider extends GoogleBaseProvider {

    public GoogleDocsProvider(AccountConfig accountConfig) {
        super(accountConfig);
    }

    @Override
    public ProviderFile getChildFile(ProviderFile parent, String filename) throws Exception {
        // Looks only among directories, so a file with the same name does not stop a folder from
        // being created.
        ProviderFile existing = findChild(parent, filename, true);
        if (existing != null) {
            return existing;
        }
        // The title is XML-escaped, so a name like A&B is sent as A&amp;B. The category term marks
        // the new entry as a folder.
        String atom = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
                "<entry xmlns=\"http://www.w3.org/2005/Atom\">" +
                "<category scheme=\"http://schemas.google.com/g/2005#kind\" term=\"http://schemas.google.com/docs/2007#folder\"/>" +
                "<title>" + StringEscapeUtils.escapeXml(filename) + "</title>" +
                "</entry>";

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/atom+xml");

        // Posting to the parent's contents feed creates the folder inside that parent.
        URL url = new URL(GoogleUrls.docsFeedBuilder("default/private/full/" + parent.getStringId() + "/contents").build().toString());

        HttpURLConnection conn = postEntry(url, headers, atom);
        ProviderFile newFolder;
        try {
            // The response body is the created entry, and the connection is closed once it has
            // been parsed.
            newFolder = GoogleXmlParser.parseFile(new BufferedInputStream(conn.getInputStream()));
        } finally {
            conn.disconnect();
        }
        // Attaches the new folder to the parent it was created in.
        newFolder.setParent(parent);
        return newFolder;
    }

    @Override
    public ProviderFile resolveFile(ProviderFile file) throws Exception {
        ProviderFile parent = file.getParent();
        // Resolves to a folder: either an existing child directory with that name or a newly
        // created one.
        return this.getChildFile(parent, file.getName());
    }

    @Override
    public ProviderFile getFileByPath(String path, boolean isDirectory) throws Exception {
        ProviderFile folder;

        String docsUrl = "https://docs.google.com/feeds/default/private/full";
        // The root needs no request. Any other path is appended to the feed URL as an entry id,
        // and that single entry is parsed.
        if (path.equals("/")) {
            folder = getRootFolder();
        }
        else
        {
            docsUrl = docsUrl + "/" + path;
            URL url = new URL(docsUrl);
            HttpURLConnection conn = openAuthorizedConnection(url);
            folder = GoogleXmlParser.parseFile(conn.getInputStream());
        }
        return folder;
    }

    @Override
    public ProviderFile findChild(ProviderFile folder, String filename, boolean isDirectory) throws Exception {

        // Returns the first exact, case-sensitive name match. Because the list is sorted folders
        // first, a folder wins over a file of the same name when isDirectory is false.
        List<ProviderFile> files = listFiles(folder, isDirectory);
        for(ProviderFile child : files)
        {
            if (child.getName().equals(filename)) {
                return child;
            }
        }
        return null;
    }

    @Override
    public InputStream openInputStream(ProviderFile file) throws Exception {
        // Downloads from the entry's content URL, not its feed URL, using the same authorization
        // headers.
        URL url = new URL(file.getContentPath());
        HttpURLConnection request = openAuthorizedConnection(url);
        return request.getInputStream();
    }

    @Override
    public List<ProviderFile> listFiles(ProviderFile folder, boolean directoriesOnly) throws Exception {
        List<ProviderFile> files = new ArrayList<ProviderFile>();
        // A null folder gives an empty list. A missing id, including the literal text null, is an
        // error because no feed URL can be built from it.
        if (folder == null) {
            return files;
        }
        if (StringUtils.isNullOrEmpty(folder.getStringId()) || folder.getStringId().equals("null")) {
            throw new Exception("No ID found for folder");
        }
        String url = "https://docs.google.com/feeds/default/private/full/" + folder.getStringId() + "/contents";

        // Follows next links until a page has none, so a folder spread over three pages costs
        // three requests. Each stream is closed whether or not parsing succeeds.
        while (url != null) {
            InputStream inputStream = openAuthorizedConnection(new URL(url)).getInputStream();
            DocsFeed docsFeed;
            try {
                docsFeed = GoogleXmlParser.parseFeed(inputStream);
            } finally {
                IOUtils.closeQuietly(inputStream);
            }
            // Each page overwrites the folder's post link, so the value from the last page is the
            // one kept.
            folder.setPostLink(docsFeed.resumableCreateLink);
            url = docsFeed.nextLink;
            for (ProviderFile child : docsFeed.entries) {
                // Kept children are attached to this folder; with directoriesOnly, files are
                // dropped.
                if (child.isDirectory() || !directoriesOnly) {
                    child.setParent(folder);
                    files.add(child);
                }
            }
        }
        // Sorting runs once after all pages, so folders come first across the whole listing, not
        // per page.
        Collections.sort(files, new FoldersFirstComparator());
        return files;
    }

    @Override
    public String getFileUrl(ProviderFile file) {
        return "GoogleDocs:/" + file.getDisplayPath();
    }

    @Override
    public ProviderFile getRootFolder() {
        ProviderFile folder = new ProviderFile(null, AccountType.GoogleDocs);
        folder.setPath("/");
        // The root id is URL-encoded so it can go straight into the contents feed URL that
        // listFiles builds.
        folder.setStringId("folder%3Aroot");
        folder.setDirectory(true);
        folder.setDisplayPath("/");
        return folder;
    }

    @Override
    public RemoteFileInfo getQuota(boolean refresh) throws Exception {
        // Fails before any request when sign-in has not completed.
        if (!accountConfig.isLoginValidated()) {
            throw new Exception("Login not validated");
        }

        RemoteFileInfo info;
        if (refresh) {
            URL url = new URL(GoogleUrls.docsFeedBuilder("metadata/default").build().toString());
            InputStream inputStream = openAuthorizedConnection(url).getInputStream();
            AccountInfo accountInfo;
            try {
                accountInfo = GoogleXmlParser.parseAbout(inputStream);
            } finally {
                IOUtils.closeQuietly(inputStream);
            }
            if (accountInfo == null) {
                info = new RemoteFileInfo(accountConfig.getLoginName());
            } else {
                // The account name from the metadata feed replaces the stored login name and is
                // also passed as the display name.
                accountConfig.setLoginName(accountInfo.name);
                info = new RemoteFileInfo(accountConfig.getLoginName(),
                        accountConfig.getLoginName(), accountInfo.name, accountInfo.quotaBytesTotal, accountInfo.quotaBytesUsed);
            }
        } else {
            info = new RemoteFileInfo(accountConfig.getLoginName());
        }
        return info;
    }

    @Override
    protected String getOAuthScope() {
        // A space-separated list of three feed scopes.
        return "https://docs.google.com/feeds/ https://spreadsheets.google.com/feeds/ https://docs.googleusercontent.com/";
    }

    @Override
    protected String getBaseUrl() {
        return "https://docs.google.com";
    }

    @Override
    protected String getCallbackUrl() {
        return "http://www.oauth-callback.example";
    }

    protected HttpURLConnection openAuthorizedConnection(URL url) throws Exception {
        HttpURLConnection conn;
        // With no token yet, a stored access key is required; without one the call fails as
        // unauthorized before any network use.
        if (oauthInfo == null)
        {
            if (StringUtils.isNullOrEmpty(accountConfig.getAccessKey())) {
                AppLog.error("GoogleDocsProvider", "Error - no OAuth token provided");
                throw new StatusCodeException(HttpURLConnection.HTTP_UNAUTHORIZED);
            }
            requestAccessToken(null);
        }
        Map<String, String> headers = new HashMap<String, String>();
        try {
            headers.put("Authorization", "OAuth " + oauthInfo.getAccessToken());
            headers.put("GData-Version", "3.0");
            // A 401 thrown as StatusCodeException is answered by requesting a new token and
            // retrying the GET once. A second failure, or any other status, propagates to the
            // caller.
            conn = RestRequestExecutor.openGet(url, headers, null, 40 * 1000);
        }  catch (StatusCodeException statusCodeError) {
            if (statusCodeError.getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED)
            {
                requestAccessToken(null);
                headers.put("Authorization", "OAuth " + oauthInfo.getAccessToken());
                conn = RestRequestExecutor.openGet(url, headers, null, 40 * 1000);
            }
            else
            {
                throw statusCodeError;
            }
        }
        return conn;
    }

    protected HttpURLConnection postEntry(URL url, Map<String, String> headers, String body) throws Exception {
        HttpURLConnection connection;
        // Make sure an access token is available
        if (oauthInfo == null)
        {
            if (StringUtils.isNullOrEmpty(accountConfig.getAccessKey())) {
                AppLog.error("GoogleDocsProvider", "Error - no OAuth token provided");
                throw new StatusCodeException(HttpURLConnection.HTTP_UNAUTHORIZED);
            }
            requestAccessToken(null);
        }
        try {
            // Here a 401 arrives as a response code rather than an exception. The token is renewed
            // and the POST, body included, is sent once more before checkErrors examines the final
            // response.
            connection = openConnection(url, "POST", headers, body, true, true);
            // Update access token
            if (connection.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                requestAccessToken(null);
                connection = openConnection(url, "POST", headers, body, true, true);
            }
            RestRequestExecutor.checkErrors(connection);
            return connection;
        } catch (Exception error) {
            // Each failure is logged with the URL and then rethrown unchanged.
            AppLog.error("GoogleDocsProvider", "Error excuting HttpUrlConnection attempt, url = " + (url == null ? "null" : url.toString()));
            throw error;
        }
    }

    /**
     * Callers must make sure oauthInfo is set, since the Authorization header below is read from
     * it.
     */
    private HttpURLConnection openConnection(URL url, String method, Map<String, String> requestProperties, String body, boolean doInput, boolean doOutput) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod(method);
        connection.setDoInput(doInput);
        connection.setDoOutput(doOutput);

        if (requestProperties != null) {
            Iterator<String> it = requestProperties.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                connection.setRequestProperty(key, requestProperties.get(key));
            }
        }

        // These are set after the caller's headers, so they replace any same-named entries from
        // the map.
        connection.setRequestProperty("Authorization", "OAuth " + oauthInfo.getAccessToken());
        connection.setRequestProperty("GData-Version", "3.0");

        if (body != null) {
            OutputStreamWriter writer = null;
            try {
                // The body is written as UTF-8. The request itself completes when the caller reads
                // the response code or stream.
                writer = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");
                writer.write(body);
            } finally {
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException e) {
                        // ignore
                    }
                }
            }
        }
        return connection;
    }
}
