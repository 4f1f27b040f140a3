/*
 * Part of the test-only stand-in server (see StandInServer): the retired Ubuntu One file storage on
 * login.ubuntu.com, one.ubuntu.com and files.one.ubuntu.com, serving a local folder whose subfolders are the
 * user's volumes ("Ubuntu One" is the root volume, "/~/Ubuntu One"). POST /api/v2/tokens/oauth takes an email
 * and PASSWORD and answers OAuth 1 tokens (401 otherwise); the file storage calls are signed with them
 * (PLAINTEXT): GET /api/file_storage/v1 (the user: quota, volumes), GET /api/file_storage/v1/~/<path>
 * [?include_children=true] (a node), PUT /api/file_storage/v1/volumes/~/<name> and PUT .../~/<path> with
 * {"kind": "directory"} (new folders), and GET https://files.one.ubuntu.com/content/~/<path> (the bytes).
 */
package dk.ixmerex.android.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UbuntuOneApi implements HttpHandler {
    /** The password the stand-in takes, with any email. */
    public static final String PASSWORD = "one-pass";
    private static final String ROOT_VOLUME = "Ubuntu One";
    private static final String API = "/api/file_storage/v1";

    private final File root;
    /** Token key to the PLAINTEXT signature it must come with (consumer secret "&" token secret). */
    private final Map<String, String> tokens = Collections.synchronizedMap(new HashMap<String, String>());

    public UbuntuOneApi(File root) {
        this.root = root;
        new File(root, ROOT_VOLUME).mkdirs();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (Http.host(exchange).equals("login.ubuntu.com")) {
            String body = Http.body(exchange);
            // Only the email and password are checked here; a missing token_name is accepted,
            // unlike the real login service, which requires it.
            if (!path.equals("/api/v2/tokens/oauth") || !body.matches("(?s).*\"email\"\\s*:\\s*\"[^\"]+\".*")
                    || !body.matches("(?s).*\"password\"\\s*:\\s*" + CloudFiles.quote(PASSWORD).replace("\"", "\\\"") + ".*")) {
                json(exchange, 401, "{\"code\": \"INVALID_CREDENTIALS\", \"message\": \"Your email/password isn't correct.\", \"extra\": {}}");
                return;
            }
            String key = UUID.randomUUID().toString(), secret = UUID.randomUUID().toString();
            String consumer = UUID.randomUUID().toString(), consumerSecret = UUID.randomUUID().toString();
            tokens.put(key, consumerSecret + "&" + secret);
            json(exchange, 201, "{\"token_key\": " + CloudFiles.quote(key) + ", \"token_secret\": " + CloudFiles.quote(secret)
                    + ", \"consumer_key\": " + CloudFiles.quote(consumer) + ", \"consumer_secret\": " + CloudFiles.quote(consumerSecret)
                    + ", \"token_name\": \"android-cloud-api\", \"href\": \"/api/v2/tokens/oauth/" + key + "\"}");
            return;
        }
        Map<String, String> oauth = OAuth1.header(exchange);
        String token = oauth.get("oauth_token");
        // Only the token and its PLAINTEXT signature are compared; oauth_consumer_key is never
        // checked against the key that was issued, unlike an OAuth 1 server, which rejects an
        // unknown consumer.
        if (token == null || !tokens.containsKey(token) || !tokens.get(token).equals(oauth.get("oauth_signature"))) {
            json(exchange, 401, "{\"error\": \"Unauthorized\"}");
        } else if (Http.host(exchange).equals("files.one.ubuntu.com")) {
            File file = path.startsWith("/content/~/") ? new File(root, path.substring(11)) : root;
            if (!file.isFile()) {
                json(exchange, 404, "{\"error\": \"Not Found\"}");
            } else {
                Http.sendFile(exchange, file);
            }
        } else if (path.equals(API) || path.equals(API + "/")) {
            StringBuilder volumes = new StringBuilder();
            for (File volume : CloudFiles.children(root)) {
                if (volume.isDirectory() && !volume.getName().equals(ROOT_VOLUME)) {
                    volumes.append(volumes.length() > 0 ? ", " : "").append(CloudFiles.quote("/~/" + volume.getName()));
                }
            }
            json(exchange, 200, "{\"resource_path\": \"\", \"visible_name\": \"Stand-in User\", \"max_bytes\": " + CloudFiles.QUOTA
                    + ", \"used_bytes\": " + CloudFiles.used(root) + ", \"root_node_path\": \"/~/" + ROOT_VOLUME + "\", "
                    + "\"user_node_paths\": [" + volumes + "]}");
        } else if (path.startsWith(API + "/volumes/~/") && exchange.getRequestMethod().equals("PUT")) {
            File volume = new File(root, path.substring(API.length() + 11));
            volume.mkdir();
            json(exchange, 200, "{\"resource_path\": " + CloudFiles.quote("/volumes/~/" + volume.getName()) + ", \"type\": \"UDF\", "
                    + "\"path\": " + CloudFiles.quote("~/" + volume.getName()) + ", \"node_path\": "
                    + CloudFiles.quote("/~/" + volume.getName()) + ", \"generation\": 1}");
        } else if (path.startsWith(API + "/~/")) {
            File file = new File(root, path.substring(API.length() + 3));
            if (exchange.getRequestMethod().equals("PUT") && Http.body(exchange).matches("(?s).*\"kind\"\\s*:\\s*\"directory\".*")
                    && file.getParentFile().isDirectory()) {
                file.mkdir();
            }
            if (!file.exists()) {
                json(exchange, 404, "{\"error\": \"Not Found\"}");
            } else {
                json(exchange, 200, node(file, "true".equals(Http.query(exchange).get("include_children"))));
            }
        } else {
            json(exchange, 404, "{\"error\": \"Not Found\"}");
        }
    }

    private String node(File file, boolean children) {
        String resource = "/~" + CloudFiles.relative(root, file);
        String volume = resource.replaceFirst("^(/~/[^/]+).*", "$1");
        String date = CloudFiles.date("yyyy-MM-dd'T'HH:mm:ss'Z'", file.lastModified());
        // generation is fixed at 1 for every node, unlike the real service, which raises it as
        // nodes change.
        StringBuilder json = new StringBuilder("{\"resource_path\": ").append(CloudFiles.quote(resource))
                .append(", \"kind\": ").append(file.isDirectory() ? "\"directory\"" : "\"file\"")
                .append(", \"path\": ").append(CloudFiles.quote(resource.equals(volume) ? "/" : resource.substring(volume.length())))
                .append(", \"volume_path\": ").append(CloudFiles.quote(volume))
                .append(", \"content_path\": ").append(CloudFiles.quote("/content" + resource))
                .append(", \"when_created\": ").append(CloudFiles.quote(date))
                .append(", \"when_changed\": ").append(CloudFiles.quote(date))
                .append(", \"generation\": 1, \"is_live\": true");
        if (file.isFile()) {
            // The hash here comes from the file's length and modification time and not from its
            // bytes, unlike the real service, whose sha1 hash is computed over the content.
            json.append(", \"size\": ").append(file.length()).append(", \"hash\": ")
                    .append(CloudFiles.quote("sha1:" + Long.toHexString(file.length() * 31 + file.lastModified())))
                    .append(", \"is_public\": false");
        } else {
            json.append(", \"has_children\": ").append(!CloudFiles.children(file).isEmpty());
        }
        if (children && file.isDirectory()) {
            json.append(", \"children\": [");
            String separator = "";
            for (File child : CloudFiles.children(file)) {
                json.append(separator).append(node(child, false));
                separator = ", ";
            }
            json.append("]");
        }
        return json.append("}").toString();
    }

    // Exactly "application/json": the app reads the listing again when the type differs
    private static void json(HttpExchange exchange, int status, String body) throws IOException {
        Http.send(exchange, status, "application/json", body);
    }
}
