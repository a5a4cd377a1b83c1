// Stand-in for the video SDK's (com.zendevia) servers: its REST API (fw_base_url), its events
// server (fw_pixel_base_url) and its websocket (fw_web_socket), all on one HTTP port of this
// machine. The app's manifest <meta-data> entries point the SDK at it; the feeds it serves come
// from stubs/zendevia-server/data/feed.json and the thumbnails from the PNGs beside it; a livestream's replay
// (media/<id>.m3u8) is an HLS playlist as long as the stream ran (startedAt to endedAt), a video's file
// (media/<id>.mp4) an MP4 whose movie header holds the video's duration (no frames).
// Tests and the start command run it inside their JVM: start() ... stop().
package videosdk;

import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class VideoSdkServer {

    /** The address the manifest's fw_* meta-data names. */
    public static final int PORT = 18480;
    public static final String BASE_URL = "http://127.0.0.1:" + PORT;

    private static VideoSdkServer running;

    private final MockWebServer server = new MockWebServer();
    private final Path data;
    private final JSONObject feed;
    /** Issued tokens stay valid when the server is restarted in the same JVM, as a real server's do. */
    private static final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private static final AtomicInteger tokenCount = new AtomicInteger();
    /** The open websockets and the channel topics each has joined. */
    private final Map<WebSocket, Map<String, String>> sockets = new ConcurrentHashMap<>();
    private final Map<WebSocket, String> guests = new ConcurrentHashMap<>();
    /** Per guest id, the name the viewer chose (username:update). */
    private final Map<String, String> names = new ConcurrentHashMap<>();
    /** Per poll id, the option each guest voted for. */
    private final Map<String, Map<String, String>> polls = new ConcurrentHashMap<>();
    private final AtomicInteger messageCount = new AtomicInteger();
    /** Off: the channels' pushes are still recorded but get no reply, as from a server that does not answer. */
    private volatile boolean answerPushes = true;

    private VideoSdkServer(Path data) throws IOException, JSONException {
        this.data = data;
        this.feed = new JSONObject(new String(Files.readAllBytes(data.resolve("feed.json")), StandardCharsets.UTF_8)
                .replace("{base}", BASE_URL));
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                try {
                    return answer(request);
                } catch (JSONException | IOException e) {
                    return new MockResponse().setResponseCode(400).setBody(String.valueOf(e));
                }
            }
        });
    }

    /**
     * Starts the server (once per JVM). Another JVM of this machine holding the port (another
     * test run) is waited for, up to two minutes.
     */
    public static synchronized VideoSdkServer start() throws Exception {
        if (running != null) return running;
        VideoSdkServer created;
        long deadline = System.currentTimeMillis() + 120_000;
        while (true) {
            try {
                // a MockWebServer starts once: a new one for each try
                created = new VideoSdkServer(home().resolve("data"));
                created.server.start(InetAddress.getByName("127.0.0.1"), PORT);
                break;
            } catch (BindException busy) {
                if (System.currentTimeMillis() > deadline) throw busy;
                Thread.sleep(500);
            }
        }
        running = created;
        return running;
    }

    /** Stops the server; the port is free again even when a connection does not end in time. */
    public static synchronized void stop() {
        if (running == null) return;
        VideoSdkServer stopping = running;
        running = null;
        try {
            stopping.server.shutdown();
        } catch (IOException e) {
            System.err.println("VideoSdkServer: " + e.getMessage());
        }
    }

    /** Whether the websocket's channel pushes are answered (joins and heartbeats always are). */
    public void answerPushes(boolean answer) {
        answerPushes = answer;
    }

    /** The events-server entries received so far, as "kind:event name" (e.g. "events:feed:click_video"). */
    public List<String> events() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    private static Path home() {
        Path here = Paths.get("").toAbsolutePath();
        while (here != null && !Files.isDirectory(here.resolve("stubs/zendevia-server"))) here = here.getParent();
        if (here == null) throw new IllegalStateException("stubs/zendevia-server not found above " + Paths.get("").toAbsolutePath());
        return here.resolve("stubs/zendevia-server");
    }

    private MockResponse answer(RecordedRequest request) throws JSONException, IOException {
        HttpUrl url = request.getRequestUrl();
        String path = url.encodedPath();
        String method = request.getMethod();
        String body = request.getBody().readUtf8();

        if (path.equals("/socket/websocket")) return new MockResponse().withWebSocketUpgrade(new PhoenixChannels());
        if (path.equals("/oauth/token") && method.equals("POST")) return token(new JSONObject(body));
        if (path.startsWith("/thumbnails/")) return image(path.substring("/thumbnails/".length()));
        if (path.startsWith("/media/") && path.endsWith(".m3u8")) return replay(path.substring("/media/".length(), path.length() - ".m3u8".length()));
        if (path.startsWith("/media/") && path.endsWith(".mp4")) return mp4(path.substring("/media/".length(), path.length() - ".mp4".length()));
        if (path.startsWith("/pixel/")) {
            JSONObject entry = new JSONObject(body);
            String kind = path.substring("/pixel/".length());
            if (kind.equals("events")) {
                events.add("events:" + entry.optString("event"));
            } else {
                JSONArray entries = entry.optJSONArray("entries");
                for (int i = 0; entries != null && i < entries.length(); i++) {
                    events.add(kind + ":" + entries.getJSONObject(i).optString("event_name", entries.getJSONObject(i).optString("message")));
                }
            }
            return json(200, new JSONObject());
        }
        if (!path.startsWith("/api/")) return json(404, new JSONObject().put("error", "no such path " + path));
        if (path.startsWith("/api/live_streams/") && path.endsWith("/messages") && method.equals("GET")) {
            // the recorded chat of a livestream's replay, one page
            String id = path.split("/")[3];
            JSONArray entries = feed.optJSONObject("replay_messages") == null ? null : feed.getJSONObject("replay_messages").optJSONArray(id);
            return entries == null ? json(404, new JSONObject()) : json(200, new JSONObject().put("entries", entries));
        }
        if (path.startsWith("/api/live_streams/") && path.endsWith("/actions") && method.equals("GET")) {
            // a replay's recorded actions (pins, highlights), one page: feed.json's "replay_actions" of it
            JSONArray entries = feed.optJSONObject("replay_actions") == null ? null : feed.getJSONObject("replay_actions").optJSONArray(path.split("/")[3]);
            return json(200, new JSONObject().put("entries", entries == null ? new JSONArray() : entries));
        }
        if (path.startsWith("/api/interactions/")) return interaction(request, path.split("/"), body);
        if (method.equals("POST")) {
            // impressions, views and the other counters of the REST API: authorized, accepted, not kept
            if (!authorized(request)) return json(401, new JSONObject().put("error", "invalid token"));
            events.add("api:" + path);
            return json(201, new JSONObject());
        }
        switch (path) {
            case "/api/feature_toggles":
                return json(200, new JSONObject().put("toggles", new JSONObject()));
            case "/api/environment_settings":
                return json(200, new JSONObject()
                        .put("multi_stream", new JSONObject().put("app_id", "standin").put("layouts", new JSONObject()))
                        .put("commerce_tracking", new JSONObject()
                                .put("engagement_tracking_allow_list", new JSONArray())
                                .put("engagement_tracking_block_list", new JSONArray())
                                .put("engagement_tracking_expiration_hours", 24)
                                .put("traffic_source_tracking_expiration_hours", 24)
                                .put("traffic_source_tracking_keys", new JSONArray())));
            default:
                return feed(request, url, path);
        }
    }

    /**
     * Sends an event to every socket that joined the topic, as the server side of a channel does.
     */
    public void broadcast(String topic, String event, JSONObject payload) {
        sockets.forEach((socket, topics) -> {
            String joinRef = topics.get(topic);
            if (joinRef != null) socket.send(new JSONArray().put(joinRef).put(JSONObject.NULL).put(topic).put(event).put(payload).toString());
        });
    }

    /**
     * The websocket side: Phoenix channel messages (serializer 2.0.0, [join_ref, ref, topic, event,
     * payload]). Joins, heartbeats and pushes (unless answerPushes is off) are answered "ok"; a push is also recorded as
     * "socket:<topic>:<event> <payload>". A chat message ("msg:new") is relayed to every socket on
     * its topic, with an id and the name the sender chose ("username:update") as its username, else its guest id.
     */
    private final class PhoenixChannels extends WebSocketListener {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            sockets.put(webSocket, new ConcurrentHashMap<>());
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            try {
                JSONArray message = new JSONArray(text);
                Object joinRef = message.opt(0);
                Object ref = message.opt(1);
                String topic = message.getString(2);
                String event = message.getString(3);
                Map<String, String> topics = sockets.get(webSocket);
                JSONObject payload = message.optJSONObject(4) == null ? new JSONObject() : message.getJSONObject(4);
                if (event.equals("phx_join") && topics != null) topics.put(topic, String.valueOf(joinRef));
                if (event.equals("phx_leave") && topics != null) topics.remove(topic);
                if (event.equals("phx_join") && topics != null) guests.put(webSocket, payload.optString("guest_id"));
                if (event.equals("username:update") && !payload.optString("username").isEmpty()) names.put(guests.getOrDefault(webSocket, ""), payload.getString("username"));
                if (!event.startsWith("phx_") && !topic.equals("phoenix")) events.add("socket:" + topic + ":" + event + " " + payload);
                JSONObject reply = new JSONObject().put("status", "ok").put("response", new JSONObject());
                if (answerPushes || event.startsWith("phx_") || topic.equals("phoenix")) webSocket.send(new JSONArray().put(joinRef).put(ref).put(topic).put("phx_reply").put(reply).toString());
                // a livestream's channel then sends what it holds (feed.json's "channel" of it: its products, those highlighted)
                // and how many watch it (the sockets that joined it)
                JSONObject stream = event.equals("phx_join") && topic.startsWith("live_stream:") ? video(topic.substring("live_stream:".length())) : null;
                if (stream != null && stream.has("channel")) {
                    long viewers = sockets.values().stream().filter(joined -> joined.containsKey(topic)).count();
                    JSONObject state = new JSONObject(stream.getJSONObject("channel").toString()).put("viewer_count", viewers);
                    webSocket.send(new JSONArray().put(joinRef).put(JSONObject.NULL).put(topic).put("live_stream:state").put(state).toString());
                }
                // and every viewer of the stream the new count, as one joins or leaves
                if (event.equals("phx_join") || event.equals("phx_leave")) countViewers(topic);
                if (event.equals("msg:new")) {
                    String guest = guests.getOrDefault(webSocket, "");
                    broadcast(topic, event, new JSONObject().put("id", "m" + messageCount.incrementAndGet())
                            .put("username", names.getOrDefault(guest, guest)).put("user_type", "viewer")
                            .put("text", payload.optString("text")));
                }
            } catch (JSONException e) {
                webSocket.close(1003, "not a channel message");
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            // answers the client's close, which ends the connection
            webSocket.close(code, null);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            left(webSocket);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            left(webSocket);
        }

        /** A closed socket leaves the streams it watched: their other viewers get the new count. */
        private void left(WebSocket webSocket) {
            Map<String, String> topics = sockets.remove(webSocket);
            if (topics != null) topics.keySet().forEach(this::countViewers);
        }

        /** Sends every viewer of a livestream whose channel the stand-in holds how many watch it (the sockets that joined it). */
        private void countViewers(String topic) {
            try {
                JSONObject stream = topic.startsWith("live_stream:") ? video(topic.substring("live_stream:".length())) : null;
                if (stream == null || !stream.has("channel")) return;
                long viewers = sockets.values().stream().filter(joined -> joined.containsKey(topic)).count();
                broadcast(topic, "viewer_count:update", new JSONObject().put("viewer_count", viewers));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * A poll's votes: submit_response counts one vote (the option's text) per guest id, 422 for a
     * guest who voted already; both it and tally answer {"tally": {<option>: count, "total": n}}.
     */
    private MockResponse interaction(RecordedRequest request, String[] parts, String body) throws JSONException {
        if (!authorized(request)) return json(401, new JSONObject().put("error", "invalid token"));
        if (parts.length != 5) return json(404, new JSONObject());
        Map<String, String> votes = polls.computeIfAbsent(parts[3], id -> new ConcurrentHashMap<>());
        if (parts[4].equals("submit_response") && request.getMethod().equals("POST")) {
            JSONObject vote = new JSONObject(body);
            if (votes.putIfAbsent(vote.getString("guest_id"), vote.getString("value")) != null) return json(422, new JSONObject());
        } else if (!parts[4].equals("tally")) {
            return json(404, new JSONObject());
        }
        JSONObject tally = new JSONObject().put("total", votes.size());
        for (String option : votes.values()) tally.put(option, tally.optInt(option) + 1);
        return json(200, new JSONObject().put("tally", tally));
    }

    private MockResponse token(JSONObject request) throws JSONException {
        String clientId = request.optString("client_id");
        if (clientId.isEmpty()) return json(401, new JSONObject().put("error", "client_id missing"));
        String token = "standin-" + tokenCount.incrementAndGet();
        tokens.put(token, clientId);
        return json(200, new JSONObject().put("access_token", token).put("expires_in", 3600));
    }

    private boolean authorized(RecordedRequest request) {
        String header = request.getHeader("Authorization");
        return header != null && header.startsWith("Bearer ") && tokens.containsKey(header.substring(7));
    }

    /** One page of the feed a path names: page_size items from the offset "page" (default 0). */
    private MockResponse feed(RecordedRequest request, HttpUrl url, String path) throws JSONException {
        if (!authorized(request)) return json(401, new JSONObject().put("error", "invalid token"));
        List<String> ids = feedIds(url, path.split("/"));
        if (ids == null) return json(404, new JSONObject().put("error", "no feed at " + path));
        int size = parse(url.queryParameter("page_size"), 20);
        int from = parse(url.queryParameter("page"), 0);
        JSONArray items = new JSONArray();
        for (int i = from; i < Math.min(ids.size(), from + size); i++) {
            JSONObject video = video(ids.get(i));
            if (video != null) items.put(new JSONObject().put("type", video.has("providerInfo") ? "livestream" : "video").put("item", video));
        }
        Object next = from + size < ids.size() ? String.valueOf(from + size) : JSONObject.NULL;
        return json(200, new JSONObject().put("feed_items", items).put("next_page", next));
    }

    /** The ids of the videos of the feed a path names, or null for no such feed. */
    private List<String> feedIds(HttpUrl url, String[] parts) throws JSONException {
        // parts: "", "api", ...
        if (parts.length == 4 && parts[2].equals("feeds") && parts[3].equals("discover")) return ids(feed.getJSONArray("discover"));
        if (parts.length == 5 && parts[2].equals("channels") && parts[4].equals("feed")) {
            JSONArray channel = feed.getJSONObject("channels").optJSONArray(parts[3]);
            return channel == null ? null : ids(channel);
        }
        if (parts.length == 5 && parts[2].equals("videos") && parts[4].equals("feed")) {
            return video(parts[3]) == null ? null : Collections.singletonList(parts[3]);
        }
        if (parts.length == 3 && parts[2].equals("share_url_feed")) {
            HttpUrl shared = HttpUrl.parse(String.valueOf(url.queryParameter("url")));
            String id = shared == null ? null : shared.queryParameter("fw_video");
            return id == null || video(id) == null ? null : Collections.singletonList(id);
        }
        return null;
    }

    /** The video or livestream (one with a providerInfo) of this id, or null. */
    private JSONObject video(String id) throws JSONException {
        for (String kind : new String[] {"videos", "livestreams"}) {
            JSONArray videos = feed.getJSONArray(kind);
            for (int i = 0; i < videos.length(); i++) {
                if (videos.getJSONObject(i).getString("id").equals(id)) return videos.getJSONObject(i);
            }
        }
        return null;
    }

    /** A livestream's replay as an HLS playlist that ends: 10 s segments from its start to its end (the segments are not served). */
    private MockResponse replay(String id) throws JSONException {
        JSONObject stream = video(id);
        if (stream == null || stream.isNull("startedAt") || stream.isNull("endedAt")) return json(404, new JSONObject());
        long seconds = Duration.between(Instant.parse(stream.getString("startedAt")), Instant.parse(stream.getString("endedAt"))).getSeconds();
        StringBuilder playlist = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXT-X-PLAYLIST-TYPE:VOD\n");
        for (long at = 0; at < seconds; at += 10) {
            playlist.append("#EXTINF:").append(Math.min(10, seconds - at)).append(".0,\n").append(id).append('-').append(at / 10).append(".ts\n");
        }
        return new MockResponse().setResponseCode(200).setHeader("Content-Type", "application/vnd.apple.mpegurl")
                .setBody(playlist.append("#EXT-X-ENDLIST\n").toString());
    }

    /** A video's file: an MP4 of a movie header (mvhd, version 0, timescale 1000) giving its feed.json duration; no tracks. */
    private MockResponse mp4(String id) throws JSONException {
        JSONObject video = video(id);
        if (video == null || video.isNull("duration")) return json(404, new JSONObject());
        ByteBuffer file = ByteBuffer.allocate(20 + 8 + 108);
        file.putInt(20).put("ftyp".getBytes(StandardCharsets.US_ASCII)).put("isom".getBytes(StandardCharsets.US_ASCII)).putInt(0)
                .put("isom".getBytes(StandardCharsets.US_ASCII));
        file.putInt(8 + 108).put("moov".getBytes(StandardCharsets.US_ASCII));
        file.putInt(108).put("mvhd".getBytes(StandardCharsets.US_ASCII)).putInt(0).putInt(0).putInt(0)
                .putInt(1000).putInt((int) Math.round(video.getDouble("duration") * 1000))
                .putInt(0x00010000).putShort((short) 0x0100).put(new byte[10]);
        for (int m : new int[] {0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000}) file.putInt(m);
        file.put(new byte[24]).putInt(1);
        return new MockResponse().setResponseCode(200).setHeader("Content-Type", "video/mp4").setBody(new Buffer().write(file.array()));
    }

    private MockResponse image(String name) throws IOException {
        Path file = data.resolve(name).normalize();
        if (!file.startsWith(data) || !Files.isRegularFile(file)) return json(404, new JSONObject());
        return new MockResponse().setResponseCode(200).setHeader("Content-Type", "image/png")
                .setBody(new Buffer().write(Files.readAllBytes(file)));
    }

    private static List<String> ids(JSONArray array) throws JSONException {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) ids.add(array.getString(i));
        return ids;
    }

    private static int parse(String value, int fallback) {
        try {
            return value == null ? fallback : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static MockResponse json(int code, JSONObject body) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(body.toString());
    }
}
