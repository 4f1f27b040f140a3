/*
 * Stand-in for Box (api.box.com, www.box.com), part of the test-only stand-in server (see StandInServer):
 * the Box Content API v2 calls BoxProvider makes, answered from a local folder (its root is folder id "0"):
 * OAuth 2 authorize and token (approving any login), users/me, folders/{id}/items (limit/offset pages),
 * folders/{id} and files/{id}, files/{id}/content, and POST folders (create).
 * Dates are written as "yyyy-MM-dd'T'HH:mm:ssZ" (e.g. -0800), the form BoxProvider's Gson parses.
 */
package dk.ixmerex.android.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class BoxApi implements HttpHandler {
    private final File root;
    private final FileIds ids;

    public BoxApi(File root) {
        this.root = root;
        root.mkdirs();
        ids = new FileIds(root, "0", "", "");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        if (!Http.host(exchange).equals("api.box.com")) {
            Http.send(exchange, 200, "text/html", method.equals("HEAD") ? "" : "<html><body>Box</body></html>");
        } else if (path.equals("/oauth2/authorize")) {
            Http.authorize(exchange);
        } else if (path.equals("/oauth2/token")) {
            Http.token(exchange);
        } else if (!Http.authorized(exchange)) {
            Http.json(exchange, 401, "{\"type\":\"error\",\"status\":401,\"code\":\"unauthorized\"}");
        } else if (path.equals("/2.0/users/me")) {
            JsonObject user = new JsonObject();
            user.addProperty("type", "user");
            user.addProperty("id", "1");
            user.addProperty("name", "Box stand-in");
            user.addProperty("login", "standin@box.example");
            user.addProperty("space_amount", 10L << 30);
            user.addProperty("space_used", FileIds.used(root));
            user.addProperty("max_upload_size", 250L << 20);
            Http.json(exchange, 200, user.toString());
        } else if (path.equals("/2.0/folders") && method.equals("POST")) {
            JsonObject request = new JsonParser().parse(Http.body(exchange)).getAsJsonObject();
            File parent = ids.file(request.getAsJsonObject("parent").get("id").getAsString());
            File folder = parent == null ? null : new File(parent, request.get("name").getAsString());
            if (folder == null || folder.exists() || !folder.mkdir()) {
                Http.json(exchange, folder == null ? 404 : 409, "{\"type\":\"error\",\"code\":\"item_name_in_use\"}");
            } else {
                Http.json(exchange, 201, item(folder).toString());
            }
        } else {
            String[] parts = path.split("/");
            File file = parts.length >= 4 ? ids.file(parts[3]) : null;
            if (file == null || !method.equals("GET")) {
                Http.json(exchange, 404, "{\"type\":\"error\",\"status\":404,\"code\":\"not_found\"}");
            } else if (parts.length == 5 && parts[4].equals("content") && file.isFile()) {
                Http.sendFile(exchange, file);
            } else if (parts.length == 5 && parts[4].equals("items") && file.isDirectory()) {
                Map<String, String> query = Http.query(exchange);
                int limit = query.containsKey("limit") ? Integer.parseInt(query.get("limit")) : 100;
                int offset = query.containsKey("offset") ? Integer.parseInt(query.get("offset")) : 0;
                List<File> children = FileIds.children(file);
                JsonArray entries = new JsonArray();
                for (int i = offset; i < children.size() && i < offset + limit; i++) {
                    entries.add(item(children.get(i)));
                }
                JsonObject page = new JsonObject();
                page.addProperty("total_count", children.size());
                page.add("entries", entries);
                page.addProperty("offset", offset);
                page.addProperty("limit", limit);
                Http.json(exchange, 200, page.toString());
            } else {
                Http.json(exchange, 200, item(file).toString());
            }
        }
    }

    private JsonObject item(File file) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("America/Los_Angeles"));
        JsonObject item = new JsonObject();
        item.addProperty("type", file.isDirectory() ? "folder" : "file");
        item.addProperty("id", ids.id(file));
        item.addProperty("etag", "0");
        item.addProperty("name", file.equals(root) ? "All Files" : file.getName());
        item.addProperty("size", file.isDirectory() ? FileIds.used(file) : file.length());
        item.addProperty("created_at", format.format(new Date(file.lastModified())));
        item.addProperty("modified_at", format.format(new Date(file.lastModified())));
        return item;
    }
}
