// Stand-in for the websocket client library (tech.gusavila92:java-android-websocket-client, not served by
// the registry) that services/WCTChatService subclasses: the members the service calls, carried by
// OkHttp's websocket (served). Ping and pong frames are answered by OkHttp itself and not reported.
package tech.gusavila92.websocketclient;

import java.net.URI;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

/**
 * Each connect builds a fresh OkHttp client from the stored timeouts and headers, turns the ws or
 * wss scheme into http or https, and forwards listener events to the abstract callbacks. The
 * socket is set only on open, so send before onOpen or after a failure drops the message silently.
 * A failure reconnects only once a delay has been enabled, and close cancels a pending reconnect.
 */
public abstract class WebSocketClient {

    private final URI uri;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private int connectTimeout;
    private int readTimeout;
    private long reconnectDelay = -1;
    private volatile boolean closed;
    private volatile WebSocket socket;

    public WebSocketClient(URI uri) {
        this.uri = uri;
    }

    public abstract void onOpen();

    public abstract void onTextReceived(String message);

    public abstract void onBinaryReceived(byte[] data);

    public abstract void onPingReceived(byte[] data);

    public abstract void onPongReceived(byte[] data);

    public abstract void onException(Exception e);

    public abstract void onCloseReceived();

    public void addHeader(String key, String value) {
        headers.put(key, value);
    }

    public void setConnectTimeout(int milliseconds) {
        connectTimeout = milliseconds;
    }

    public void setReadTimeout(int milliseconds) {
        readTimeout = milliseconds;
    }

    /** After a failure the client connects again once this delay has passed. */
    public void enableAutomaticReconnection(long waitMilliseconds) {
        reconnectDelay = waitMilliseconds;
    }

    public void connect() {
        closed = false;
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                .build();
        Request.Builder request = new Request.Builder().url(uri.toString().replaceFirst("^ws", "http"));
        for (Map.Entry<String, String> header : headers.entrySet()) {
            request.header(header.getKey(), header.getValue());
        }
        client.newWebSocket(request.build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                socket = webSocket;
                WebSocketClient.this.onOpen();
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                onTextReceived(text);
            }

            @Override
            public void onMessage(WebSocket webSocket, ByteString bytes) {
                onBinaryReceived(bytes.toByteArray());
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                webSocket.close(1000, null);
                onCloseReceived();
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                socket = null;
                onException(t instanceof Exception ? (Exception) t : new Exception(t));
                if (!closed && reconnectDelay >= 0) {
                    new Thread(() -> {
                        try {
                            Thread.sleep(reconnectDelay);
                        } catch (InterruptedException e) {
                            return;
                        }
                        if (!closed) {
                            connect();
                        }
                    }).start();
                }
            }
        });
    }

    public void send(String message) {
        WebSocket current = socket;
        if (current != null) {
            current.send(message);
        }
    }

    public void close() {
        closed = true;
        WebSocket current = socket;
        if (current != null) {
            current.close(1000, null);
        }
    }
}
