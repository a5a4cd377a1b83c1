// Part of the backend stand-in (see BackendServer): the web pages the in-app browser opens, e.g.
// https://zone.carrier.example/pages/help.html, served as HTML from stubs/backend/pages. A page's script
// talks to the app through the bridge the browser adds (jsInterface.exec(service, action, data)).
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

final class WebPages {

    private WebPages() {
    }

    static void serve(Path pages, HttpExchange exchange) throws IOException {
        Path page = pages.resolve(exchange.getRequestURI().getPath().substring("/pages/".length())).normalize();
        byte[] bytes = page.startsWith(pages) && Files.isRegularFile(page) ? Files.readAllBytes(page) : new byte[0];
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(bytes.length == 0 ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
