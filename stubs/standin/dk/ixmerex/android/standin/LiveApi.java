/*
 * Stand-in for SkyDrive (Live Connect API v5: apis.live.net, oauth.live.com, skydrive.live.com), part of the
 * test-only stand-in server (see StandInServer): the calls SkyDriveProvider makes, answered from a local
 * folder (its root is "me/skydrive"): OAuth 2 authorize (approving any login) and the token by GET, me,
 * me/skydrive/quota, {id} (folder or file object), {id}/files (limit/offset pages with a paging.next link,
 * filter=folders,albums), {id}/content and POST {id} (create a folder). The access token comes as the
 * access_token parameter; dates are "yyyy-MM-dd'T'HH:mm:ssZ" (+0000), as Live wrote them.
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
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Answers Live Connect calls by host and path: the oauth.live.com sign-in goes to Http's shared
 * OAuth helpers, other non-API hosts get a plain page, and apis.live.net calls need an access
 * token Http issued. FileIds maps each object id to a file of the local folder, and an unknown id
 * gives 404. A path ending in /files lists a folder's children in limit/offset pages, /content
 * streams a file, POST creates a subfolder named by the JSON body, and any other call returns the
 * item's JSON.
 */
public class LiveApi implements HttpHandler {
    private static final String API = "https://apis.live.net/v5.0/";
    private final File root;
    private final FileIds ids;

    public LiveApi(File root) {
        this.root = root;
        root.mkdirs();
        ids = new FileIds(root, "me/skydrive", "folder.standin.", "file.standin.");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String host = Http.host(exchange);
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        if (host.equals("oauth.live.com") && path.equals("/authorize")) {
            Http.authorize(exchange);
        } else if (host.equals("oauth.live.com") && path.equals("/token")) {
            Http.token(exchange);
        } else if (!host.equals("apis.live.net")) {
            Http.send(exchange, 200, "text/html", method.equals("HEAD") ? "" : "<html><body>SkyDrive</body></html>");
        } else if (!Http.authorized(exchange)) {
            Http.json(exchange, 401, "{\"error\":{\"code\":\"request_token_invalid\",\"message\":\"The access token isn't valid.\"}}");
        } else if (path.equals("/v5.0/me")) {
            Http.json(exchange, 200, "{\"id\":\"standin\",\"name\":\"SkyDrive stand-in\",\"first_name\":\"SkyDrive\",\"last_name\":\"stand-in\"}");
        } else if (path.equals("/v5.0/me/skydrive/quota")) {
            // The quota is fixed at 7 GiB here, unlike Live, which reported the account's own
            // quota; only "available" changes, as files in the folder use space.
            long quota = 7L << 30;
            Http.json(exchange, 200, "{\"quota\":" + quota + ",\"available\":" + (quota - FileIds.used(root)) + "}");
        } else {
            String id = path.substring("/v5.0/".length());
            String call = id.endsWith("/files") ? "files" : id.endsWith("/content") ? "content" : "";
            id = call.isEmpty() ? id : id.substring(0, id.length() - call.length() - 1);
            File file = ids.file(id);
            if (file == null) {
                Http.json(exchange, 404, "{\"error\":{\"code\":\"resource_not_found\",\"message\":\"" + id + " doesn't exist.\"}}");
            } else if (method.equals("POST") && call.isEmpty()) {
                JsonObject request = new JsonParser().parse(Http.body(exchange)).getAsJsonObject();
                File folder = new File(file, request.get("name").getAsString());
                if (!folder.mkdir()) {
                    Http.json(exchange, 409, "{\"error\":{\"code\":\"resource_already_exists\",\"message\":\"The resource couldn't be created.\"}}");
                } else {
                    Http.json(exchange, 201, item(folder).toString());
                }
            } else if (call.equals("content") && file.isFile()) {
                Http.sendFile(exchange, file);
            } else if (call.equals("files") && file.isDirectory()) {
                Map<String, String> query = Http.query(exchange);
                List<File> children = new ArrayList<File>();
                for (File child : FileIds.children(file)) {
                    if (!"folders,albums".equals(query.get("filter")) || child.isDirectory()) {
                        children.add(child);
                    }
                }
                int limit = query.containsKey("limit") ? Integer.parseInt(query.get("limit")) : children.size();
                int offset = query.containsKey("offset") ? Integer.parseInt(query.get("offset")) : 0;
                JsonArray data = new JsonArray();
                for (int i = offset; i < children.size() && i < offset + limit; i++) {
                    data.add(item(children.get(i)));
                }
                JsonObject page = new JsonObject();
                page.add("data", data);
                JsonObject paging = new JsonObject();
                if (offset + limit < children.size()) {
                    paging.addProperty("next", API + id + "/files?limit=" + limit + "&offset=" + (offset + limit));
                }
                page.add("paging", paging);
                Http.json(exchange, 200, page.toString());
            } else {
                Http.json(exchange, 200, item(file).toString());
            }
        }
    }

    private JsonObject item(File file) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String id = ids.id(file);
        JsonObject item = new JsonObject();
        item.addProperty("id", id);
        item.addProperty("name", file.equals(root) ? "SkyDrive" : file.getName());
        item.addProperty("description", (String) null);
        item.addProperty("type", file.isDirectory() ? "folder" : "file");
        item.addProperty("size", file.isDirectory() ? FileIds.used(file) : file.length());
        item.addProperty("link", "https://skydrive.live.com/redir.aspx?resid=" + Http.encode(id));
        item.addProperty("upload_location", API + id + "/files/");
        if (file.isFile()) {
            item.addProperty("source", API + id + "/content");
        }
        item.addProperty("comments_count", 0);
        item.addProperty("comments_enabled", false);
        item.addProperty("created_time", format.format(new Date(file.lastModified())));
        item.addProperty("updated_time", format.format(new Date(file.lastModified())));
        return item;
    }
}
