/*
 * Stand-in for Google's sign-in and file APIs (accounts.google.com, www.googleapis.com, docs.google.com,
 * drive.google.com), part of the test-only stand-in server (see StandInServer), answered from one local
 * folder (the account's files):
 * - OAuth 2: /o/oauth2/auth approves any login, /o/oauth2/token issues access and refresh tokens;
 * - Drive API v2 (GoogleDriveProvider): about, files?q='<id>' in parents [and title = '...'] [and mimeType
 *   = folder] with maxResults/pageToken pages, files/{id}, its downloadUrl (files/{id}?alt=media), POST files
 *   (create a folder); the root is "root";
 * - Documents List API v3 (GoogleDocsProvider): the Atom feeds default/private/full/{id}/contents (pages of
 *   100 with a "next" link), default/private/full/{id}, metadata/default, the content src
 *   (feeds/download/{id}) and the Atom POST that creates a folder; the root is "folder:root".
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GoogleApi implements HttpHandler {
    private static final String FOLDER_TYPE = "application/vnd.google-apps.folder";
    private static final String DOCS_FULL = "https://docs.google.com/feeds/default/private/full/";
    private static final String DOCS_PAGE = "100";
    private final File root;
    private final FileIds driveIds;
    private final FileIds docsIds;

    public GoogleApi(File root) {
        this.root = root;
        root.mkdirs();
        driveIds = new FileIds(root, "root", "0BF", "0BD");
        docsIds = new FileIds(root, "folder:root", "folder:", "file:");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String host = Http.host(exchange);
        String path = exchange.getRequestURI().getPath();
        // Any Google login is approved at once. There is no sign-in or consent page.
        if (host.equals("accounts.google.com") && path.equals("/o/oauth2/auth")) {
            Http.authorize(exchange);
        } else if (host.equals("accounts.google.com") && path.equals("/o/oauth2/token")) {
            Http.token(exchange);
        } else if (path.equals("/") || host.equals("accounts.google.com")) {
            Http.send(exchange, 200, "text/html", exchange.getRequestMethod().equals("HEAD") ? "" : "<html><body>Google</body></html>");
        } else if (!Http.authorized(exchange)) {
            Http.send(exchange, 401, "text/plain", "Token invalid");
        } else if (host.equals("www.googleapis.com") && path.startsWith("/drive/v2/")) {
            drive(exchange, path.substring("/drive/v2/".length()));
        } else if (host.equals("docs.google.com") && path.startsWith("/feeds/")) {
            docs(exchange);
        } else {
            Http.send(exchange, 404, "text/plain", "Not Found");
        }
    }

    private void drive(HttpExchange exchange, String path) throws IOException {
        Map<String, String> query = Http.query(exchange);
        if (path.equals("about")) {
            JsonObject about = new JsonObject();
            about.addProperty("kind", "drive#about");
            about.addProperty("name", "Google stand-in");
            // This is a fixed 15 GiB quota, not the account's own.
            about.addProperty("quotaBytesTotal", String.valueOf(15L << 30));
            about.addProperty("quotaBytesUsed", String.valueOf(FileIds.used(root)));
            Http.json(exchange, 200, about.toString());
        } else if (path.equals("files") && exchange.getRequestMethod().equals("POST")) {
            JsonObject request = new JsonParser().parse(Http.body(exchange)).getAsJsonObject();
            File parent = driveIds.file(request.getAsJsonArray("parents").get(0).getAsJsonObject().get("id").getAsString());
            File folder = parent == null ? null : new File(parent, request.get("title").getAsString());
            // Only folders can be created, and an existing name gives 400. Drive also creates
            // plain files and allows two items with the same title in one folder.
            if (folder == null || !FOLDER_TYPE.equals(request.get("mimeType").getAsString()) || !folder.mkdir()) {
                Http.json(exchange, 400, "{\"error\":{\"code\":400,\"message\":\"Bad Request\"}}");
            } else {
                Http.json(exchange, 200, driveFile(folder).toString());
            }
        } else if (path.equals("files")) {
            String q = query.get("q");
            Matcher parentMatch = Pattern.compile("'((?:[^'\\\\]|\\\\.)*)' in parents").matcher(q);
            Matcher titleMatch = Pattern.compile("title = '((?:[^'\\\\]|\\\\.)*)'").matcher(q);
            // Only the parent, title and folder-type clauses are read, and any other clause is
            // ignored. Without a parent clause this stub answers 404, while Drive searches all
            // files.
            File folder = parentMatch.find() ? driveIds.file(unescape(parentMatch.group(1))) : null;
            if (folder == null || !folder.isDirectory()) {
                Http.json(exchange, 404, "{\"error\":{\"code\":404,\"message\":\"File not found\"}}");
                return;
            }
            String title = titleMatch.find() ? unescape(titleMatch.group(1)) : null;
            List<File> matches = new ArrayList<File>();
            for (File child : FileIds.children(folder)) {
                if ((title == null || title.equals(child.getName())) && (!q.contains("mimeType = '" + FOLDER_TYPE + "'") || child.isDirectory())) {
                    matches.add(child);
                }
            }
            int max = query.containsKey("maxResults") ? Integer.parseInt(query.get("maxResults")) : 100;
            int start = query.containsKey("pageToken") ? Integer.parseInt(query.get("pageToken")) : 0;
            JsonArray items = new JsonArray();
            for (int i = start; i < matches.size() && i < start + max; i++) {
                items.add(driveFile(matches.get(i)));
            }
            JsonObject list = new JsonObject();
            list.addProperty("kind", "drive#fileList");
            if (start + max < matches.size()) {
                list.addProperty("nextPageToken", String.valueOf(start + max));
            }
            list.add("items", items);
            Http.json(exchange, 200, list.toString());
        } else if (path.startsWith("files/") && driveIds.file(path.substring(6)) != null) {
            File file = driveIds.file(path.substring(6));
            if ("media".equals(query.get("alt")) && file.isFile()) {
                Http.sendFile(exchange, file);
            } else {
                Http.json(exchange, 200, driveFile(file).toString());
            }
        } else {
            Http.json(exchange, 404, "{\"error\":{\"code\":404,\"message\":\"File not found\"}}");
        }
    }

    private static String unescape(String quoted) {
        return quoted.replaceAll("\\\\(.)", "$1");
    }

    private JsonObject driveFile(File file) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String id = driveIds.id(file);
        JsonObject item = new JsonObject();
        item.addProperty("kind", "drive#file");
        item.addProperty("id", id);
        item.addProperty("etag", "\"" + file.lastModified() + "\"");
        item.addProperty("title", file.getName());
        // Every file is octet-stream here, and its created date equals its modified date. Drive
        // reports each file's own type and creation time.
        item.addProperty("mimeType", file.isDirectory() ? FOLDER_TYPE : "application/octet-stream");
        item.addProperty("createdDate", format.format(new Date(file.lastModified())));
        item.addProperty("modifiedDate", format.format(new Date(file.lastModified())));
        if (file.isFile()) {
            item.addProperty("fileSize", String.valueOf(file.length()));
            item.addProperty("downloadUrl", "https://www.googleapis.com/drive/v2/files/" + id + "?alt=media");
        }
        return item;
    }

    private void docs(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getRawPath().split("/");
        for (int i = 0; i < parts.length; i++) {
            parts[i] = Http.decode(parts[i]);
        }
        Map<String, String> query = Http.query(exchange);
        String xmlns = " xmlns=\"http://www.w3.org/2005/Atom\" xmlns:docs=\"http://schemas.google.com/docs/2007\""
                + " xmlns:gd=\"http://schemas.google.com/g/2005\"";
        // parts: "", "feeds", then default/private/full/{id}[/contents], metadata/default or download/{id}
        if (parts.length == 4 && parts[2].equals("metadata")) {
            Http.send(exchange, 200, "application/atom+xml", "<?xml version='1.0' encoding='UTF-8'?><entry" + xmlns + ">"
                    + "<author><name>Google stand-in</name><email>standin@gmail.example</email></author>"
                    + "<gd:quotaBytesTotal>" + (15L << 30) + "</gd:quotaBytesTotal>"
                    + "<gd:quotaBytesUsed>" + FileIds.used(root) + "</gd:quotaBytesUsed>"
                    + "<docs:quotaBytesUsedInTrash>0</docs:quotaBytesUsedInTrash>"
                    + "<docs:maxUploadSize kind='file'>" + (10L << 30) + "</docs:maxUploadSize></entry>");
            return;
        }
        File file = parts.length >= 4 ? docsIds.file(parts[parts.length - (parts[parts.length - 1].equals("contents") ? 2 : 1)]) : null;
        if (file == null) {
            Http.send(exchange, 404, "text/plain", "Not Found");
        } else if (parts[2].equals("download") && file.isFile()) {
            Http.sendFile(exchange, file);
        } else if (parts.length == 7 && exchange.getRequestMethod().equals("POST")) {
            Matcher title = Pattern.compile("<title[^>]*>([^<]*)</title>").matcher(Http.body(exchange));
            File folder = title.find() ? new File(file, unxml(title.group(1))) : null;
            // An existing title gives 400 here, while Google Docs allowed two folders with the
            // same title.
            if (folder == null || !folder.mkdir()) {
                Http.send(exchange, 400, "text/plain", "Bad Request");
            } else {
                Http.send(exchange, 201, "application/atom+xml", "<?xml version='1.0' encoding='UTF-8'?>" + entry(folder, xmlns));
            }
        } else if (parts.length == 7 && file.isDirectory()) {
            List<File> children = FileIds.children(file);
            int start = query.containsKey("start-index") ? Integer.parseInt(query.get("start-index")) : 1;
            String self = DOCS_FULL + Http.encode(docsIds.id(file)) + "/contents";
            StringBuilder feed = new StringBuilder("<?xml version='1.0' encoding='UTF-8'?><feed" + xmlns + ">");
            feed.append("<id>").append(self).append("</id><title>Available Documents</title>");
            feed.append("<link rel='http://schemas.google.com/g/2005#resumable-create-media' href='https://docs.google.com/feeds/upload/create-session/default/private/full/")
                    .append(Http.encode(docsIds.id(file))).append("/contents'/>");
            // Pages always hold 100 entries, and a max-results parameter is ignored, unlike the
            // Documents List API.
            int end = Math.min(children.size(), start - 1 + Integer.parseInt(DOCS_PAGE));
            if (end < children.size()) {
                feed.append("<link rel='next' href='").append(self).append("?start-index=").append(end + 1).append("'/>");
            }
            for (int i = start - 1; i < end; i++) {
                feed.append(entry(children.get(i), ""));
            }
            Http.send(exchange, 200, "application/atom+xml", feed.append("</feed>").toString());
        } else {
            Http.send(exchange, 200, "application/atom+xml", "<?xml version='1.0' encoding='UTF-8'?>" + entry(file, xmlns));
        }
    }

    private String entry(File file, String xmlns) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String id = docsIds.id(file);
        String kind = file.isDirectory() ? "folder" : "file";
        String date = format.format(new Date(file.lastModified()));
        String src = file.isDirectory() ? DOCS_FULL + Http.encode(id) + "/contents"
                : "https://docs.google.com/feeds/download/" + Http.encode(id);
        String parent = DOCS_FULL + Http.encode(docsIds.id(file.getParentFile()));
        return "<entry" + xmlns + "><id>https://docs.google.com/feeds/id/" + Http.encode(id) + "</id>"
                + "<published>" + date + "</published><updated>" + date + "</updated>"
                + "<category scheme='http://schemas.google.com/g/2005#kind' term='http://schemas.google.com/docs/2007#" + kind + "' label='" + kind + "'/>"
                + "<title>" + xml(file.getName()) + "</title>"
                + "<content type='" + (file.isDirectory() ? "application/atom+xml;type=feed" : "application/octet-stream") + "' src='" + src + "'/>"
                + "<link rel='http://schemas.google.com/docs/2007#parent' href='" + parent + "'/>"
                + "<link rel='edit' href='" + DOCS_FULL + Http.encode(id) + "'/>"
                + "<author><name>Google stand-in</name><email>standin@gmail.example</email></author>"
                + "<gd:resourceId>" + id + "</gd:resourceId>"
                + "<gd:quotaBytesUsed>" + (file.isDirectory() ? 0 : file.length()) + "</gd:quotaBytesUsed></entry>";
    }

    private static String xml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;");
    }

    private static String unxml(String text) {
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&apos;", "'").replace("&quot;", "\"").replace("&amp;", "&");
    }
}
