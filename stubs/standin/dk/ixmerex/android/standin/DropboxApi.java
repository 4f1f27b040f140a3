/*
 * Part of the test-only stand-in server (see StandInServer): the retired Dropbox API v1 on api.dropbox.com,
 * api-content.dropbox.com and www.dropbox.com, serving a local folder as the user's Dropbox. OAuth 1 sign-in
 * (/1/oauth/request_token, /1/oauth/authorize, /1/oauth/access_token) and the calls the app makes through the
 * Dropbox SDK stand-in: /1/metadata/dropbox/<path>, /1/fileops/create_folder, /1/media/dropbox/<path> (a link
 * that streams without signing), /1/account/info and /1/files/dropbox/<path>; JSON answers and errors.
 */
package dk.ixmerex.android.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class DropboxApi implements HttpHandler {
    private final File root;
    private final OAuth1 oauth = new OAuth1(false);
    private final Set<String> links = Collections.synchronizedSet(new HashSet<String>());

    public DropboxApi(File root) {
        this.root = root;
        root.mkdirs();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/1/oauth/request_token")) {
            oauth.requestToken(exchange);
        } else if (path.equals("/1/oauth/authorize")) {
            oauth.authorize(exchange);
        } else if (path.equals("/1/oauth/access_token")) {
            oauth.accessToken(exchange);
        } else if (path.startsWith("/1/view/")) {
            // a media link: /1/view/<key>/<path>
            int slash = path.indexOf('/', 8);
            File file = file(path.substring(slash < 0 ? path.length() : slash));
            if (slash < 0 || !links.contains(path.substring(8, slash)) || !file.isFile()) {
                error(exchange, 404, "File not found");
            } else {
                Http.sendFile(exchange, file);
            }
        } else if (!oauth.authorized(exchange)) {
            error(exchange, 401, "Unauthorized");
        } else if (path.startsWith("/1/metadata/dropbox")) {
            File file = file(path.substring(19));
            if (!file.exists()) {
                error(exchange, 404, "Path '" + path.substring(19) + "' not found");
            } else {
                Http.send(exchange, 200, "application/json",
                        entry(file, "true".equals(Http.query(exchange).get("list"))));
            }
        } else if (path.startsWith("/1/files/dropbox")) {
            File file = file(path.substring(16));
            if (!file.isFile()) {
                error(exchange, 404, "File not found");
            } else {
                Http.sendFile(exchange, file);
            }
        } else if (path.equals("/1/fileops/create_folder")) {
            Map<String, String> form = Http.form(exchange);
            File folder = file(form.get("path"));
            if (folder.exists()) {
                error(exchange, 403, "There is already a folder at the given destination.");
            } else if (!folder.mkdirs()) {
                error(exchange, 404, "Parent folder not found");
            } else {
                Http.send(exchange, 200, "application/json", entry(folder, false));
            }
        } else if (path.startsWith("/1/media/dropbox")) {
            File file = file(path.substring(16));
            if (!file.isFile()) {
                error(exchange, 404, "File not found");
            } else {
                String key = UUID.randomUUID().toString();
                links.add(key);
                Http.send(exchange, 200, "application/json", "{\"url\": "
                        + CloudFiles.quote("https://api-content.dropbox.com/1/view/" + key + CloudFiles.encodePath(CloudFiles.relative(root, file)))
                        + ", \"expires\": " + CloudFiles.quote(date(System.currentTimeMillis() + 4 * 3600 * 1000L)) + "}");
            }
        } else if (path.equals("/1/account/info")) {
            Http.send(exchange, 200, "application/json", "{\"uid\": 1, \"display_name\": \"Stand-in User\", "
                    + "\"email\": \"user@dropbox.example\", \"quota_info\": {\"quota\": " + CloudFiles.QUOTA
                    + ", \"normal\": " + CloudFiles.used(root) + ", \"shared\": 0}}");
        } else {
            error(exchange, 404, "Unknown call " + path);
        }
    }

    // The file at the API path; a trailing slash is ignored
    private File file(String apiPath) {
        String path = apiPath == null ? "" : apiPath.replaceFirst("/+$", "");
        return path.isEmpty() ? root : new File(root, path);
    }

    private static String date(long time) {
        return CloudFiles.date("EEE, dd MMM yyyy HH:mm:ss Z", time);
    }

    private String entry(File file, boolean list) {
        StringBuilder json = new StringBuilder("{\"path\": ").append(CloudFiles.quote(CloudFiles.relative(root, file)))
                .append(", \"is_dir\": ").append(file.isDirectory())
                .append(", \"bytes\": ").append(file.isDirectory() ? 0 : file.length())
                .append(", \"rev\": ").append(CloudFiles.quote(Long.toHexString(file.lastModified())))
                .append(", \"root\": \"dropbox\"");
        if (file != root) {
            json.append(", \"modified\": ").append(CloudFiles.quote(date(file.lastModified())));
        }
        if (list && file.isDirectory()) {
            json.append(", \"hash\": ").append(CloudFiles.quote(Long.toHexString(file.lastModified()))).append(", \"contents\": [");
            String separator = "";
            for (File child : CloudFiles.children(file)) {
                json.append(separator).append(entry(child, false));
                separator = ", ";
            }
            json.append("]");
        }
        return json.append("}").toString();
    }

    private static void error(HttpExchange exchange, int status, String message) throws IOException {
        Http.send(exchange, status, "application/json", "{\"error\": " + CloudFiles.quote(message) + "}");
    }
}
