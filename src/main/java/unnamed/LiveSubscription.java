/*
 * Maintains a Socket.IO event subscription over a single OkHttp WebSocket. The constructor turns
 * the given uri into a socket endpoint and a namespace, on() fills the event map, start() opens
 * the socket with this object as its own listener, and close() ends it. Incoming frames drive a
 * small handshake: the open packet triggers a namespace connect, pings are answered, and event
 * packets are decoded and passed to the listener registered for their name. Listeners should be
 * registered before start(), because the map is read on the socket's callback thread.
 */
package unnamed;

import android.content.Context;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.json.JSONArray;

/**
 * A Socket.IO (v4, WebSocket transport) subscription to a podcast:liveValue uri: the uri's path is
 * the namespace, and each event the server emits there goes to the listener registered for its
 * name.
 */
public class LiveSubscription extends WebSocketListener {

    public interface Listener {
        void call(Object... args);
    }

    private final OkHttpClient client;
    private final String socketUrl;
    private final String namespace;
    private final Map<String, Listener> listeners = new HashMap<>();
    private WebSocket webSocket;

    /**
     * For an https uri with port 8443, path /live and query x=1, the endpoint uses wss on port
     * 8443 with "&x=1" appended after the transport parameters, and the namespace is "/live". An
     * http or any other scheme gives ws, and an empty or root path gives the default namespace "".
     */
    public LiveSubscription(Context context, String uri) throws URISyntaxException {
        URI parsed = new URI(uri);
        String scheme = "https".equalsIgnoreCase(parsed.getScheme()) || "wss".equalsIgnoreCase(parsed.getScheme()) ? "wss" : "ws";
        String port = parsed.getPort() == -1 ? "" : ":" + parsed.getPort();
        String query = parsed.getRawQuery() == null ? "" : "&" + parsed.getRawQuery();
        socketUrl = scheme + "://" + parsed.getHost() + port + "/socket.io/?EIO=4&transport=websocket" + query;
        String path = parsed.getRawPath();
        namespace = path == null || path.isEmpty() || path.equals("/") ? "" : path;
        client = HttpUtils.getPlainClient(context);
    }

    public void start() {
        webSocket = client.newWebSocket(new Request.Builder().url(socketUrl).build(), this);
    }

    public void on(String event, Listener listener) {
        listeners.put(event, listener);
    }

    public void close() {
        if (webSocket != null) {
            // 1000 is the normal-closure code. Clearing the field makes a second call to close do
            // nothing.
            webSocket.close(1000, null);
            webSocket = null;
        }
    }

    @Override
    public void onMessage(WebSocket socket, String text) {
        // This is the Engine.IO open packet. The reply "40" joins the default namespace, and
        // "40/live," joins a named one.
        if (text.startsWith("0")) {
            socket.send(namespace.isEmpty() ? "40" : "40" + namespace + ",");
        } else if (text.equals("2")) {
            socket.send("3");
        } else if (text.startsWith("42")) {
            String payload = text.substring(2);
            if (payload.startsWith("/")) {
                // If there is no comma, indexOf gives -1 and the whole payload is kept, so parsing
                // then fails and the failure is logged.
                payload = payload.substring(payload.indexOf(',') + 1);
            }
            try {
                JSONArray packet = new JSONArray(payload);
                Listener listener = listeners.get(packet.getString(0));
                if (listener != null) {
                    Object[] args = new Object[packet.length() - 1];
                    for (int i = 1; i < packet.length(); i++) {
                        args[i - 1] = packet.get(i);
                    }
                    listener.call(args);
                }
            } catch (Exception e) {
                DebugLogger.error("PodcastGuru", "Bad live value event: " + text, e);
            }
        }
    }

    @Override
    public void onFailure(WebSocket socket, Throwable t, Response response) {
        DebugLogger.error("PodcastGuru", "Live value socket failed: " + socketUrl, t);
    }
}
