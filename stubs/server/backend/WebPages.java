// Part of the backend stand-in (see BackendServer): the web pages the in-app browser opens, e.g.
// https://zone.carrier.example/pages/help.html, served as HTML from stubs/backend/pages. A page's script
// talks to the app through the bridge the browser adds (jsInterface.exec(service, action, data)).
// A page folder's zip, e.g. pages/topup/topup.zip (the config's top-up zip, id 7), is that folder's files
// zipped as the app downloads and unpacks them.
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class WebPages {

    private WebPages() {
    }

    static void serve(Path pages, HttpExchange exchange) throws IOException {
        Path page = pages.resolve(exchange.getRequestURI().getPath().substring("/pages/".length())).normalize();
        boolean zip = page.toString().endsWith(".zip");
        byte[] bytes = !page.startsWith(pages) ? new byte[0] : zip ? zip(page.getParent())
                : Files.isRegularFile(page) ? Files.readAllBytes(page) : new byte[0];
        exchange.getResponseHeaders().set("Content-Type", zip ? "application/x-zip-compressed" : "text/html; charset=utf-8");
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
