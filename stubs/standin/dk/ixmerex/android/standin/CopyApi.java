/*
 * Part of the test-only stand-in server (see StandInServer): the retired Copy.com API on api.copy.com and
 * www.copy.com, serving a local folder as the user's Copy folder ("/copy" in item ids). OAuth 1.0a sign-in
 * (/oauth/request, /applications/authorize, /oauth/access) and the REST calls the app makes, each signed and
 * with "X-Api-Version: 1": GET /rest/user, GET /rest/meta[/copy/<path>] (the item with its children),
 * POST /rest/files/<path> (a new folder) and GET /rest/files/<path> (the file, from a Range position on).
 */
package dk.ixmerex.android.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;

public class CopyApi implements HttpHandler {
    private final File root;
    private final OAuth1 oauth = new OAuth1(true);

    public CopyApi(File root) {
        this.root = root;
        root.mkdirs();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/oauth/request")) {
            oauth.requestToken(exchange);
        } else if (path.equals("/applications/authorize")) {
            oauth.authorize(exchange);
        } else if (path.equals("/oauth/access")) {
            oauth.accessToken(exchange);
        } else if (path.equals("/")) {
            Http.send(exchange, 200, "text/html", "<html><body>Copy</body></html>");
        } else if (!oauth.authorized(exchange)) {
            error(exchange, 401, 1401, "Unauthorized");
        } else if (!"1".equals(exchange.getRequestHeaders().getFirst("X-Api-Version"))) {
            error(exchange, 400, 1400, "X-Api-Version header required");
        } else if (path.equals("/rest/user")) {
            Http.send(exchange, 200, "application/json", "{\"id\": \"1\", \"email\": \"user@copy.example\", "
                    + "\"first_name\": \"Stand-in\", \"last_name\": \"User\", \"developer\": false, \"created_time\": 1380000000, "
                    + "\"storage\": {\"used\": " + CloudFiles.used(root) + ", \"quota\": " + CloudFiles.QUOTA + ", \"saved\": 0}}");
        } else if (path.equals("/rest/meta") || path.equals("/rest/meta/")) {
            Http.send(exchange, 200, "application/json", "{\"id\": \"/\", \"path\": \"/\", \"name\": \"Copy\", "
                    + "\"type\": \"root\", \"size\": 0, \"date_last_synced\": 0, \"children\": [" + item(root, false) + "]}");
        } else if (path.startsWith("/rest/meta/copy")) {
            File file = file(path.substring(15));
            if (!file.exists()) {
                error(exchange, 404, 1021, "Cannot find the item");
            } else {
                Http.send(exchange, 200, "application/json", item(file, true));
            }
        } else if (path.startsWith("/rest/files/") && exchange.getRequestMethod().equals("POST")) {
            File folder = file(path.substring(11));
            if (!folder.getParentFile().isDirectory() || (!folder.isDirectory() && !folder.mkdir())) {
                error(exchange, 404, 1021, "Cannot find the parent folder");
            } else {
                Http.send(exchange, 200, "application/json", item(folder, false));
            }
        } else if (path.startsWith("/rest/files/")) {
            File file = file(path.substring(11));
            if (!file.isFile()) {
                error(exchange, 404, 1021, "Cannot find the file");
            } else {
                Http.sendFile(exchange, file);
            }
        } else {
            error(exchange, 404, 1404, "Unknown call " + path);
        }
    }

    private File file(String path) {
        path = path.replaceFirst("/+$", "");
        return path.isEmpty() ? root : new File(root, path);
    }

    // A Copy item: id "/copy/<path>", path "/<path>"; folders "dir" (the Copy folder itself "copy")
    private String item(File file, boolean children) {
        String path = CloudFiles.relative(root, file);
        StringBuilder json = new StringBuilder("{\"id\": ").append(CloudFiles.quote(file == root ? "/copy" : "/copy" + path))
                .append(", \"path\": ").append(CloudFiles.quote(path))
                .append(", \"name\": ").append(CloudFiles.quote(file == root ? "Copy" : file.getName()))
                .append(", \"type\": ").append(CloudFiles.quote(file == root ? "copy" : file.isDirectory() ? "dir" : "file"))
                .append(", \"stub\": false, \"size\": ").append(file.isDirectory() ? 0 : file.length())
                .append(", \"date_last_synced\": ").append(file.lastModified() / 1000);
        if (children) {
            json.append(", \"children\": [");
            String separator = "";
            for (File child : CloudFiles.children(file)) {
                json.append(separator).append(item(child, false));
                separator = ", ";
            }
            json.append("]");
        }
        return json.append("}").toString();
    }

    private static void error(HttpExchange exchange, int status, int code, String message) throws IOException {
        Http.send(exchange, status, "application/json", "{\"error\": " + code + ", \"message\": " + CloudFiles.quote(message) + "}");
    }
}
