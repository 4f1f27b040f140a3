/*
 * Part of the test-only stand-in server (see StandInServer): the OAuth 1 sign-in of the retired Dropbox
 * (OAuth 1.0) and Copy (OAuth 1.0a) APIs. The request token endpoint hands out a request token (with
 * oauth_callback_confirmed for 1.0a); the authorize page approves at once and redirects to the callback
 * with oauth_token and, for 1.0a, oauth_verifier (Dropbox sent uid); the access token endpoint trades an
 * approved request token for an access token. Calls carry the OAuth parameters in the Authorization
 * header, signed PLAINTEXT (consumer secret "&" token secret).
 */
package dk.ixmerex.android.standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class OAuth1 {
    private static final Pattern PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");

    private final boolean oauth10a;
    /** Token secrets of the request and access tokens issued. */
    private final Map<String, String> secrets = Collections.synchronizedMap(new HashMap<String, String>());
    private final Map<String, String> callbacks = Collections.synchronizedMap(new HashMap<String, String>());
    /** Approved request tokens and their verifiers. */
    private final Map<String, String> verifiers = Collections.synchronizedMap(new HashMap<String, String>());
    private final Map<String, String> accessTokens = Collections.synchronizedMap(new HashMap<String, String>());

    OAuth1(boolean oauth10a) {
        this.oauth10a = oauth10a;
    }

    /** The oauth_* parameters of the Authorization header, decoded. */
    static Map<String, String> header(HttpExchange exchange) {
        Map<String, String> params = new HashMap<String, String>();
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header != null && header.startsWith("OAuth ")) {
            Matcher matcher = PARAM.matcher(header);
            while (matcher.find()) {
                params.put(matcher.group(1), Http.decode(matcher.group(2)));
            }
        }
        return params;
    }

    private boolean signed(Map<String, String> oauth, String tokenSecret) {
        String signature = oauth.get("oauth_signature");
        // Only the token-secret half of the PLAINTEXT signature is checked, so any consumer secret
        // passes. A real OAuth 1 provider rejects a wrong one.
        return oauth.get("oauth_consumer_key") != null && "PLAINTEXT".equals(oauth.get("oauth_signature_method"))
                && signature != null && signature.endsWith("&" + tokenSecret);
    }

    void requestToken(HttpExchange exchange) throws IOException {
        Map<String, String> oauth = header(exchange);
        if (!signed(oauth, "")) {
            Http.send(exchange, 401, "text/plain", "oauth_problem=signature_invalid");
            return;
        }
        String token = UUID.randomUUID().toString();
        secrets.put(token, UUID.randomUUID().toString());
        if (oauth.get("oauth_callback") != null) {
            callbacks.put(token, oauth.get("oauth_callback"));
        }
        Http.send(exchange, 200, "text/plain", "oauth_token=" + token + "&oauth_token_secret=" + secrets.get(token)
                + (oauth10a ? "&oauth_callback_confirmed=true" : ""));
    }

    /** The authorize page: approves the request token at once and redirects to the callback. */
    void authorize(HttpExchange exchange) throws IOException {
        Map<String, String> query = Http.query(exchange);
        String token = query.get("oauth_token");
        String callback = oauth10a ? callbacks.get(token) : query.get("oauth_callback");
        // The request token is approved without any login page.
        if (token == null || !secrets.containsKey(token) || callback == null) {
            Http.send(exchange, 400, "text/html", "<html><body>Unknown request token</body></html>");
            return;
        }
        String verifier = UUID.randomUUID().toString();
        verifiers.put(token, verifier);
        Http.redirect(exchange, callback + (callback.contains("?") ? "&" : "?") + "oauth_token=" + token
                + (oauth10a ? "&oauth_verifier=" + verifier : "&uid=1"));
    }

    void accessToken(HttpExchange exchange) throws IOException {
        Map<String, String> oauth = header(exchange);
        String token = oauth.get("oauth_token");
        String verifier = token == null ? null : verifiers.remove(token);
        if (verifier == null || !signed(oauth, secrets.get(token)) || (oauth10a && !verifier.equals(oauth.get("oauth_verifier")))) {
            Http.send(exchange, 401, "text/plain", "oauth_problem=token_rejected");
            return;
        }
        String access = UUID.randomUUID().toString();
        accessTokens.put(access, UUID.randomUUID().toString());
        secrets.put(access, accessTokens.get(access));
        Http.send(exchange, 200, "text/plain", "oauth_token=" + access + "&oauth_token_secret=" + accessTokens.get(access)
                + (oauth10a ? "" : "&uid=1"));
    }

    /** Whether the call is signed with an access token this sign-in issued. */
    boolean authorized(HttpExchange exchange) {
        Map<String, String> oauth = header(exchange);
        String token = oauth.get("oauth_token");
        return token != null && accessTokens.containsKey(token) && signed(oauth, accessTokens.get(token));
    }
}
