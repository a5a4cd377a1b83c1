// Stand-in for the operator's self-care API servers that app.core.ApiUrls and AppDomains name
// (portal.example/selfcareapi12.0/api/, wallet.example/mpitesanmoaapi12.0/api/, ...): an HTTPS server on
// this machine, run inside the JVM of the tests and of the start command. stubs/hosts points every
// host name the app uses at 127.0.0.1 (-Djdk.net.hosts.file), and the JVM trusts this server's
// certificate, stubs/backend/tls.p12 (-Djavax.net.ssl.trustStore), so the app's own URLs reach it.
// The certificate was made with: keytool -genkeypair -keystore tls.p12 -storetype PKCS12
//   -storepass standin -alias backend -keyalg RSA -validity 36500 -ext SAN=dns:<each name in stubs/hosts>,ip:127.0.0.1
// Each endpoint family (AuthApi, ProfileApi, ConfigApi, HomeApi, ...) registers its paths here; every
// answer is computed from the request and BackendState, then signed the way app.network.ApiRequest checks.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public final class BackendServer {

    /** Where every name in stubs/hosts leads; the app's URLs carry no port. */
    public static final InetSocketAddress ADDRESS = new InetSocketAddress("127.0.0.1", 443);
    private static BackendServer running;

    private final HttpsServer server;
    private final ExecutorService workers;
    private final BackendState state;
    private final WctChatApi wctChat;
    private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<>();

    private BackendServer(Path home) throws Exception {
        state = new BackendState(home.resolve("data"));
        AuthApi.register(this);
        ProfileApi.register(this);
        ConfigApi.register(this);
        HomeApi.register(this);
        PacksApi.register(this);
        OffersApi.register(this);
        UsageApi.register(this);
        MediaApi.register(this);
        TransferApi.register(this);
        HelpApi.register(this);
        VoucherApi.register(this);
        SectionsApi.register(this);
        WalletApi.register(this);
        SwitchApi.register(this);
        SimApi.register(this);
        AccountsApi.register(this);
        SupernetApi.register(this);
        VipApi.register(this);
        TopUpApi.register(this);
        MerchantApi.register(this);
        WctChatApi.register(this);
        ReferralApi.register(this);
        PaymentApi.register(this);
        PanelApi.register(this);
        DailyRewardApi.register(this);
        LoanApi.register(this);
        FunApi.register(this);
        PopupApi.register(this);
        FastPacksApi.register(this);
        B2bApi.register(this);
        wctChat = new WctChatApi();

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(home.resolve("tls.p12"))) {
            keyStore.load(in, "standin".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "standin".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);

        server = HttpsServer.create(ADDRESS, 50);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        workers = Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "backend-stand-in");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(workers);
        server.createContext("/", this::handle);
        server.createContext("/pages/", exchange -> WebPages.serve(home.resolve("pages"), exchange));
        server.createContext("/app/", exchange -> WebPages.stores(state, home.resolve("pages"), exchange));
        server.createContext("/pics/", exchange -> WebPages.picture(state, exchange));
        server.createContext("/ocr/", exchange -> SimApi.ocr(state, exchange));
        server.createContext("/supernet/", exchange -> SupernetApi.page(state, exchange));
        server.start();
    }

    /** Starts the server once per JVM (from the project directory) and returns it. */
    public static synchronized BackendServer start() throws Exception {
        if (running == null) {
            running = new BackendServer(Paths.get("stubs", "backend").toAbsolutePath());
        }
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running.workers.shutdownNow();
            running.wctChat.stop();
            running = null;
        }
    }

    public BackendState state() {
        return state;
    }

    public WctChatApi wctChat() {
        return wctChat;
    }

    /** path: what follows "/api/" in the app's URL, e.g. "Authentication/SendOTP" (any case). */
    public void register(String path, Endpoint endpoint) {
        endpoints.put(path.toLowerCase(Locale.ROOT), endpoint);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] raw = exchange.getRequestBody().readAllBytes();
        String body = new String(raw, StandardCharsets.UTF_8);
        // repeated slashes count as one, as web servers merge them (ApiUrls builds the ownership transfer URLs with two)
        String path = exchange.getRequestURI().getPath().toLowerCase(Locale.ROOT).replaceAll("/{2,}", "/");
        int api = path.indexOf("/api/");
        Endpoint endpoint = endpoints.get(api < 0 ? path : path.substring(api + 5));
        try {
            if (endpoint == null) {
                if (!WebPages.wallet(state, exchange)) reply(exchange, 404, "", null);
                return;
            }
            Call call = new Call(exchange.getRequestHeaders(), body, raw, state);
            Object answer = endpoint.answer(call);
            reply(exchange, 200, answer.toString(), call);
        } catch (Exception e) {
            reply(exchange, 500, "", null);
        }
    }

    private void reply(HttpExchange exchange, int code, String text, Call call) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        if (call != null) {
            exchange.getResponseHeaders().set("X-IMI-OAUTH", call.responseHash(text));
        }
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
