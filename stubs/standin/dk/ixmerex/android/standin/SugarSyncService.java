/*
 * Part of the test-only stand-in server (see StandInServer): the retired SugarSync API on api.sugarsync.com,
 * serving a local folder whose subfolders are the user's collections (Magic Briefcase, Mobile Photos, Web
 * Archive: folders; Workspaces, Sync Folders: lists of workspaces and sync folders; Received Shares: shared
 * folders). XML in and out: POST /app-authorization (user name and PASSWORD: a refresh token in Location,
 * else 401), POST /authorization (refresh token: an access token in Location, sent back as the
 * Authorization header), GET /user, GET <folder>[/contents], POST <folder> (a new folder), GET <file>[/data].
 * Items are named by their path below the folder: /folder/<path>, /file/<path>.
 */
package dk.ixmerex.android.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class SugarSyncService implements HttpHandler {
    /** The password the stand-in takes, with any user name. */
    public static final String PASSWORD = "sugar-pass";
    private static final String API = "https://api.sugarsync.com";
    private static final String RFC3339 = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    private final File root;
    private final Set<String> refreshTokens = Collections.synchronizedSet(new HashSet<String>());
    private final Set<String> accessTokens = Collections.synchronizedSet(new HashSet<String>());

    public SugarSyncService(File root) {
        this.root = root;
        for (String collection : new String[] {"Magic Briefcase", "Mobile Photos", "Web Archive", "Workspaces",
                "Sync Folders", "Received Shares"}) {
            new File(root, collection).mkdirs();
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        if (path.equals("/app-authorization") && method.equals("POST")) {
            String body = Http.body(exchange);
            // Only the user name, the password and the presence of accessKeyId are checked here;
            // any privateAccessKey or application value is ignored, unlike the real service, which
            // rejects a request whose private access key does not match.
            if (CloudFiles.element(body, "username") == null || !PASSWORD.equals(CloudFiles.element(body, "password"))
                    || CloudFiles.element(body, "accessKeyId") == null) {
                error(exchange, 401, "Authorization Required");
                return;
            }
            String token = UUID.randomUUID().toString();
            refreshTokens.add(API + "/app-authorization/" + token);
            exchange.getResponseHeaders().set("Location", API + "/app-authorization/" + token);
            Http.send(exchange, 201, "application/xml; charset=UTF-8", "");
        } else if (path.equals("/authorization") && method.equals("POST")) {
            String refreshToken = CloudFiles.element(Http.body(exchange), "refreshToken");
            if (refreshToken == null || !refreshTokens.contains(refreshToken)) {
                error(exchange, 401, "Authorization Required");
                return;
            }
            String token = API + "/authorization/" + UUID.randomUUID();
            accessTokens.add(token);
            exchange.getResponseHeaders().set("Location", token);
            Http.send(exchange, 201, "application/xml; charset=UTF-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                    + "<authorization><expiration>" + CloudFiles.date(RFC3339, System.currentTimeMillis() + 3600 * 1000L)
                    + "</expiration><user>" + API + "/user/1</user></authorization>");
        } else if (!accessTokens.contains(exchange.getRequestHeaders().getFirst("Authorization"))) {
            error(exchange, 401, "Authorization Required");
        } else if (path.equals("/user") || path.equals("/user/1")) {
            // The deleted, albums, recentActivities and publicLinks refs advertised here are
            // answered with 404 by this handler, unlike the real service, which serves them.
            xml(exchange, 200, "<user><username>" + "user@sugarsync.example</username><nickname>Stand-in User</nickname>"
                    + "<quota><limit>" + CloudFiles.QUOTA + "</limit><usage>" + CloudFiles.used(root) + "</usage></quota>"
                    + "<workspaces>" + ref("Workspaces", true) + "/contents</workspaces>"
                    + "<syncfolders>" + ref("Sync Folders", true) + "/contents</syncfolders>"
                    + "<deleted>" + API + "/folder/deleted</deleted>"
                    + "<magicBriefcase>" + ref("Magic Briefcase", true) + "</magicBriefcase>"
                    + "<webArchive>" + ref("Web Archive", true) + "</webArchive>"
                    + "<mobilePhotos>" + ref("Mobile Photos", true) + "</mobilePhotos>"
                    + "<albums>" + API + "/user/1/albums/contents</albums>"
                    + "<recentActivities>" + API + "/user/1/recentActivities/contents</recentActivities>"
                    + "<receivedShares>" + ref("Received Shares", true) + "/contents</receivedShares>"
                    + "<publicLinks>" + API + "/user/1/publicLinks/contents</publicLinks></user>");
        } else if (path.startsWith("/folder/")) {
            boolean contents = path.endsWith("/contents");
            File folder = new File(root, path.substring(8, path.length() - (contents ? 9 : 0)));
            if (!folder.isDirectory()) {
                error(exchange, 404, "Not Found");
            } else if (method.equals("POST")) {
                String name = CloudFiles.element(Http.body(exchange), "displayName");
                File created = new File(folder, name == null ? "" : name);
                if (name == null || name.isEmpty() || created.exists() || !created.mkdir()) {
                    error(exchange, 400, "Bad Request");
                    return;
                }
                exchange.getResponseHeaders().set("Location", ref(created));
                Http.send(exchange, 201, "application/xml; charset=UTF-8", "");
            } else if (contents) {
                // Any ?type=folder or ?type=file filter and any start/max paging are ignored here:
                // the listing always holds every child and reports start 0 and hasMore false,
                // unlike the real service, which filters and pages.
                xml(exchange, 200, contents(folder));
            } else {
                String ref = ref(folder);
                xml(exchange, 200, "<folder><displayName>" + CloudFiles.xml(folder.getName()) + "</displayName>"
                        + "<timeCreated>" + CloudFiles.date(RFC3339, folder.lastModified()) + "</timeCreated>"
                        + "<parent>" + ref(folder.getParentFile()) + "</parent>"
                        + "<collections>" + ref + "/contents?type=folder</collections>"
                        + "<files>" + ref + "/contents?type=file</files><contents>" + ref + "/contents</contents></folder>");
            }
        } else if (path.startsWith("/file/")) {
            boolean data = path.endsWith("/data");
            File file = new File(root, path.substring(6, path.length() - (data ? 5 : 0)));
            if (!file.isFile()) {
                error(exchange, 404, "Not Found");
            } else if (data) {
                Http.sendFile(exchange, file);
            } else {
                xml(exchange, 200, file(file));
            }
        } else {
            error(exchange, 404, "Not Found");
        }
    }

    private String ref(String collection, boolean folder) {
        return API + (folder ? "/folder" : "/file") + CloudFiles.encodePath("/" + collection);
    }

    private String ref(File file) {
        return API + (file.isDirectory() ? "/folder" : "/file") + CloudFiles.encodePath(CloudFiles.relative(root, file));
    }

    // A folder's listing; the Workspaces, Sync Folders and Received Shares collections list their own kinds
    private String contents(File folder) {
        String kind = folder.getParentFile().equals(root) ? folder.getName() : "";
        boolean shares = kind.equals("Received Shares");
        StringBuilder xml = new StringBuilder(shares ? "<receivedShares" : "<collectionContents");
        java.util.List<File> children = CloudFiles.children(folder);
        xml.append(" start=\"0\" hasMore=\"false\" end=\"").append(children.size()).append("\">");
        for (File child : children) {
            if (child.isFile()) {
                xml.append(file(child));
            } else if (shares) {
                xml.append("<receivedShare><displayName>").append(CloudFiles.xml(child.getName())).append("</displayName>")
                        .append("<sharedFolder>").append(ref(child)).append("</sharedFolder><permissions>")
                        .append("<readAllowed enabled=\"true\"/><writeAllowed enabled=\"true\"/></permissions>")
                        .append("<owner>").append(API).append("/contact/2</owner></receivedShare>");
            } else {
                String type = kind.equals("Workspaces") ? "workspace" : kind.equals("Sync Folders") ? "syncFolder" : "folder";
                xml.append("<collection type=\"").append(type).append("\"><displayName>").append(CloudFiles.xml(child.getName()))
                        .append("</displayName><ref>").append(ref(child)).append("</ref><contents>").append(ref(child))
                        .append("/contents</contents></collection>");
            }
        }
        return xml.append(shares ? "</receivedShares>" : "</collectionContents>").toString();
    }

    private String file(File file) {
        String ref = ref(file);
        return "<file><displayName>" + CloudFiles.xml(file.getName()) + "</displayName><ref>" + ref + "</ref>"
                + "<size>" + file.length() + "</size><lastModified>" + CloudFiles.date(RFC3339, file.lastModified())
                + "</lastModified><timeCreated>" + CloudFiles.date(RFC3339, file.lastModified()) + "</timeCreated>"
                + "<mediaType>" + java.net.URLConnection.getFileNameMap().getContentTypeFor(file.getName()) + "</mediaType>"
                + "<presentOnServer>true</presentOnServer><parent>" + ref(file.getParentFile()) + "</parent>"
                + "<fileData>" + ref + "/data</fileData></file>";
    }

    private static void xml(HttpExchange exchange, int status, String body) throws IOException {
        Http.send(exchange, status, "application/xml; charset=UTF-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + body);
    }

    private static void error(HttpExchange exchange, int status, String message) throws IOException {
        Http.send(exchange, status, "text/html", "<html><body><h1>" + status + " " + message + "</h1></body></html>");
    }
}
