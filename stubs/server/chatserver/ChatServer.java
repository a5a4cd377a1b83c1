/*
 * Stand-in for the chat SDK's messaging server (https://<domain>.messaging.mitanix.com/api/1.0):
 * register, messages (read and multipart send), threads, mark_messages. It checks the JWT the SDK
 * signs with the account's API secret, keeps threads and messages in memory, and has an agent
 * side (postAgentMessage, also with quick replies or a carousel) that tests and the start command can talk through.
 *
 * It serves HTTPS on 127.0.0.19:443; stubs/hosts (the JVM's -Djdk.net.hosts.file) points the
 * SDK's host name there. The certificate is made with the JDK's keytool at start; the JVM's HTTPS
 * client is told to trust it beside the certificates of its configured trust store (the other
 * stand-ins'), as a device would trust its operator's CA.
 */
package chatserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatServer {
    public static final String ADDRESS = "127.0.0.19";
    private static final String PASSWORD = "chatserver";

    /** One stored message, as the SDK reads it. */
    public static class Message {
        public final String uuid;
        public final String sender;
        public final String text;
        public final String threadUuid;
        public final long date;
        public final String userName;
        /** The agent's quick replies or carousel ("select", "carousel"), as the SDK reads "structured_content"; null for a plain text. */
        public JSONObject structuredContent;
        public boolean read;

        Message(String uuid, String sender, String text, String threadUuid, long date, String userName) {
            this.uuid = uuid;
            this.sender = sender;
            this.text = text;
            this.threadUuid = threadUuid;
            this.date = date;
            this.userName = userName;
        }

        JSONObject toJson() throws Exception {
            return new JSONObject().put("uuid", uuid).put("sender", sender).put("text", text)
                    .put("threadUuid", threadUuid).put("date", date).put("userName", userName)
                    .putOpt("structured_content", structuredContent);
        }
    }

    private final byte[] secret;
    private final String agentName;
    private final String welcomeMessage;
    private final Map<String, List<Message>> threads = new LinkedHashMap<>();
    private final List<String> registrations = new ArrayList<>();
    private HttpsServer server;
    private SSLContext sslContext;
    private long clock = System.currentTimeMillis() / 1000L;

    /** secretHex is the account's API secret (hex), as the app's config gives it to the SDK. */
    public ChatServer(String secretHex, String agentName, String welcomeMessage) {
        this.secret = hex(secretHex);
        this.agentName = agentName;
        this.welcomeMessage = welcomeMessage;
    }

    public synchronized void start() throws Exception {
        if (sslContext == null) {
            sslContext = makeSslContext();
        }
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(ADDRESS), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.createContext("/api/1.0/", this::handle);
        server.start();
        HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
    }

    /** Stops outside the lock: a request still being handled waits for the lock, and stop waits for it. */
    public void stop() {
        HttpsServer running;
        synchronized (this) {
            running = server;
            server = null;
        }
        if (running != null) running.stop(0);
    }

    public synchronized List<Message> messages(String threadUuid) {
        return new ArrayList<>(thread(threadUuid));
    }

    /** Every message of every thread, oldest first. */
    public synchronized List<Message> allMessages() {
        List<Message> all = new ArrayList<>();
        for (List<Message> list : threads.values()) {
            all.addAll(list);
        }
        return all;
    }

    public synchronized List<String> registrations() {
        return new ArrayList<>(registrations);
    }

    /** The agent answers in a thread ("" when the SDK runs without the threads list). */
    public synchronized Message postAgentMessage(String threadUuid, String text) {
        return postAgentMessage(threadUuid, text, null);
    }

    /** The agent's message with structured content: its quick replies or carousel cards. */
    public synchronized Message postAgentMessage(String threadUuid, String text, JSONObject structuredContent) {
        Message message = new Message(UUID.randomUUID().toString(), "agent", text, threadUuid, ++clock, agentName);
        message.structuredContent = structuredContent;
        thread(threadUuid).add(message);
        return message;
    }

    private List<Message> thread(String threadUuid) {
        String key = threadUuid == null ? "" : threadUuid;
        return threads.computeIfAbsent(key, k -> new ArrayList<>());
    }

    private int unreadCount() {
        int count = 0;
        for (Message message : allMessages()) {
            if (!message.read && !"user".equals(message.sender)) {
                count++;
            }
        }
        return count;
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            synchronized (this) {
                JSONObject claims = verify(exchange.getRequestHeaders().getFirst("X-DML-JWT"));
                if (claims == null) {
                    status = 401;
                    body = new JSONObject().put("error", "Invalid signature").put("status", "401").toString();
                } else {
                    body = route(exchange, claims).toString();
                }
            }
        } catch (Exception e) {
            status = 400;
            body = "{\"error\":\"" + e.getClass().getSimpleName() + "\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject route(HttpExchange exchange, JSONObject claims) throws Exception {
        String path = exchange.getRequestURI().getPath().substring("/api/1.0".length());
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        byte[] request = readAll(exchange.getRequestBody());
        String method = exchange.getRequestMethod();
        if (path.equals("/register") && method.equals("POST")) {
            JSONObject device = new JSONObject(new String(request, StandardCharsets.UTF_8));
            registrations.add(claims.optString("installationId") + " " + device.optString("appId"));
            return new JSONObject().put("active", true).put("unreadCount", unreadCount())
                    .put("sourceInfo", new JSONObject().put("welcomeMessage", welcomeMessage == null ? JSONObject.NULL : welcomeMessage));
        }
        if (path.equals("/messages") && method.equals("GET")) {
            return page(query);
        }
        if (path.equals("/messages") && method.equals("POST")) {
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            Map<String, String> parts = multipart(request, contentType.substring(contentType.indexOf("boundary=") + 9));
            JSONObject message = new JSONObject(parts.get("message"));
            String threadUuid = parts.containsKey("threadUuid") ? parts.get("threadUuid") : "";
            List<Message> list = thread(threadUuid);
            for (Message existing : list) {
                if (existing.uuid.equals(message.getString("uuid"))) {
                    return new JSONObject().put("active", true);
                }
            }
            list.add(new Message(message.getString("uuid"), "user", message.optString("text", ""), threadUuid, ++clock, claims.optString("userName")));
            return new JSONObject().put("active", true).put("unreadCount", unreadCount());
        }
        if (path.equals("/threads") && method.equals("GET")) {
            JSONArray array = new JSONArray();
            for (Map.Entry<String, List<Message>> entry : threads.entrySet()) {
                List<Message> list = entry.getValue();
                Message last = list.isEmpty() ? null : list.get(list.size() - 1);
                int unread = 0;
                for (Message message : list) {
                    unread += !message.read && !"user".equals(message.sender) ? 1 : 0;
                }
                array.put(new JSONObject().put("uuid", entry.getKey()).put("closed", false)
                        .put("last_message", last == null ? new JSONObject() : new JSONObject().put("sender", last.sender).put("text", last.text))
                        .put("last_message_at", last == null ? 0 : last.date)
                        .put("agent", new JSONObject().put("name", agentName)).put("unread_count", unread));
            }
            return new JSONObject().put("threads", array);
        }
        if (path.equals("/mark_messages") && method.equals("POST")) {
            JSONArray ids = new JSONObject(new String(request, StandardCharsets.UTF_8)).getJSONArray("readMessageUUIDs");
            for (Message message : allMessages()) {
                for (int i = 0; i < ids.length(); i++) {
                    if (message.uuid.equals(ids.getString(i))) {
                        message.read = true;
                    }
                }
            }
            return new JSONObject().put("unreadCount", unreadCount());
        }
        throw new IllegalArgumentException(method + " " + path);
    }

    /** Newest first, "since"/"until" as inclusive date bounds, at most "limit". */
    private JSONObject page(Map<String, String> query) throws Exception {
        List<Message> list = query.containsKey("threadUuid") ? thread(query.get("threadUuid")) : allMessages();
        long since = Long.parseLong(query.getOrDefault("since", "0"));
        long until = Long.parseLong(query.getOrDefault("until", "0"));
        int limit = Integer.parseInt(query.getOrDefault("limit", "20"));
        JSONArray array = new JSONArray();
        int matching = 0;
        for (int i = list.size() - 1; i >= 0; i--) {
            Message message = list.get(i);
            if ((since == 0 || message.date >= since) && (until == 0 || message.date <= until)) {
                if (matching++ < limit) {
                    array.put(message.toJson());
                }
            }
        }
        return new JSONObject().put("messages", array).put("moreMessages", matching > limit).put("unreadCount", unreadCount());
    }

    /** The token's HS256 signature with the account secret, and its apiKey (hex SHA-256 of the secret). */
    private JSONObject verify(String jwt) throws Exception {
        if (jwt == null) {
            return null;
        }
        String[] parts = jwt.split("\\.");
        if (parts.length != 3) {
            return null;
        }
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret, "HmacSHA256"));
        byte[] expected = mac.doFinal((parts[0] + "." + parts[1]).getBytes(StandardCharsets.UTF_8));
        if (!MessageDigest.isEqual(expected, Base64.getUrlDecoder().decode(parts[2]))) {
            return null;
        }
        JSONObject claims = new JSONObject(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
        StringBuilder apiKey = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(secret)) {
            apiKey.append(String.format("%02x", b & 0xff));
        }
        return apiKey.toString().equals(claims.optString("apiKey")) ? claims : null;
    }

    private static Map<String, String> query(String raw) throws Exception {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return map;
    }

    /** The text parts of a multipart/form-data body, by name. */
    private static Map<String, String> multipart(byte[] body, String boundary) {
        Map<String, String> parts = new HashMap<>();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int headerEnd = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("name=\"");
            if (headerEnd < 0 || nameAt < 0 || nameAt > headerEnd) {
                continue;
            }
            String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
            String value = part.substring(headerEnd + 4);
            if (value.endsWith("\r\n")) {
                value = value.substring(0, value.length() - 2);
            }
            parts.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
        return parts;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static byte[] hex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /** A key pair and self-signed certificate for the SDK's host names, made with keytool. */
    private static SSLContext makeSslContext() throws Exception {
        File store = File.createTempFile("chatserver", ".p12");
        store.delete();
        Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                "-genkeypair", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-alias", "chat",
                "-dname", "CN=messaging.mitanix.com", "-ext", "SAN=dns:*.messaging.mitanix.com,ip:" + ADDRESS,
                "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD)
                .redirectErrorStream(true).start();
        readAll(keytool.getInputStream());
        if (keytool.waitFor() != 0) {
            throw new IllegalStateException("keytool failed");
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        store.delete();
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD.toCharArray());
        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        trusted.load(null, null);
        trusted.setCertificateEntry("chat", keyStore.getCertificate("chat"));
        String otherStore = System.getProperty("javax.net.ssl.trustStore");
        if (otherStore != null) {
            KeyStore others = KeyStore.getInstance("PKCS12");
            String password = System.getProperty("javax.net.ssl.trustStorePassword", "");
            try (InputStream in = new FileInputStream(otherStore)) {
                others.load(in, password.toCharArray());
            }
            for (String alias : java.util.Collections.list(others.aliases())) {
                trusted.setCertificateEntry("other-" + alias, others.getCertificate(alias));
            }
        }
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(trusted);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        return context;
    }
}
