/*
 * Calls the SugarSync REST API through static helpers, sending hand-built XML and reading results
 * from the Location header or parsed XML bodies. The two authorization calls return the values
 * that start a session. Every other call takes an Authorization whose url string authHeaders sends
 * verbatim as the Authorization header. Resource URLs are normalized by stripping a trailing
 * /contents or /data, and each call adds back the suffix it needs. Name lookups go through
 * listContents, which pages 500 entries at a time.
 */
package dk.ixmerex.android.providers.api.sugarsync;

import dk.ixmerex.android.providers.api.xml.XmlParser;
import dk.ixmerex.android.providers.api.storage.xml.model.Authorization;
import dk.ixmerex.android.providers.api.storage.xml.model.Collection;
import dk.ixmerex.android.providers.api.storage.xml.model.FileInfo;
import dk.ixmerex.android.providers.api.storage.xml.model.FileListing;
import dk.ixmerex.android.providers.api.storage.xml.model.Folder;
import dk.ixmerex.android.providers.api.storage.xml.model.SugarSyncEntry;
import dk.ixmerex.android.providers.api.storage.xml.model.UserInfo;
import dk.ixmerex.android.providers.exceptions.HttpStatusException;
import dk.ixmerex.android.providers.rest.HttpMethod;
import dk.ixmerex.android.providers.rest.RestRequestExecutor;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;

public class SugarSyncApi
{
    /**
     * Posts the account credentials as XML and returns the Location header of the response. A
     * response without one is reported as a 404 HttpStatusException.
     */
    public static String requestAppAuthorization(String username, String password, String accessKeyId, String privateAccessKey, String application)
            throws HttpStatusException, IOException
    {
        Map<String, String> requestProperties = new HashMap<>();
        requestProperties.put("Content-Type", "application/xml; charset=UTF-8");

        String content = buildAppAuthXml(username, password, accessKeyId,
                privateAccessKey, application);

        HttpURLConnection connection = RestRequestExecutor.openConnection(new URL("https://api.sugarsync.com/app-authorization"), 
                HttpMethod.POST, requestProperties, content, true, 10000);
        connection.connect();

        RestRequestExecutor.checkErrors(connection);

        String location = connection.getHeaderField("Location");

        if (location == null)
            throw new HttpStatusException(HttpURLConnection.HTTP_NOT_FOUND);

        return location;
    }

    public static Authorization requestAuthorization(String refreshToken, String accessKeyId, String privateAccessKey)
			throws HttpStatusException, IOException
	{
		Map<String, String> requestProperties = new HashMap<>();
		requestProperties.put("Content-Type", "application/xml; charset=UTF-8");

		String content = buildTokenAuthXml(accessKeyId, privateAccessKey, refreshToken);

        HttpURLConnection connection = RestRequestExecutor.openConnection(new URL("https://api.sugarsync.com/authorization"), 
                HttpMethod.POST, requestProperties, content, true, 10000);
        connection.connect();

		RestRequestExecutor.checkErrors(connection);

		String location = connection.getHeaderField("Location");

		if (location == null)
			throw new HttpStatusException(HttpURLConnection.HTTP_NOT_FOUND);

		// The url field is filled only when parsing yields an object; a null result is returned as
		// is.
		Authorization authorization = XmlParser.parseAuthorization(connection.getInputStream());

		if (authorization != null)
			authorization.url = location;

		return authorization;
	}

	public static UserInfo getUser(Authorization authorization) throws HttpStatusException,
			IOException
	{
        return XmlParser.parseUser(openStream(authorization.url, "https://api.sugarsync.com/user"));
	}

    /**
     * Reads a folder's entries from index start and, while a page comes back with 500 entries,
     * recurses for the next page and appends it. Example: 1120 entries take pages at 0, 500 and
     * 1000, returning 500, 500 and 120. Exactly 500 entries cost one more request that returns
     * none.
     */
    public static FileListing listContents(Authorization authorization, String url, int start)
            throws HttpStatusException, IOException
	{
		String requestUrl = url;

		// A URL with or without the /contents suffix is accepted without doubling the suffix.
		if (!requestUrl.endsWith("/contents"))
			requestUrl += "/contents";

		// max=500 must equal both the page-full threshold and the start step below. A smaller max
		// never triggers paging, and a larger one makes pages overlap.
		requestUrl += "?start=" + start + "&max=500";

        FileListing container = XmlParser.parseCollections(openStream(authorization.url, requestUrl));

		// Fetch the next page while pages come back full
		if (container.items.size() >= 500)
		{

            // Passes the caller's url rather than requestUrl, so the query string is not stacked
            // on the next request.
            FileListing continuation = listContents(authorization, url, start + 500);

			if (continuation != null && continuation.items.size() > 0)
				container.items.addAll(continuation.items);
		}

		return container;
	}

    public static Folder getFolder(Authorization authorization, String url) throws HttpStatusException, IOException
	{
		// Strips /contents or /data so the ref stored on the result is the base resource URL.
		url = normalizeUrl(url);

        Folder folder = XmlParser.parseFolder(openStream(authorization.url, url));
		if (folder != null)
			folder.ref = url;
		return folder;
	}

	public static FileInfo getFileInfo(Authorization authorization, String url)
			throws HttpStatusException, IOException
	{
		url = normalizeUrl(url);

        FileInfo file = XmlParser.parseFile(openStream(authorization.url, url));
		if (file != null)
			file.ref = url;
		return file;
	}

