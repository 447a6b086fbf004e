// Stand-in for the notification SDK's servers (they can't be had here), on this machine: the event collector keeps
// every event it receives, and the gateway serves the in-app messages it holds for an app.
package sdkserver;

import org.json.JSONArray;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import localserver.LocalServer;

public class NotificationServer extends LocalServer {
    /** Every event received, as JSON, in order. */
    public final List<String> events = new CopyOnWriteArrayList<>();
    /** app id -> the in-app messages held for it, as JSON */
    private final Map<String, List<String>> inAppMessages = new ConcurrentHashMap<>();

    public NotificationServer(int port) throws IOException {
        super(port);
        route("/events", (path, body) -> {
            JSONArray received = new JSONArray(body);
            for (int i = 0; i < received.length(); i++) events.add(received.getJSONObject(i).toString());
            return "{}";
        });
        // GET /apps/{appId}/users/{userId}/messages/IN_APP
        route("/apps/", (path, body) -> {
            String[] parts = path.split("/");
            if (parts.length != 7 || !"IN_APP".equals(parts[6])) return null;
            List<String> held = inAppMessages.get(parts[2]);
            return held == null ? "[]" : "[" + String.join(",", held) + "]";
        });
    }

    public void holdInAppMessage(String appId, String json) {
        inAppMessages.computeIfAbsent(appId, id -> new CopyOnWriteArrayList<>()).add(json);
    }
}
