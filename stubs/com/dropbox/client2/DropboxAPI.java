/*
 * Stand-in for the Dropbox SDK 1.x (com.dropbox.client2), which no package registry serves.
 * Written from this app's caller (providers.bitcasa.DropboxProvider); it has only what it uses.
 * Each call goes over HTTPS to the Dropbox API v1 hosts in the v1 wire format:
 *   metadata     GET  https://api.dropbox.com/1/metadata/dropbox/<path>?list=..&file_limit=..[&hash=..][&rev=..]
 *   createFolder POST https://api.dropbox.com/1/fileops/create_folder   (form body root=dropbox&path=<path>)
 *   media        POST https://api.dropbox.com/1/media/dropbox/<path>    (answer {"url": .., "expires": ..})
 *   accountInfo  GET  https://api.dropbox.com/1/account/info
 *   getFileStream GET https://api-content.dropbox.com/1/files/dropbox/<path>[?rev=..]
 * signed with OAuth 1 PLAINTEXT in the Authorization header. A non-2xx answer throws DropboxException.
 */
package com.dropbox.client2;

import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class DropboxAPI<SESS_T extends Session> {

    private static final String API_SERVER = "https://api.dropbox.com/1";
    private static final String CONTENT_SERVER = "https://api-content.dropbox.com/1";
    /** Root of AccessType.DROPBOX in the API paths. */
    private static final String ROOT = "dropbox";
    private static final int CONNECT_TIMEOUT_MILLIS = 30000;
    /** For the JSON calls only: a file stream may sit idle while its reader is paused. */
    private static final int READ_TIMEOUT_MILLIS = 60000;
    private static final int MAX_ERROR_LENGTH = 300;
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private final SESS_T session;

    public DropboxAPI(SESS_T session) {
        if (session == null) {
            throw new IllegalArgumentException("session must not be null");
        }
        this.session = session;
    }

    /** Metadata of a file or folder; with list true, a folder's entries (up to fileLimit) in contents. */
    public Entry metadata(String path, int fileLimit, String hash, boolean list, String rev) throws DropboxException {
        StringBuilder url = new StringBuilder(API_SERVER);
        url.append("/metadata/").append(ROOT).append(encode(normalizePath(path), true));
        url.append("?list=").append(list);
        url.append("&file_limit=").append(fileLimit);
        if (hash != null) {
            url.append("&hash=").append(encode(hash, false));
        }
        if (rev != null) {
            url.append("&rev=").append(encode(rev, false));
        }
        JSONObject json = callJson("GET", url.toString(), null);
        try {
            return new Entry(json);
        } catch (JSONException e) {
            throw new DropboxException("Unexpected metadata answer: " + e.getMessage(), e);
        }
    }

    /** Creates a folder and returns its metadata. */
    public Entry createFolder(String path) throws DropboxException {
        String body = "root=" + ROOT + "&path=" + encode(normalizePath(path), false);
        JSONObject json = callJson("POST", API_SERVER + "/fileops/create_folder", body);
        try {
            return new Entry(json);
        } catch (JSONException e) {
            throw new DropboxException("Unexpected create_folder answer: " + e.getMessage(), e);
        }
    }

    /**
     * A direct link for streaming the file. The server always answers with its own (https) link;
     * the ssl flag does not change the request.
     */
    public DropboxLink media(String path, boolean ssl) throws DropboxException {
        String url = API_SERVER + "/media/" + ROOT + encode(normalizePath(path), true);
        JSONObject json = callJson("POST", url, "");
        try {
            return new DropboxLink(json);
        } catch (JSONException e) {
            throw new DropboxException("Unexpected media answer: " + e.getMessage(), e);
        }
    }

    /** The file's content (a given revision, or the latest when rev is null). The caller closes it. */
    public DropboxInputStream getFileStream(String path, String rev) throws DropboxException {
        String url = CONTENT_SERVER + "/files/" + ROOT + encode(normalizePath(path), true);
        if (rev != null) {
            url += "?rev=" + encode(rev, false);
        }
        HttpURLConnection connection = send("GET", url, null, false);
        try {
            return new DropboxInputStream(connection, connection.getInputStream());
        } catch (IOException e) {
            connection.disconnect();
            throw new DropboxException("GET " + url + " failed: " + e, e);
        }
    }

    /** The signed-in user's name and quota. */
    public Account accountInfo() throws DropboxException {
        JSONObject json = callJson("GET", API_SERVER + "/account/info", null);
        try {
            return new Account(json);
        } catch (JSONException e) {
            throw new DropboxException("Unexpected account/info answer: " + e.getMessage(), e);
        }
    }

    private JSONObject callJson(String method, String url, String body) throws DropboxException {
        HttpURLConnection connection = send(method, url, body, true);
        try {
            String text = readFully(connection.getInputStream());
            return new JSONObject(text);
        } catch (IOException e) {
            throw new DropboxException(method + " " + url + " failed: " + e, e);
        } catch (JSONException e) {
            throw new DropboxException(method + " " + url + " answered no JSON object: " + e.getMessage(), e);
        } finally {
            connection.disconnect();
        }
    }

    /** Sends a signed request; returns the connection once it has answered with a 2xx status. */
    private HttpURLConnection send(String method, String url, String body, boolean readTimeout) throws DropboxException {
        String authorization = authorizationHeader();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT_MILLIS);
            if (readTimeout) {
                connection.setReadTimeout(READ_TIMEOUT_MILLIS);
            }
            connection.setUseCaches(false);
            connection.setRequestMethod(method);
            connection.setRequestProperty("Authorization", authorization);
            if (body != null) {
                byte[] bytes = body.getBytes("UTF-8");
                connection.setDoOutput(true);
                if (bytes.length > 0) {
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                }
                connection.setFixedLengthStreamingMode(bytes.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(bytes);
                } finally {
                    out.close();
                }
            }
            int status = connection.getResponseCode();
            if (status < 200 || status > 299) {
                String error = readError(connection);
                connection.disconnect();
                throw new DropboxException(method + " " + url + " answered " + status
                        + (error == null ? "" : ": " + error));
            }
            return connection;
        } catch (IOException e) {
            if (connection != null) {
                connection.disconnect();
            }
            throw new DropboxException(method + " " + url + " failed: " + e, e);
        }
    }

    /** OAuth 1 PLAINTEXT: the signature is the app secret and the token secret joined by "&". */
    private String authorizationHeader() throws DropboxException {
        AppKeyPair appKeys = session.getAppKeyPair();
        AccessTokenPair accessToken = session.getAccessTokenPair();
        if (appKeys == null || appKeys.key == null || appKeys.secret == null) {
            throw new DropboxException("The Dropbox session has no app key");
        }
        if (accessToken == null || accessToken.key == null || accessToken.secret == null) {
            throw new DropboxException("The Dropbox session is not linked to an account");
        }
        return "OAuth oauth_version=\"1.0\", oauth_signature_method=\"PLAINTEXT\""
                + ", oauth_consumer_key=\"" + encode(appKeys.key, false) + "\""
                + ", oauth_token=\"" + encode(accessToken.key, false) + "\""
                + ", oauth_signature=\"" + encode(appKeys.secret, false) + "&" + encode(accessToken.secret, false) + "\"";
    }

    /** The error text of a failed answer: its "error" field when it is Dropbox's JSON error, else the start of the body. */
    private static String readError(HttpURLConnection connection) {
        InputStream in = connection.getErrorStream();
        if (in == null) {
            return null;
        }
        String text;
        try {
            text = readFully(in);
        } catch (IOException e) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(text);
            if (!json.isNull("error")) {
                return json.get("error").toString();
            }
        } catch (JSONException notJson) {
            // plain text body
        }
        text = text.trim();
        return text.length() > MAX_ERROR_LENGTH ? text.substring(0, MAX_ERROR_LENGTH) : text;
    }

    private static String readFully(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int count;
            while ((count = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, count);
            }
            return buffer.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    private static String normalizePath(String path) {
        if (path == null || path.length() == 0) {
            return "/";
        }
        return path.startsWith("/") ? path : "/" + path;
    }

    /** RFC 3986 percent-encoding of the UTF-8 bytes; keeps "/" when keepSlash is true. */
    private static String encode(String value, boolean keepSlash) {
        byte[] bytes;
        try {
            bytes = value.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        StringBuilder result = new StringBuilder(bytes.length + 16);
        for (byte b : bytes) {
            int c = b & 0xff;
            if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')
                    || c == '-' || c == '.' || c == '_' || c == '~' || (keepSlash && c == '/')) {
                result.append((char) c);
            } else {
                result.append('%').append(HEX[c >> 4]).append(HEX[c & 0x0f]);
            }
        }
        return result.toString();
    }

    private static String optString(JSONObject json, String name) throws JSONException {
        return json.isNull(name) ? null : json.get(name).toString();
    }

    /** Metadata of a file or folder (v1 fields path, is_dir, is_deleted, bytes, modified, rev, contents). */
    public static class Entry {
        public String path;
        public boolean isDir;
        public boolean isDeleted;
        public long bytes;
        /** RFC 1123 style date text; see RESTUtility.parseDate. Null for folders without one. */
        public String modified;
        public String rev;
        /** A listed folder's entries; empty when the answer has none. */
        public List<Entry> contents;

        Entry(JSONObject json) throws JSONException {
            path = optString(json, "path");
            isDir = json.optBoolean("is_dir", false);
            isDeleted = json.optBoolean("is_deleted", false);
            bytes = json.optLong("bytes", 0L);
            modified = optString(json, "modified");
            rev = optString(json, "rev");
            contents = new ArrayList<Entry>();
            JSONArray children = json.optJSONArray("contents");
            if (children != null) {
                for (int i = 0; i < children.length(); i++) {
                    contents.add(new Entry(children.getJSONObject(i)));
                }
            }
        }
    }

    /** A link from media(): its url. */
    public static class DropboxLink {
        public final String url;

        DropboxLink(JSONObject json) throws JSONException {
            url = json.getString("url");
        }
    }

    /** The user's display name and quota in bytes (quota = total, quotaNormal = used by the user's own files). */
    public static class Account {
        public final String displayName;
        public final long quota;
        public final long quotaNormal;

        Account(JSONObject json) throws JSONException {
            displayName = optString(json, "display_name");
            JSONObject quotaInfo = json.optJSONObject("quota_info");
            quota = (quotaInfo == null) ? 0L : quotaInfo.optLong("quota", 0L);
            quotaNormal = (quotaInfo == null) ? 0L : quotaInfo.optLong("normal", 0L);
        }
    }

    /** A file's content; closing it also ends the HTTP connection. */
    public static class DropboxInputStream extends FilterInputStream {
        private final HttpURLConnection connection;

        DropboxInputStream(HttpURLConnection connection, InputStream content) {
            super(content);
            this.connection = connection;
        }

        @Override
        public void close() throws IOException {
            try {
                super.close();
            } finally {
                connection.disconnect();
            }
        }
    }
}
