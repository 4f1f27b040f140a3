/*
 * Part of the test-only stand-in server (see StandInServer): the HTTP helpers the service handlers share,
 * and the plain OAuth sign-in the retired services stand in with: the authorize page approves at once and
 * redirects to the caller's callback URL with a code; the token endpoint issues access and refresh
 * tokens for any client id.
 */
package dk.ixmerex.android.standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class Http {
    /**
     * Issued tokens never lapse with time, despite expires_in 3600. Only expireTokens forgets
     * them.
     */
    private static final Set<String> tokens = Collections.synchronizedSet(new HashSet<String>());
    /** How many times a refresh token was traded for a new access token (tests read it). */
    public static volatile int refreshes;

    /** The request's host name without its port. */
    public static String host(HttpExchange exchange) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        return host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
    }

    /** The query's parameters, decoded. */
    public static Map<String, String> query(HttpExchange exchange) {
        return params(exchange.getRequestURI().getRawQuery());
    }

    /** A form-encoded string's parameters, decoded. */
    public static Map<String, String> params(String encoded) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        if (encoded != null && encoded.length() > 0) {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return params;
    }

    /** The query's parameters and, for a form POST, the body's. */
    public static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> params = query(exchange);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            params.putAll(params(body(exchange)));
        }
        return params;
    }

    public static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    public static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception ex) {
            return text;
        }
    }

    public static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8").replace("+", "%20");
        } catch (Exception ex) {
            return text;
        }
    }

    public static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        }
    }

    public static void json(HttpExchange exchange, int status, String json) throws IOException {
        send(exchange, status, "application/json", json);
    }

    public static void redirect(HttpExchange exchange, String location) throws IOException {
        exchange.getResponseHeaders().set("Location", location);
        exchange.sendResponseHeaders(302, -1);
    }

    /** The file's bytes, from a "Range: bytes=N-" position on (blanks around N allowed) when the request names one. */
    public static void sendFile(HttpExchange exchange, File file) throws IOException {
        long start = 0;
        String range = exchange.getRequestHeaders().getFirst("Range");
        // The end of a range is ignored, and the rest of the file is sent.
        if (range != null && range.replace(" ", "").matches("bytes=\\d+-.*")) {
            range = range.replace(" ", "");
            start = Math.min(Long.parseLong(range.substring(6, range.indexOf('-'))), file.length());
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (start > 0) {
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (file.length() - 1) + "/" + file.length());
        }
        long length = file.length() - start;
        exchange.sendResponseHeaders(start > 0 ? 206 : 200, length == 0 ? -1 : length);
        if (length == 0 || exchange.getRequestMethod().equals("HEAD")) {
            return;
        }
        OutputStream out = exchange.getResponseBody();
        RandomAccessFile in = new RandomAccessFile(file, "r");
        try {
            in.seek(start);
            byte[] buffer = new byte[65536];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } catch (IOException ex) {
            // the player closed the stream early
        } finally {
            in.close();
            out.close();
        }
    }

    /** The authorize page: approves at once, back to redirect_uri with a code and the caller's state. */
    public static void authorize(HttpExchange exchange) throws IOException {
        Map<String, String> params = query(exchange);
        String redirect = params.get("redirect_uri");
        // Neither client_id nor redirect_uri is checked against a registration, as a real OAuth
        // server does.
        String separator = redirect.endsWith("code=") ? "" : (redirect.contains("?") ? "&code=" : "?code=");
        String location = redirect + separator + UUID.randomUUID();
        if (params.containsKey("state")) {
            location += "&state=" + encode(params.get("state"));
        }
        redirect(exchange, location);
    }

    /** The token endpoint: a new access token (and refresh token) for a code or a refresh token. */
    public static void token(HttpExchange exchange) throws IOException {
        Map<String, String> params = form(exchange);
        if ("refresh_token".equals(params.get("grant_type"))) {
            refreshes++;
        }
        // The code, refresh token and client secret are never checked, so any of them earns a
        // token. A real server answers invalid_grant.
        String access = "at-" + UUID.randomUUID();
        tokens.add(access);
        json(exchange, 200, "{\"access_token\":\"" + access + "\",\"token_type\":\"bearer\",\"expires_in\":3600,"
                + "\"refresh_token\":\"rt-" + UUID.randomUUID() + "\"}");
    }

    /** Forgets the access tokens issued so far, as when they expire: the next calls get 401. */
    public static void expireTokens() {
        tokens.clear();
    }

    /** Whether the request carries an access token the token endpoint issued (Bearer header or access_token). */
    public static boolean authorized(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        String token = header != null ? header.replaceFirst("(?i)^(Bearer|OAuth)\\s+", "") : query(exchange).get("access_token");
        return token != null && tokens.contains(token);
    }
}
