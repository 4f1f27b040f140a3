/*
 * Talks to a WebDAV server through Apache HttpClient to look up, list, create and read remote
 * files for one account. The constructor fills in fixed protocol, host and starting folder for
 * preset account types, or splits a user-entered URL into those parts. isAvailable builds the
 * shared client, host and context with cookies and credentials on first use, and each method that
 * sends a request calls it first and calls closeConnection afterwards to prune expired and idle
 * connections. Single lookups go through fetchFileInfo, a depth-0 PROPFIND with up to three
 * attempts. listFiles maps each multistatus entry through toProviderFile and normalizePath, and
 * buildUri turns paths into absolute request URIs.
 */
package dk.ixmerex.android.providers.bitcasa;

import android.net.Uri;
import android.os.Build;

import dk.ixmerex.android.providers.AccountConfig;
import dk.ixmerex.android.providers.FileTransferOption;
import dk.ixmerex.android.providers.ProviderBase;
import dk.ixmerex.android.providers.RemoteFileInfo;
import dk.ixmerex.android.providers.api.webdav.DavPropfindRequest;
import dk.ixmerex.android.providers.api.webdav.DavMkcolRequest;
import dk.ixmerex.android.providers.api.webdav.parse.DavParser;
import dk.ixmerex.android.providers.api.webdav.model.DavResponse;
import dk.ixmerex.android.providers.api.webdav.model.MultiStatus;
import dk.ixmerex.android.providers.api.webdav.model.PropertyName;
import dk.ixmerex.android.providers.enums.AccountType;
import dk.ixmerex.android.providers.exceptions.HttpStatusException;
import dk.ixmerex.android.providers.file.FoldersFirstComparator;
import dk.ixmerex.android.providers.file.ProviderFile;
import dk.ixmerex.android.providers.file.ProviderFileFactory;
import dk.ixmerex.android.providers.request.HttpRequestData;
import dk.ixmerex.android.providers.rest.HttpClientWrapper;
import dk.ixmerex.android.providers.rest.HttpExecutor;
import dk.ixmerex.android.providers.util.AppLog;
import dk.ixmerex.android.providers.util.HostUtils;
import dk.ixmerex.android.providers.util.StringUtils;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FilenameUtils;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.SyncBasicHttpContext;

public class WebDavProvider extends ProviderBase {

    /**
     * Stays null until the first isAvailable call creates it under the lock, so every request path
     * calls isAvailable before using it.
     */
    protected HttpClientWrapper httpClient = null;
    /**
     * Volatile because isAvailable reads it outside the lock as the sign that setup has finished;
     * it is assigned last, after the client and context attributes are set.
     */
    protected volatile HttpHost host;
    /**
     * Attached to httpContext, so cookies set by one response are sent with later requests that
     * share the context.
     */
    protected CookieStore cookieStore;
    /**
     * Holds the cookie store and, when a login name is set, the auth scheme registry and
     * credentials provider; every HttpExecutor.execute call receives it.
     */
    protected SyncBasicHttpContext httpContext;
    /**
     * Effective port: the configured one, or 80 for http and 443 for anything else when the
     * configured port is 0.
     */
    protected int port;
    /**
     * Guards the one-time client creation in isAvailable.
     */
    Object lock = new Object();