    /**
     * Returns the body of the /data resource; the caller owns the stream and must close it.
     */
    public static InputStream openFileStream(Authorization authorization, String url)
            throws HttpStatusException, IOException
	{
		if (!url.endsWith("/data"))
			url += "/data";

        return openStream(authorization.url, url);
	}

    /**
     * Returns the ref of the first folder with this name in parent. If there is none, it creates
     * one by posting folder XML to the normalized parent URL and returns the new Location. Names
     * compare with equals, so matching is exact and case-sensitive.
     */
    public static String findItemLocation(Authorization authorization, String parent, String name)
            throws HttpStatusException, IOException
	{
        String folderLocation = findItemUrl(authorization, parent, name, true);
        if (folderLocation == null)
            return postToLocation(authorization.url, normalizeUrl(parent),
                    buildFolderXml(name));
		return folderLocation;
	}

    public static String findItemUrl(Authorization authorization, String url, String name, boolean isFolder)
            throws HttpStatusException, IOException
	{
        FileListing fileEntries = listContents(authorization, url, 0);

        for (SugarSyncEntry entry : fileEntries.items)
        {
            if (entry.displayName.equals(name)) 
            {
                // A name match counts only when the entry type fits: a Collection for folders, a
                // FileInfo for files. The first match in listing order wins, and no match gives
                // null.
                if ((entry instanceof Collection && isFolder) || (entry instanceof FileInfo && !isFolder))
                    return entry.ref;
            }
        }

		return null;
	}

	/**
	 * Posts XML with the auth headers and returns the Location header, raising a 404
	 * HttpStatusException when it is absent.
	 */
	private static String postToLocation(String authUrl, String url, String content)
			throws HttpStatusException, IOException
	{
		Map<String, String> requestProperties = authHeaders(authUrl);
		requestProperties.put("Content-Type", "application/xml; charset=UTF-8");

        HttpURLConnection connection = RestRequestExecutor.openPost(new URL(url), requestProperties, content,
                10000);
		connection.connect();

		RestRequestExecutor.checkErrors(connection);

		String location = connection.getHeaderField("Location");

		if (location == null)
			throw new HttpStatusException(HttpURLConnection.HTTP_NOT_FOUND);

		return location;
	}

	private static InputStream openStream(String authUrl, String url)
			throws HttpStatusException, IOException
	{
        // Sends a GET with the auth headers; the returned input stream belongs to the caller.
        HttpURLConnection connection = RestRequestExecutor.openGet(new URL(url), authHeaders(authUrl), null, 10000);

		connection.connect();

		RestRequestExecutor.checkErrors(connection);

		return connection.getInputStream();
	}

	private static String buildAppAuthXml(String username, String password,
			String accessKeyId, String privateAccessKey, String application)
	{
        String body = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>";
		body += "<appAuthorization>";
		// Each value is XML-escaped, so "a<b&c" is written as "a&lt;b&amp;c" and cannot change the
		// document structure.
		body += "  <username>" + StringEscapeUtils.escapeXml(username) + "</username>";
		body += "  <password>" + StringEscapeUtils.escapeXml(password) + "</password>";
		body += "  <application>" + StringEscapeUtils.escapeXml(application) + "</application>";
        body += "  <accessKeyId>" + StringEscapeUtils.escapeXml(accessKeyId) + "</accessKeyId>";
		body += "  <privateAccessKey>" + StringEscapeUtils.escapeXml(privateAccessKey) + "</privateAccessKey>";
		body += "</appAuthorization>";

		return body;
	}

	private static String buildTokenAuthXml(String accessKeyId,
			String privateAccessKey, String refreshToken)
	{
        String body = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>";
		body += "<tokenAuthRequest>";
		body += "  <accessKeyId>" + StringEscapeUtils.escapeXml(accessKeyId) + "</accessKeyId>";
		body += "  <privateAccessKey>" + StringEscapeUtils.escapeXml(privateAccessKey) + "</privateAccessKey>";
		body += "  <refreshToken>" + StringEscapeUtils.escapeXml(refreshToken) + "</refreshToken>";
		body += "</tokenAuthRequest>";

		return body;
	}

    private static String buildFolderXml(String folderName)
    {
        String body = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>";
        body += "<folder>";
        body += "  <displayName>" + StringEscapeUtils.escapeXml(folderName) + "</displayName>";
        body += "</folder>";

        return body;
    }

	/**
	 * The Authorization header carries the authorization URL string as given, with no scheme
	 * prefix; Host is fixed to the API host.
	 */
	private static Map<String, String> authHeaders(String authUrl)
	{
        Map<String, String> headers = new HashMap<>();
		headers.put("Authorization", authUrl);
        headers.put("User-Agent", "android-cloud-api");
        headers.put("Host", "api.sugarsync.com");

		return headers;
	}

	/**
	 * Removes a trailing /contents and then a trailing /data, so ".../f/data/contents" becomes
	 * ".../f", while ".../f" is returned unchanged.
	 */
	private static String normalizeUrl(String url)
	{
		if (url.endsWith("/contents"))
			url = url.substring(0, url.length() - "/contents".length());

		if (url.endsWith("/data"))
			url = url.substring(0, url.length() - "/data".length());

		return url;
	}
}
