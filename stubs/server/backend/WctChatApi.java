// Part of the backend stand-in (see BackendServer): the live chat (WCT) of services/WCTChatService and
// WCTChatFragmentNew. The backend path mitanix/GetwctlivechatConfig gives the chat screen's status texts
// (wctchat.json). The chat server itself, which the app reaches at the URL of its config's livechat_param1
// (https://selfcare.example:8443/, a name of stubs/hosts and tls.p12), runs on OkHttp's mockwebserver (HTTPS with stubs/backend/tls.p12): channels/api/sessions/begin
// opens a session (its flow number), channels/api/messages takes a user's message of an open session,
// both checked against the "UCC account:signature" header the app signs with livechat_param2/3, and
// third-party/app/websocket?flowNo= is the session's websocket, on which the agent side (agentReply)
// sends its messages as {"msg":[...]} frames. Pings are answered "pong:".
package backend;

import java.io.InputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public final class WctChatApi {

    /** The account and secret appconfig.json gives as livechat_param3/2 (its livechat_param1 is this server's URL). */
    public static final String ACCOUNT = "selfcare-app";
    public static final String SECRET = "00112233445566778899aabbccddeeff";

    private final MockWebServer server = new MockWebServer();
    /** Flow number -> the user's messages received in that session. */
    private final Map<String, List<String>> sessions = new ConcurrentHashMap<>();
    private final Map<String, WebSocket> sockets = new ConcurrentHashMap<>();
    private int flows;

    static void register(BackendServer backend) {
        backend.register("mitanix/GetwctlivechatConfig", call -> Call.ok("Success")
                .put("events", call.state.data("wctchat.json").getJSONArray("events").toString()));
    }

    WctChatApi() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get("stubs", "backend", "tls.p12"))) {
            keyStore.load(in, "standin".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "standin".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        server.useHttps(tls.getSocketFactory(), false);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                try {
                    return answer(request);
                } catch (Exception e) {
                    return new MockResponse().setResponseCode(400).setBody(String.valueOf(e));
                }
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 8443);
    }

    void stop() {
        try {
            server.shutdown();
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** The user's messages that reached the chat server, in order, over all sessions. */
    public synchronized List<String> userMessages() {
        List<String> all = new ArrayList<>();
        for (List<String> messages : sessions.values()) all.addAll(messages);
        return all;
    }

    /** The agent answers in every session whose websocket is open; false when none is. */
    public boolean agentReply(String text) throws Exception {
        String frame = new JSONObject().put("msg", new JSONArray().put(new JSONObject()
                .put("msgType", "1").put("sessionState", "A").put("mainInfo", text))).toString();
        boolean sent = false;
        for (WebSocket socket : sockets.values()) sent |= socket.send(frame);
        return sent;
    }

    private MockResponse answer(RecordedRequest request) throws Exception {
        String path = request.getRequestUrl().encodedPath();
        if (path.equals("/third-party/app/websocket")) {
            String flow = request.getRequestUrl().queryParameter("flowNo");
            if (flow == null || !sessions.containsKey(flow)) return new MockResponse().setResponseCode(403);
            return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
                @Override
                public void onOpen(WebSocket webSocket, Response response) {
                    sockets.put(flow, webSocket);
                }

                @Override
                public void onMessage(WebSocket webSocket, String text) {
                    webSocket.send("pong:" + text);
                }

                @Override
                public void onClosing(WebSocket webSocket, int code, String reason) {
                    sockets.remove(flow, webSocket);
                    webSocket.close(code, null);
                }
            });
        }
        String body = request.getBody().readUtf8();
        if (!signed(request, body)) return new MockResponse().setResponseCode(401);
        JSONObject json = new JSONObject(body);
        if (path.equals("/channels/api/sessions/begin")) {
            String flow;
            synchronized (this) {
                flow = "F" + (++flows);
            }
            sessions.put(flow, new ArrayList<>());
            return json(new JSONObject().put("code", "0").put("flowNo", flow));
        }
        if (path.equals("/channels/api/messages")) {
            String flow = json.optString("flowNo");
            List<String> messages = sessions.get(flow);
            if (messages == null || json.optString("mainInfo").isEmpty()) return new MockResponse().setResponseCode(400);
            synchronized (this) {
                messages.add(json.getString("mainInfo"));
            }
            return json(new JSONObject().put("code", "0").put("flowNo", flow));
        }
        return new MockResponse().setResponseCode(404);
    }

    /** Authorization: "UCC account:" + Base64(hex HMAC-SHA1 of "POST\n" + MD5 hex of the body + "\n" + X-Date). */
    private static boolean signed(RecordedRequest request, String body) throws Exception {
        String date = request.getHeader("X-Date");
        String stringToSign = "POST\n" + hex(MessageDigest.getInstance("MD5").digest(body.getBytes(StandardCharsets.UTF_8))) + "\n" + date;
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        String sign = Base64.getEncoder().encodeToString(hex(mac.doFinal(stringToSign.getBytes(StandardCharsets.UTF_8))).getBytes(StandardCharsets.UTF_8));
        return ("UCC " + ACCOUNT + ":" + sign).equals(request.getHeader("Authorization"));
    }

    private static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) text.append(String.format("%02x", b));
        return text.toString();
    }

    private static MockResponse json(JSONObject answer) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(answer.toString());
    }
}