    public WebDavProvider(AccountConfig config) {

        super(config);

        // The store and context exist from construction on; isAvailable only adds attributes to
        // the context.
        this.cookieStore = new BasicCookieStore();
        this.httpContext = new SyncBasicHttpContext(new BasicHttpContext());

        // Each preset account type overwrites protocol, server address, initial folder and the
        // expect-continue flag with fixed values, so whatever was entered for these fields is
        // replaced.
        if (accountConfig.getAccountType() == AccountType.MyKolab) {
            accountConfig.setProtocol("https");
            accountConfig.setServerAddress("webdav.mykolab.com");
            accountConfig.setInitialFolder("");
            accountConfig.setUseExpectContinue(true);
        } else if (accountConfig.getAccountType() == AccountType.Storegate) {
            accountConfig.setProtocol("https");
            accountConfig.setServerAddress("webdav1.storegate.com");
            // The initial folder becomes the login name, or the literal "test" when no login name
            // is set.
            accountConfig.setInitialFolder(config.getLoginName() == null ? "test" : config.getLoginName());
            accountConfig.setUseExpectContinue(true);
        } else if (accountConfig.getAccountType() == AccountType.NetDocuments) {
            accountConfig.setProtocol("https");
            accountConfig.setServerAddress("vault.netvoyage.com");
            accountConfig.setInitialFolder("webfolders");
            accountConfig.setUseExpectContinue(true);
        } else if (accountConfig.getAccountType() == AccountType.DumpTruck) {
            accountConfig.setProtocol("https");
            accountConfig.setServerAddress("dav.dumptruck.goldenfrog.com");
            accountConfig.setInitialFolder("dav");
            accountConfig.setUseExpectContinue(true);
        } else if (accountConfig.getAccountType() == AccountType.CloudMe) {
            accountConfig.setProtocol("https");
            accountConfig.setServerAddress("webdav.cloudme.com");
            // getRootFolder puts the login name directly in front of this folder, e.g. login
            // "user1" gives the root path /user1/CloudDrive/Documents/CloudMe/.
            accountConfig.setInitialFolder("/CloudDrive/Documents/CloudMe");
            accountConfig.setUseExpectContinue(false);
        } else if (accountConfig.getAccountType() == AccountType.Cubby) {
            accountConfig.setProtocol("https");
            accountConfig.setServerAddress("webdav.cubby.com");
            accountConfig.setInitialFolder("");
            accountConfig.setUseExpectContinue(false);
        } else if (accountConfig.getAccountType() == AccountType.DigitalBucket) {
            accountConfig.setProtocol("https");
            accountConfig.setServerAddress("dav.digitalbucket.net");
            accountConfig.setInitialFolder("");
            accountConfig.setUseExpectContinue(true);
        } else if (accountConfig.getAccountType() == AccountType.GoDaddy) {
            accountConfig.setProtocol("https");
            accountConfig.setServerAddress("onlinefilefolder.com");
            accountConfig.setInitialFolder("dav");
            accountConfig.setUseExpectContinue(true);
        } else if (accountConfig.getAccountType() == AccountType.HiDrive) {
            accountConfig.setProtocol("https");
            accountConfig.setServerAddress("webdav.hidrive.strato.com");
            accountConfig.setInitialFolder("");
            accountConfig.setUseExpectContinue(true);
        } else if (accountConfig.getAccountType() == AccountType.LiveDrive) {
            accountConfig.setProtocol("https");
            accountConfig.setServerAddress("webdav.livedrive.com");
            accountConfig.setInitialFolder("");
            accountConfig.setUseExpectContinue(true);
        } else if (accountConfig.getAccountType() == AccountType.MyDriveCh) {
            accountConfig.setProtocol("https");
            accountConfig.setServerAddress("webdav.mydrive.ch");
            accountConfig.setInitialFolder("");
            accountConfig.setUseExpectContinue(true);
        } else if (accountConfig.getAccountType() == AccountType.WebDe) {
            accountConfig.setProtocol("https");
            accountConfig.setServerAddress("webdav.smartdrive.web.de");
            accountConfig.setInitialFolder("");
            accountConfig.setUseExpectContinue(true);
        } else if (accountConfig.getAccountType() == AccountType.YandexDisk) {
            accountConfig.setProtocol("https");
            accountConfig.setServerAddress("webdav.yandex.com");
            accountConfig.setInitialFolder("");
            accountConfig.setUseExpectContinue(true);
        } else if (accountConfig.getAccountType() == AccountType.OwnCloud) {

            try {
                URL oUrl = new URL(config.getServerAddress());
                accountConfig.setServerAddress(oUrl.getHost());
                accountConfig.setProtocol(oUrl.getProtocol());

                // getPort returns -1 when the URL names no port, which leaves the configured port,
                // where 0 means the default, unchanged.
                if (oUrl.getPort() != -1) {
                    accountConfig.setPort(oUrl.getPort());
                }

                if ((oUrl.getPath() != null) && (oUrl.getPath().length() > 0)) {
                    accountConfig.setInitialFolder(oUrl.getPath());
                } else {
                    accountConfig.setInitialFolder(null);
                }

                accountConfig.setUseExpectContinue(true);
                accountConfig.setAllowSelfSigned(true);
            } catch (MalformedURLException e) {
                // On a malformed URL nothing is thrown: the config keeps the address as entered
                // and the problem is only logged.
                AppLog.debug("WebDAVProvider", "Server address supplied for ownCloud could not be parsed as URL: " + config.getServerAddress());
            }
        }
    }

