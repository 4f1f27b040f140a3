/*
 * Part of the test-only stand-in server (see StandInServer): the retired Bitcasa API v1 on
 * developer.api.bitcasa.com, serving a local folder as the user's Infinite Drive (an item's path is the ids
 * of the folders down to it, each id a name in base64). OAuth 2: /v1/oauth2/authorize approves at once and
 * redirects with a code, /v1/oauth2/token trades the code (or a refresh grant for an issued token) for an
 * access token, which the calls carry as the access_token query parameter: GET /v1/user/profile,
 * GET /v1/folders/<path>, POST /v1/folders/<path> (folder_name: a new folder), GET /v1/files/<name>?path=<path>
 * (the bytes, from a Range position on). JSON answers {"result": ..., "error": null} or
 * {"result": null, "error": {"code", "message"}}.
 */
package dk.ixmerex.android.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class BitcasaApi implements HttpHandler {
    private final File root;
    private final Set<String> codes = Collections.synchronizedSet(new HashSet<String>());
    private final Set<String> tokens = Collections.synchronizedSet(new HashSet<String>());

    public BitcasaApi(File root) {
        this.root = root;
        root.mkdirs();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = Http.query(exchange);
        if (path.equals("/v1/oauth2/authorize")) {
            String redirect = query.get("redirect_uri");
            String code = UUID.randomUUID().toString();
            codes.add(code);
            Http.redirect(exchange, redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code);
        } else if (path.equals("/v1/oauth2/token")) {
            boolean refresh = "refresh_token".equals(query.get("grant_type"));
            if (query.get("secret") == null || !(refresh ? tokens.contains(query.get("refresh_token")) : codes.remove(query.get("code")))) {
                error(exchange, 400, 1000, "invalid_grant");
                return;
            }
            String token = UUID.randomUUID().toString();
            tokens.add(token);
            Http.send(exchange, 200, "application/json", "{\"access_token\": " + CloudFiles.quote(token) + "}");
        } else if (!tokens.contains(query.get("access_token"))) {
            error(exchange, 401, 1020, "Invalid access token");
        } else if (path.equals("/v1/user/profile")) {
            result(exchange, "{\"display_name\": \"Stand-in User\", \"storage\": {\"total\": " + CloudFiles.QUOTA
                    + ", \"used\": " + CloudFiles.used(root) + "}}");
        } else if (path.startsWith("/v1/folders")) {
            File folder = file(path.substring(11));
            String name = exchange.getRequestMethod().equals("POST") ? Http.params(Http.body(exchange)).get("folder_name") : null;
            if (!folder.isDirectory() || (name != null && (name.isEmpty() || !new File(folder, name).mkdir()))) {
                error(exchange, 404, 2002, "Folder does not exist");
            } else if (name != null) {
                result(exchange, "{\"items\": [" + item(new File(folder, name)) + "]}");
            } else {
                StringBuilder items = new StringBuilder();
                for (File child : CloudFiles.children(folder)) {
                    items.append(items.length() > 0 ? ", " : "").append(item(child));
                }
                result(exchange, "{\"items\": [" + items + "]}");
            }
        } else if (path.startsWith("/v1/files/")) {
            File file = file(query.get("path"));
            if (!file.isFile() || !file.getName().equals(Http.decode(exchange.getRequestURI().getRawPath().substring(10)))) {
                error(exchange, 404, 3001, "File does not exist");
            } else {
                Http.sendFile(exchange, file);
            }
        } else {
            error(exchange, 404, 9999, "Unknown call " + path);
        }
    }

    // Item paths are the ids of the folders down to the item: each name in URL-safe base64, as Bitcasa's were
    private File file(String path) {
        File file = root;
        for (String id : (path == null ? "" : path).split("/")) {
            file = id.isEmpty() ? file : new File(file, new String(Base64.getUrlDecoder().decode(id), StandardCharsets.UTF_8));
        }
        return file;
    }

    private String path(File file) {
        return file.equals(root) ? "" : path(file.getParentFile()) + "/"
                + Base64.getUrlEncoder().withoutPadding().encodeToString(file.getName().getBytes(StandardCharsets.UTF_8));
    }

    // type 0: file, 1: folder; times in ms
    private String item(File file) {
        String path = path(file);
        return "{\"id\": " + CloudFiles.quote(path.substring(path.lastIndexOf('/') + 1))
                + ", \"name\": " + CloudFiles.quote(file.getName()) + ", \"path\": " + CloudFiles.quote(path)
                + ", \"type\": " + (file.isDirectory() ? 1 : 0) + ", \"size\": " + (file.isDirectory() ? 0 : file.length())
                + ", \"mtime\": " + file.lastModified() + ", \"ctime\": " + file.lastModified() + ", \"category\": "
                + (file.isDirectory() ? "\"folders\"" : "\"other\"") + "}";
    }

    private static void result(HttpExchange exchange, String result) throws IOException {
        Http.send(exchange, 200, "application/json", "{\"result\": " + result + ", \"error\": null}");
    }

    private static void error(HttpExchange exchange, int status, int code, String message) throws IOException {
        Http.send(exchange, status, "application/json", "{\"result\": null, \"error\": {\"code\": " + code
                + ", \"message\": " + CloudFiles.quote(message) + "}}");
    }
}
