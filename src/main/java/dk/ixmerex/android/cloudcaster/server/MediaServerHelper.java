package dk.ixmerex.android.cloudcaster.server;

import dk.ixmerex.android.cloudcaster.AppInstance;
import dk.ixmerex.android.util.DisplayUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

// Keeps the sessions that MediaServerService serves, by the id that starts their URL path
public class MediaServerHelper {

    /**
     * Connection threads read this map, so every access locks it.
     */
    private static final Map<Integer, MediaServerSession> sessions = new HashMap<Integer, MediaServerSession>();

    // Registers the session under the id and returns the URL the media server serves it at
    public static String createStreamUrl(int id, MediaServerSession session) {
        synchronized (sessions) {
            // Registering an id that is already used replaces the earlier session.
            sessions.put(id, session);
        }
        String name;
        try {
            // URLEncoder writes "+" for a space, so spaces are changed to %20 for a URL path: "My
            // Song.mp3" becomes "My%20Song.mp3".
            name = URLEncoder.encode(session.getFile().getName(), "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            // The URL then ends in "/<id>/". It still resolves, because lookup uses only the id.
            name = "";
        }
        return "http://" + DisplayUtils.getIpAddress(true) + ":" + AppInstance.getMediaServerPort() + "/" + id + "/" + name;
    }

    static MediaServerSession getSession(int id) {
        synchronized (sessions) {
            return sessions.get(id);
        }
    }
}