    /**
     * Sets up the HTTP client, context and host once with double-checked locking, and afterwards
     * only prunes expired connections; it returns true whenever it returns normally.
     */
    @Override
    public boolean isAvailable() {

      
        // A non-null host means setup has completed, so this path needs no lock.
        if (host != null) {
            httpClient.getConnectionManager().closeExpiredConnections();
        } else {
            //Lock for init
            synchronized (lock) {
                  //Retest
                if (httpClient == null) {

                    // Port 0 means default: 80 for http and 443 otherwise; e.g. protocol "HTTP"
                    // with port 0 gives 80, since the comparison ignores case.
                    port = (accountConfig.getPort() == 0 ? (accountConfig.getProtocol().equalsIgnoreCase("http") ? 80 : 443)
                            : accountConfig.getPort());
              
                    httpClient = HttpClientWrapper.create(HttpExecutor.createHttpParams(), port);

                    // HttpClient Initialization
                    if (accountConfig.isAllowSelfSigned()) {
                        httpClient.trustSelfSignedCertificates();
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            httpClient.enableSecureSocketFactory();
                        }
                    }
                    // Putting the cookie store into the context makes cookies persist across every
                    // request that uses httpContext.
                    httpContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);


                    // The auth scheme registry and credentials are attached only when a login name
                    // is present; otherwise the context carries no credentials.
                    if (!StringUtils.isEmpty(accountConfig.getLoginName())) {
                        httpContext.setAttribute(ClientContext.AUTHSCHEME_REGISTRY, HttpExecutor.createAuthSchemeRegistry());
                        // Credentials are created for the host part of the server address together
                        // with login name, password and domain.
                        httpContext.setAttribute(ClientContext.CREDS_PROVIDER, HttpExecutor.createCredentialsProvider(HostUtils.extractHost(accountConfig.getServerAddress(), 1), accountConfig.getLoginName(), accountConfig.getPassword(), accountConfig.getDomain()));

                    }

                    // For https the host always carries the resolved port and scheme; for http a
                    // port is set only when one was configured, otherwise HttpHost keeps no port
                    // and the http default applies.
                    if (accountConfig.getProtocol().equalsIgnoreCase("https")) {
                        host = new HttpHost(HostUtils.extractHost(accountConfig.getServerAddress(), 1), port, "https");
                    } else {
                        if (accountConfig.getPort() != 0) {
                            host = new HttpHost(HostUtils.extractHost(accountConfig.getServerAddress(), 1), port);
                        } else {
                            host = new HttpHost(HostUtils.extractHost(accountConfig.getServerAddress(), 1));
                        }
                    }
                } else {
                    // Another thread finished setup while this one waited, so only the pruning
                    // step is left.
                    httpClient.getConnectionManager().closeExpiredConnections();
                }
            }
        }

        return true;
    }

    @Override
    public boolean closeConnection() {
        if (inUse) {
            return false;
        }
        try {
            if (httpClient != null) {
                httpClient.getConnectionManager().closeExpiredConnections();
                httpClient.getConnectionManager().closeIdleConnections(30, TimeUnit.SECONDS);
            }
        } catch (Exception ex) {

        }
        return true;
    }

    @Override
    public ProviderFile getChildFile(ProviderFile parent, String name) throws Exception {
        ProviderFile file = ProviderFileFactory.createChildFile(parent, name, true, accountConfig);
        return resolveFile(file);
    }

    @Override
    public ProviderFile resolveFile(ProviderFile file) throws Exception {
        // getUri is called with isDir true, so the MKCOL URI always ends in a slash.
        DavMkcolRequest data = new DavMkcolRequest(getUri(file.getPath(), true));
        // The Translate: f header goes on every request in this class and asks servers that honour
        // it for the raw resource instead of a processed one.
        data.setHeader("Translate", "f");
        HttpResponse response = null;
        try {
            isAvailable();
            if (fetchFileInfo(httpClient, host, httpContext, file) != null) {
                return file;
            }
            // Reached only when the first lookup returned null, meaning nothing exists at that
            // path.
            response = HttpExecutor.execute(httpClient, host, httpContext, data, null);
        } finally {
            if (response != null && response.getEntity() != null) {
                // Consuming the entity releases the connection back to the client before the
                // second lookup.
                response.getEntity().consumeContent();
            }
            closeConnection();
        }
        try {
            isAvailable();
            // The result of the second lookup, possibly null, replaces the argument.
            file = fetchFileInfo(httpClient, host, httpContext, file);
        } finally {
            closeConnection();
        }
        return file;
    }

    @Override
    public ProviderFile getFileByPath(String path, boolean isDir) throws Exception {
        isAvailable();
        try {
            ProviderFile pfile = ProviderFileFactory.newFileFromPath(path, isDir, accountConfig);
            return fetchFileInfo(httpClient, host, httpContext, pfile);
        } finally {
            closeConnection();
        }
    }

    @Override
    public ProviderFile findChild(ProviderFile parent, String name, boolean isDir) throws Exception {
        isAvailable();
        try {
            ProviderFile pfile = ProviderFileFactory.createChildFile(parent, name, isDir, accountConfig);
            return fetchFileInfo(httpClient, host, httpContext, pfile);
        } finally {
            closeConnection();
        }
    }

    @Override
    public InputStream openInputStream(ProviderFile file) throws Exception {

        try {
            isAvailable();
            HttpGet request = new HttpGet(getUri(file.getPath(), false));
            request.setHeader("Translate", "f");
            isAvailable();
            HttpResponse response = HttpExecutor.execute(httpClient, host, httpContext, request, null);
            return response.getEntity().getContent();
        } finally {
            closeConnection();
        }
    }

    @Override
    public InputStream openInputStreamAt(ProviderFile file, long from) throws Exception {

        try {
            isAvailable();
            HttpGet request = new HttpGet(getUri(file.getPath(), false));
            request.setHeader("Translate", "f");
            request.setHeader("Range", "bytes=" + from + "-");
            isAvailable();
            HttpResponse response = HttpExecutor.execute(httpClient, host, httpContext, request, null);
            return response.getEntity().getContent();
        } finally {
            closeConnection();
        }
    }

    @Override
    public HttpRequestData getFileLink(ProviderFile file) throws Exception {
        // a device that asks for a password streams through the phone: the link carries no credentials
        if (accountConfig.supportDirectCasting() && StringUtils.isEmpty(accountConfig.getPassword())) {

            // The link is built with user info null from protocol, host, port and path, paired
            // with a MIME type guessed from the file name.
            URI uri = buildUri(file.getPath(), null, false);
            return new HttpRequestData(uri.toString(), HttpExecutor.guessMimeType(file.getName()), null, file.getName(), null, null);
        } else {
            return null;
        }
    }

    @Override
    public List<ProviderFile> listFiles(ProviderFile dir, boolean directoriesOnly) throws Exception {

        List<ProviderFile> files = new ArrayList<>();
        if (dir != null) {
            isAvailable();

            String sXml = "";

            DavPropfindRequest request = new DavPropfindRequest(getUri(dir.getPath(), true));
            request.setHeader("Translate", "f");
            HttpResponse response = null;
            MultiStatus multistatus;
            try {
                // HTTP and parse failures are logged and rethrown; in every case the body is
                // consumed and connections pruned in finally.
                response = HttpExecutor.execute(httpClient, host, httpContext, request, null);
                // Parse response
                multistatus = DavParser.parse(response.getEntity().getContent());
            } catch (Exception ex) {
                AppLog.error("WebDAVProvider", "Error in PROPFIND response - XML :" + sXml, ex);
                throw ex;
            } finally {
                if (response != null && response.getEntity() != null) {
                    response.getEntity().consumeContent();
                }
                closeConnection();
            }

            for (DavResponse ds : multistatus.responses) {
                ProviderFile child = toProviderFile(ds, dir);
                // A PROPFIND on a collection lists the collection itself too; that entry is
                // dropped by comparing paths, which works because toProviderFile ends folder paths
                // with a slash just as the root and listed folders do. When directoriesOnly is
                // set, files are dropped as well.
                if ((child.isDirectory() || !directoriesOnly) && !dir.getPath().equals(child.getPath())) {
                    files.add(child);
                }
            }

            Collections.sort(files, new FoldersFirstComparator());
        }
        return files;
    }

    @Override
    public String getFileUrl(ProviderFile file) {
        return accountConfig.getAccountType() + ":/" + file.getPath();
    }

    @Override
    public ProviderFile getRootFolder() {
        String initialFolder = "/";
        if (!StringUtils.isEmpty(accountConfig.getInitialFolder())) {
            // For this account type the login name goes directly in front of the initial folder
            // with no separator, relying on that folder starting with a slash.
            if (accountConfig.getAccountType() == AccountType.CloudMe) {
                initialFolder = FilenameUtils.concat("/", accountConfig.getLoginName() + accountConfig.getInitialFolder());
            } else {
                initialFolder = FilenameUtils.concat("/", accountConfig.getInitialFolder());
            }
            if (!initialFolder.endsWith("/")) {
                initialFolder += "/";
            }
        }
        ProviderFile root = new ProviderFile(null, accountConfig.getAccountType());
        root.setPath(initialFolder);
        root.setDisplayPath("/");
        root.setDirectory(true);
        return root;
    }

    @Override
    public RemoteFileInfo getQuota(boolean refresh) {
        if (accountConfig.getAccountType() == AccountType.MyKolab) {
            return new RemoteFileInfo("MyKolab.com");
        } else if (accountConfig.getAccountType() == AccountType.OwnCloud) {
            return new RemoteFileInfo("ownCloud");
        } else if (accountConfig.getAccountType() == AccountType.Storegate) {
            return new RemoteFileInfo("Storegate");
        } else if (accountConfig.getAccountType() == AccountType.DumpTruck) {
            return new RemoteFileInfo("Dump Truck");
        } else if (accountConfig.getAccountType() == AccountType.NetDocuments) {
            return new RemoteFileInfo("NetDocuments");
        } else if (accountConfig.getAccountType() == AccountType.CloudMe) {
            return new RemoteFileInfo("CloudMe");
        } else if (accountConfig.getAccountType() == AccountType.Cubby) {
            return new RemoteFileInfo("Cubby");
        } else if (accountConfig.getAccountType() == AccountType.DigitalBucket) {
            return new RemoteFileInfo("Digitalbucket.net");
        } else if (accountConfig.getAccountType() == AccountType.GoDaddy) {
            return new RemoteFileInfo("GoDaddy");
        } else if (accountConfig.getAccountType() == AccountType.HiDrive) {
            return new RemoteFileInfo("HiDrive");
        } else if (accountConfig.getAccountType() == AccountType.LiveDrive) {
            return new RemoteFileInfo("Livedrive");
        } else if (accountConfig.getAccountType() == AccountType.MyDriveCh) {
            return new RemoteFileInfo("MyDrive.ch");
        } else if (accountConfig.getAccountType() == AccountType.WebDe) {
            return new RemoteFileInfo("WEB.De");
        } else if (accountConfig.getAccountType() == AccountType.YandexDisk) {
            return new RemoteFileInfo("Yandex Disk");
        }
        return new RemoteFileInfo("WebDAV");
    }

    @Override
    public List<String> getRequiredFields() {
        List<String> reqFields = new ArrayList<String>();
        if (accountConfig.getAccountType() == AccountType.NetDocuments) {
            reqFields.add("loginName");
            reqFields.add("password");
            reqFields.add("serverAddress");
        } else {
            reqFields.add("serverAddress");
        }
        return reqFields;
    }

    @Override
    public boolean testConnection() throws Exception {        
        listFiles(getRootFolder(), false);
        accountConfig.setLoginValidated(true);
        closeConnection();
        return true;
    }

    @Override
    public boolean supportsFeature(FileTransferOption option) {
        boolean result;
        switch (option) {
            case UseTempFileScheme:
                // Cant use tempfilescheme in NetDocs
                result = accountConfig.getAccountType() != AccountType.NetDocuments;
                break;
            case SupportNestedFoldersCreation:
                result = false;
                break;
            case DeleteOldFileBeforeTransfer:
                result = accountConfig.getAccountType() != AccountType.NetDocuments;
                break;
            case ValidateFileSize:
                result = accountConfig.getAccountType() != AccountType.NetDocuments;
                break;
            case RequiresValidation:
                result = false;
                break;
            default:
                result = super.supportsFeature(option);
        }
        return result;
    }

    private ProviderFile toProviderFile(DavResponse ds, ProviderFile parent) {
        // Builds a child from one PROPFIND entry: the name is the last segment of the normalised
        // href and the path is the whole normalised href, both URL-decoded. Example: an href with
        // path /dav/My%20Docs/ on a collection gives name "My Docs" and path "/dav/My Docs/".
        ProviderFile file = new ProviderFile(parent, accountConfig.getAccountType());
        try {
            // The parsed href is used when present; the raw href text is the fallback.
            String path = (ds.getHref() != null ? normalizePath(ds.getHref().toString()) : normalizePath(ds.hrefText));
            // The trailing slash is stripped only for taking the name, since otherwise the last
            // segment would be empty.
            if (path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            path = path.contains("/") ? path.substring(path.lastIndexOf("/") + 1) : path;
            file.setName(Uri.decode(path));
            path = normalizePath(ds.getHref() == null ? ds.hrefText : ds.getHref().toString());
            file.setPath(Uri.decode(path));
            file.setModified(ds.getLastModified());
            file.setSize(ds.getContentLength());
            file.setDirectory(ds.collection);

            if (ds.getHref() != null) {
                file.setWebLink(ds.getHref().toString());
            }

            // Collections get a trailing slash so that their paths match the request paths
            // compared in listFiles.
            if (file.isDirectory() && !file.getPath().endsWith("/")) {
                file.setPath(file.getPath() + "/");
            }

            file.setHidden(false);
            file.setParent(parent);
            return file;
        } catch (Exception ex) {
            AppLog.error("WebDAVProvider", "Error in response", ex);
            throw ex;
        }
    }

    private String normalizePath(String href) {
        // Strips scheme and host from absolute hrefs, replaces each non-overlapping pair of
        // slashes with one, turns an empty result into "/" and adds a leading slash if missing.
        // Example: an https href whose path is /a//b gives "/a/b".
        if (href.startsWith("http://") || href.startsWith("https://")) {
            href = href.substring(href.indexOf("://") + 3);
            if (href.contains("/")) {
                href = href.substring(href.indexOf("/"));
            }
        }
        if (href.contains("//")) {
            href = href.replace("//", "/");
        }
        if (href.length() == 0) {
            href = "/";
        }
        if (!href.startsWith("/")) {
            href = "/" + href;
        }
        return href;
    }

    private URI getUri(String path, boolean isDir) throws URISyntaxException {
        // Request URIs never carry user info.
        return buildUri(path, null, isDir);
    }

    private URI buildUri(String path, String userInfo, boolean isDir) throws URISyntaxException {
        // Builds an absolute URI from the lower-cased protocol, the host part of the server
        // address and the port, with a leading slash and, for folders, a trailing one; this URI
        // constructor percent-encodes characters such as spaces. Example: path "dav/a b", isDir
        // true, https and port 0 give path /dav/a%20b/ on port 443.
        String scheme = accountConfig.getProtocol().toLowerCase(Locale.US);
        String host = HostUtils.extractHost(accountConfig.getServerAddress(), 1);
        if (!path.endsWith("/") && isDir) {
            path += "/";
        }
        if (!path.startsWith("/")) {
            path = "/" + path;
        }

        // Same port rule as isAvailable: 0 means 80 for http and 443 otherwise.
        int port = accountConfig.getPort() == 0 ? accountConfig.getProtocol().equalsIgnoreCase("http") ? 80 : 443 : accountConfig.getPort();
        return new URI(scheme, userInfo, host, port, path, null, null);
    }

    private ProviderFile fetchFileInfo(HttpClient hc, HttpHost host, SyncBasicHttpContext localContext, ProviderFile file) throws Exception {
        // Looks up one path with a depth-0 PROPFIND and returns the file, or null when it is
        // missing or not recognised as a file. The path "/" returns getRootFolder without any
        // request.
        for (int retry = 0; retry < 3; retry++) {
            // Up to three attempts 500 ms apart; only exceptions other than a 404 cause a retry,
            // and the exception from the third attempt is rethrown.
            if (!file.getPath().equals("/")) {

                DavPropfindRequest request = new DavPropfindRequest(getUri(file.getPath(), file.isDirectory()));
                request.setHeader("Translate", "f");
                request.setDepth("0");

                HttpResponse response = null;
                try {
                    response = HttpExecutor.execute(hc, host, localContext, request, null);
                    MultiStatus multistatus = DavParser.parse(response.getEntity().getContent());
                    if (multistatus == null || multistatus.responses == null) {
                        if (AppLog.isVerbose()) {
                            AppLog.verbose("WebDAVProvider", "Reponses expected: " + 1 + " - Response was null");
                        }
                        return null;
                    }
                    if (AppLog.isVerbose()) {
                        AppLog.verbose("WebDAVProvider", "Reponses expected: " + 1 + " - Responses recieved: " + multistatus.responses.size());
                    }
                    // For a directory, any answer counts as existence and the passed object is
                    // returned unchanged; a file needs exactly one entry, which is converted with
                    // the original parent.
                    if (multistatus.responses.size() >= 1 && file.isDirectory()) {
                        return file;
                    } else if (multistatus.responses.size() == 1) {
                        DavResponse ds = multistatus.responses.get(0);
                        // Entries without content type and modification date are not treated as files
                        if (ds.properties == null
                                || StringUtils.isEmpty(ds.properties.get(PropertyName.ContentType).value) && StringUtils.isEmpty(ds.properties.get(PropertyName.LastModified).value)) {
                            return null;
                        }
                        return toProviderFile(ds, file.getParent());
                    }
                    return null;

                } catch (Exception ex) {

                    // A 404 means the resource does not exist and is reported as null without a
                    // retry.
                    if (ex instanceof HttpStatusException && (((HttpStatusException) ex).getStatusCode() == HttpStatus.SC_NOT_FOUND)) {
                        return null;
                    }

                    AppLog.error("WebDAVProvider", "Error in PROPFIND response - :" + "", ex);

                    // Give up after the last attempt
                    if (retry == 2) {
                        throw ex;
                    }
                    Thread.sleep(500);

                } finally {
                    // The body is consumed on every attempt, so the connection is released before
                    // the next try or the return.
                    if (response != null && response.getEntity() != null) {
                        response.getEntity().consumeContent();
                    }
                }
            } else {
                return getRootFolder();
            }
        }
        return null;
    }
}
