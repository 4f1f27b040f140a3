/*
 * Connects the app's generic file-provider interface to a Dropbox account through the Dropbox
 * client library's DropboxAPI object. isAvailable lazily builds that object from the app key pair
 * and any stored access token in the account config. Each method that touches the API calls
 * isAvailable first and closeConnection afterwards. closeConnection drops the object unless the
 * inUse or closing flag is set, so the next call rebuilds it. Single-entry lookups go through
 * findFileWithRetries, and toProviderFile turns each Dropbox entry into a ProviderFile. The OAuth
 * 1 endpoint URLs are supplied to OAuth1ProviderBase through its overrides.
 */
package dk.ixmerex.android.providers.bitcasa;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.DropboxAPI.Account;
import com.dropbox.client2.DropboxAPI.DropboxLink;
import com.dropbox.client2.RESTUtility;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session.AccessType;

import dk.ixmerex.android.providers.AccountConfig;
import dk.ixmerex.android.providers.FileTransferOption;
import dk.ixmerex.android.providers.OAuth1ProviderBase;
import dk.ixmerex.android.providers.RemoteFileInfo;
import dk.ixmerex.android.providers.enums.AccountType;
import dk.ixmerex.android.providers.file.ProviderFile;
import dk.ixmerex.android.providers.file.ProviderFileFactory;
import dk.ixmerex.android.providers.request.HttpRequestData;
import dk.ixmerex.android.providers.rest.HttpExecutor;
import dk.ixmerex.android.providers.util.AppLog;
import dk.ixmerex.android.providers.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DropboxProvider extends OAuth1ProviderBase {

    public static String dbPrefix = "db-";
    /**
     * Created on demand by isAvailable and set back to null by closeConnection; API calls read it
     * right after isAvailable.
     */
    private DropboxAPI<AndroidAuthSession> dropboxApi;
    private final static AccessType ACCESS_TYPE = AccessType.DROPBOX;

    /**
     * Guards the lazy creation in isAvailable so two callers racing through it don't both build an
     * instance.
     */
    Object lock = new Object();

    @Override
    protected String getRequestTokenUrl() {
        // Appends the default locale as language_country. For example, an English/US locale gives
        // locale=en_US, and a locale without a country ends in a bare underscore such as en_.
        Locale locale = Locale.getDefault();
        return "https://api.dropbox.com/1/oauth/request_token?locale=" + locale.getLanguage() + "_" + locale.getCountry();
    }

    @Override
    protected String getAuthorizeUrl() {
        return "https://www.dropbox.com/1/oauth/authorize?display=mobile";
    }

    @Override
    protected String getAccessTokenUrl() {
        return "https://api.dropbox.com/1/oauth/access_token";
    }

    public DropboxProvider(AccountConfig accountConfig) {
        super(accountConfig);
    }

    private AndroidAuthSession createAuthSession() {
        AndroidAuthSession session;
        // The stored token pair is used only when both key and secret are non-empty; otherwise the
        // session starts without an access token.
        AppKeyPair appKeys = new AppKeyPair(accountConfig.getProviderClientId(), accountConfig.getProviderSecret());
        if (!StringUtils.isNullOrEmpty(accountConfig.getAccessKey()) && !StringUtils.isNullOrEmpty(accountConfig.getAccessSecret())) {
            AccessTokenPair accessToken = new AccessTokenPair(accountConfig.getAccessKey(), accountConfig.getAccessSecret());
            session = new AndroidAuthSession(appKeys, ACCESS_TYPE, accessToken);
        } else {
            session = new AndroidAuthSession(appKeys, ACCESS_TYPE);
        }
        return session;
    }

    @Override
    public boolean isAvailable() {
        synchronized (lock)
        {
            // Only the first call after construction or after closeConnection builds a session, so
            // a changed stored token takes effect on the next rebuild. The method reports true
            // without any network check.
            if (dropboxApi == null)
            {
                AndroidAuthSession session = createAuthSession();
                dropboxApi = new DropboxAPI<AndroidAuthSession>(session);
            }
        }
        return true;
    }

    @Override
    public boolean closeConnection() {
        // Keep the API instance while a call is still using it
        if (inUse || closing) {
            return false;
        } else {
            // Dropping the instance forces the next isAvailable call to build a fresh session from
            // the current account config.
            dropboxApi = null;
            return true;
        }
    }

    @Override
    public ProviderFile getChildFile(ProviderFile parent, String filename) throws Exception {
        // The child is built as a directory, so a missing child is created as a folder by
        // resolveFile.
        return resolveFile(ProviderFileFactory.createChildFile(parent, filename, true, accountConfig));
    }

    @Override
    public ProviderFile resolveFile(ProviderFile file) throws Exception {
        isAvailable();
        try {
            // While closing is set, closeConnection refuses to discard the API instance.
            closing = true;
            ProviderFile resolvedFile = findFileWithRetries(file);
            if (resolvedFile != null) {
                return resolvedFile;
            }
            // Nothing live exists at the path, so a folder is created there. Resolving a missing
            // path such as /Backups/Photos therefore yields a new directory.
            DropboxAPI.Entry entry = dropboxApi.createFolder(file.getPath());
            return toProviderFile(entry, file.getParent());
        } catch (Exception error) {
            AppLog.error("DropboxProvider", "Error creating folder", error);
            throw error;
        } finally {
            closing = false;
            // closing must be cleared first, otherwise this call would keep the instance.
            closeConnection();
        }
    }

    @Override
    public ProviderFile getFileByPath(String path, boolean isDirectory) throws Exception {
        isAvailable();
        try {
            ProviderFile file = ProviderFileFactory.newFileFromPath(path, isDirectory, accountConfig);
            // Returns null when the path is absent, deleted, or every lookup attempt throws.
            return findFileWithRetries(file);
        } finally {
            this.closeConnection();
        }
    }

    @Override
    public ProviderFile findChild(ProviderFile parent, String filename, boolean isDirectory) {
        isAvailable();
        try {
            ProviderFile child = ProviderFileFactory.createChildFile(parent, filename, isDirectory, accountConfig);
            return findFileWithRetries(child);
        } finally {
            this.closeConnection();
        }
    }

    @Override
    public InputStream openInputStream(ProviderFile file) throws Exception {
        isAvailable();
        try {
           // A null revision asks for the current version of the file.
           return dropboxApi.getFileStream(file.getPath(), null);
        } finally {
            this.closeConnection();
        }
    }

    @Override
    public HttpRequestData getFileLink(ProviderFile file) {
        isAvailable();
        try {
            // Any failure, including a missing file, becomes a null result through the catch
            // below.
            DropboxLink link = dropboxApi.media(file.getPath(), false);
            return new HttpRequestData(link.url, HttpExecutor.guessMimeType(file.getName()), null, file.getName(), file.getDescription(), null);
        } catch (Exception error) {
            return null;
        } finally {
            this.closeConnection();
        }
    }

    @Override
    public List<ProviderFile> listFiles(ProviderFile folder, boolean directoriesOnly) throws Exception {
        List<ProviderFile> listFiles = new ArrayList<ProviderFile>();
        isAvailable();
        // A null folder yields an empty list, and the connection is still released.
        if (folder == null) {
            this.closeConnection();
        } else {
            try {
                // One metadata call with listing enabled returns the folder's children; 10000 is
                // passed as the file limit.
                DropboxAPI.Entry dbFolder = dropboxApi.metadata(folder.getPath(), 10000, null, true, null);
                // Two passes put all directories before all files while keeping Dropbox's order
                // within each group. For example, [a.txt, Docs, b.txt, Music] becomes [Docs,
                // Music, a.txt, b.txt]; with directoriesOnly the second pass is skipped.
                for (DropboxAPI.Entry child : dbFolder.contents) {
                    if (child.isDir) {
                        listFiles.add(toProviderFile(child, folder));
                    }
                }
                if (!directoriesOnly) {
                    for (DropboxAPI.Entry child : dbFolder.contents) {
                        if (!child.isDir) {
                            listFiles.add(toProviderFile(child, folder));
                        }
                    }
                }
            } finally {
                this.closeConnection();
            }
        }
        return listFiles;
    }

    @Override
    public String getFileUrl(ProviderFile file) {
        return "Dropbox:/" + file.getPath();
    }

    @Override
    public ProviderFile getRootFolder() {
        ProviderFile rootFolder = new ProviderFile(null, AccountType.Dropbox);
        rootFolder.setPath("/");
        rootFolder.setDisplayPath("/");
        rootFolder.setDirectory(true);
        return rootFolder;
    }

    @Override
    public RemoteFileInfo getQuota(boolean refresh) throws Exception {
        RemoteFileInfo info;
        // Without refresh, no request is made and only the stored login name is reported.
        if (refresh) {
            isAvailable();
            try {
                Account account = dropboxApi.accountInfo();
                if (account == null) {
                    info = new RemoteFileInfo(accountConfig.getLoginName());
                } else {
                    // The display name replaces the stored login name, so later non-refresh calls
                    // report it too.
                    accountConfig.setLoginName(account.displayName);
                    info = new RemoteFileInfo(account.displayName, account.displayName, null, account.quota, account.quotaNormal);
                }
            } finally {
                closeConnection();
            }
        } else {
            info = new RemoteFileInfo(accountConfig.getLoginName());
        }
        return info;
    }

    @Override
    public boolean testConnection() throws IOException {
        URL url = new URL("https://www.dropbox.com");
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // Only a 200 answer to the HEAD request counts as reachable; a failure to connect throws
        // IOException.
        connection.setRequestMethod("HEAD");
        return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
    }

    // Retries the metadata lookup only when it throws
    private ProviderFile findFileWithRetries(ProviderFile file) {
        ProviderFile foundFile = null;
        // At most five attempts. Any call that returns ends the loop at once, whether or not it
        // found a live entry, and if all five throw the result stays null.
        int retries = 5;
        for (int i = 0; i < retries; i++) {
            try {
                // A file limit of 1 with listing off fetches just the entry itself, not its
                // children.
                DropboxAPI.Entry entry = dropboxApi.metadata(file.getPath(), 1, null, false, null);
                if (entry != null && !entry.isDeleted) {
                    foundFile = toProviderFile(entry, file.getParent());
                }
                break;
            } catch (Exception error) {
                if (i == retries) {
                    foundFile = null;
                }
            }
        }
        return foundFile;
    }

    private ProviderFile toProviderFile(DropboxAPI.Entry entry, ProviderFile folder) {
        ProviderFile file = new ProviderFile(folder, AccountType.Dropbox);
        // java.io.File only splits the Dropbox path here. For example, /Photos/.nomedia gives the
        // name .nomedia, which File.isHidden treats as hidden because it starts with a dot.
        File localFile = new File(entry.path);
        file.setName(localFile.getName());
        file.setPath(entry.path);
        file.setSize(entry.bytes);
        if (entry.modified != null) {
            file.setModified(RESTUtility.parseDate(entry.modified));
        }
        if (file.getModified() == null && !file.isDirectory()) {
            AppLog.error("DropboxProvider", "Error parsing timestamp from Dropbox - was: " + entry.modified);
        }
        file.setDirectory(entry.isDir);
        file.setHidden(localFile.isHidden());
        // The Dropbox revision string is stored as the file's hash.
        file.setHash(entry.rev);
        return file;
    }

    @Override
    public boolean supportsFeature(FileTransferOption feature) {
        // Only UseTempFileScheme is refused; every other option is reported as supported.
        switch (feature) {
            case UseTempFileScheme:
                return false;
        }
        return true;
    }
}
