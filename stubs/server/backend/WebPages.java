// Part of the backend stand-in (see BackendServer): the web pages the in-app browser opens, e.g.
// https://zone.carrier.example/pages/help.html, served as HTML from stubs/backend/pages. A page's script
// talks to the app through the bridge the browser adds (jsInterface.exec(service, action, data)).
// A page folder's zip, e.g. pages/topup/topup.zip (the config's top-up zip, id 7) or pages/oomanji/oomanji.zip (its game, id 4), is that folder's files
// zipped as the app downloads and unpacks them.
// A page folder's PNG, e.g. pages/switchpacks/sw2000.png (a switch-pack tile of banners.json's group 40), is an image.
// The store locator (https://stores.example/app/<lang>/applocateus, find retailers) is a page of sim.json's stores;
// the site's other /app/<lang>/ pages (terms, FAQs: apptnc, appfaq, lmstnc, lmsfaq, rewardstnc, the referral's appstnc, appfaqs) are pages of that folder.
// The profile pictures uploaded are served at /pics/<name>.
// The M-Pitesan wallet's web app (the home on iplist.json's "mpitesanmoa" host, which the app's browser opens with its
// headers) is a page of the wallet of the number whose token the browser sends: its number and balance.
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

final class WebPages {

    private WebPages() {
    }

    static void serve(Path pages, HttpExchange exchange) throws IOException {
        Path page = pages.resolve(exchange.getRequestURI().getPath().substring("/pages/".length())).normalize();
        boolean zip = page.toString().endsWith(".zip");
        byte[] bytes = !page.startsWith(pages) ? new byte[0] : zip ? zip(page.getParent())
                : Files.isRegularFile(page) ? Files.readAllBytes(page) : new byte[0];
        send(exchange, bytes, zip ? "application/x-zip-compressed" : page.toString().endsWith(".png") ? "image/png" : "text/html; charset=utf-8");
    }

    /** The store locator: each store of sim.json with its address; any other /app/<lang>/NAME is the page NAME.html. */
    static void stores(BackendState state, Path pages, HttpExchange exchange) throws IOException {
        StringBuilder page = new StringBuilder("<html><body><h1>Find a store</h1><ul>");
        try {
            JSONArray stores = state.data("sim.json").getJSONArray("stores");
            for (int i = 0; i < stores.length(); i++) {
                JSONObject store = stores.getJSONObject(i);
                page.append("<li>").append(store.getString("name")).append(": ").append(store.getString("address")).append("</li>");
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
        String path = exchange.getRequestURI().getPath();
        Path site = pages.resolve(path.substring(path.lastIndexOf('/') + 1) + ".html");
        send(exchange, path.endsWith("/applocateus") ? page.append("</ul></body></html>").toString().getBytes(StandardCharsets.UTF_8)
                : Files.isRegularFile(site) ? Files.readAllBytes(site) : new byte[0], "text/html; charset=utf-8");
    }

    /** The wallet's home page when the request is for the root of the M-Pitesan host; false for any other request. */
    static boolean wallet(BackendState state, HttpExchange exchange) throws IOException {
        String host = "https://" + exchange.getRequestHeaders().getFirst("Host");
        try {
            if (!"/".equals(exchange.getRequestURI().getPath()) || !host.equals(state.data("iplist.json").getJSONObject("hosts").getString("mpitesanmoa"))) {
                return false;
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
        String token = exchange.getRequestHeaders().getFirst("X-IMI-OAUTH");
        Account account = token == null ? null : state.accountForToken(token);
        String page = account == null ? "<p>Please log in to the app to use your wallet</p>"
                : "<p>Wallet 0" + account.msisdn + "</p><p>Balance: " + account.wallet + " Ks</p>";
        send(exchange, ("<html><body><h1>M-Pitesan</h1>" + page + "</body></html>").getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
        return true;
    }

    /** A profile picture the stand-in was sent (ProfileApi), at /pics/<name>. */
    static void picture(BackendState state, HttpExchange exchange) throws IOException {
        byte[] picture = state.pictures.get(exchange.getRequestURI().getPath().substring("/pics/".length()));
        send(exchange, picture == null ? new byte[0] : picture, "image/jpeg");
    }

    private static void send(HttpExchange exchange, byte[] bytes, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(bytes.length == 0 ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] zip(Path folder) throws IOException {
        if (!Files.isDirectory(folder)) return new byte[0];
        List<Path> files;
        try (Stream<Path> walk = Files.walk(folder)) {
            files = walk.filter(Files::isRegularFile).collect(Collectors.toList());
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Path file : files) {
                zip.putNextEntry(new ZipEntry(folder.relativize(file).toString()));
                zip.write(Files.readAllBytes(file));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }
}
