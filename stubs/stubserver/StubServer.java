/*
 * Stands in for the app's backend, which is not in the tree: the site's ajax/getResult API, the app
 * configuration, version, token and upload services, the notice and shop RPCs, the pay order service,
 * the pages' HTML and the static files. A plain HTTP/1.1 server on loopback; the app reaches it through
 * the JVM's http.proxyHost/http.proxyPort, so requests come in absolute form ("POST http://host/path")
 * and are routed by the URI's path. The starting state is stubs/stubserver/data.json (the system
 * property stubserver.data names another file); what the app sends is kept in memory until reset().
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class StubServer {

    /** One request as the backend sees it: header names in lower case, query and form fields merged. */
    record Request(String method, String host, String path, Map<String, String> headers, Map<String, String> fields) {
        String field(String name) {
            return fields.getOrDefault(name, "");
        }

        String header(String name) {
            return headers.getOrDefault(name, "");
        }
    }

    record Reply(int status, String contentType, byte[] body) {
        static Reply json(int status, JsonElement json) {
            return new Reply(status, "application/json;charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private final HttpServer http;
    private final Path dataFile;
    private Backend backend;
    private volatile boolean offline;

    private StubServer(HttpServer http, Path dataFile) {
        this.http = http;
        this.dataFile = dataFile;
        this.backend = new Backend(dataFile);
    }

    /** Starts on 127.0.0.1:port (0 picks a free port) with the data file's state. */
    public static StubServer start(int port) {
        Path dataFile = Paths.get(System.getProperty("stubserver.data", "stubs/stubserver/data.json")).toAbsolutePath();
        if (!Files.isRegularFile(dataFile)) {
            throw new IllegalStateException("stub server data file not found: " + dataFile);
        }
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            StubServer server = new StubServer(http, dataFile);
            http.createContext("/", server::handle);
            http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Drops everything the app sent and goes back to the data file's state. */
    public synchronized void reset() {
        backend = new Backend(dataFile);
        offline = false;
    }

    /** While offline, every connection is dropped unanswered, as when the network is down; reset() ends it. */
    public void offline(boolean offline) {
        this.offline = offline;
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("stub server on 127.0.0.1:" + server.port() + " (data " + server.dataFile + ")");
    }

    private void handle(HttpExchange exchange) {
        if (offline) {
            exchange.close();
            return;
        }
        Reply reply;
        try {
            Request request = read(exchange);
            synchronized (this) {
                reply = backend.answer(request);
            }
        } catch (Exception e) {
            reply = new Reply(500, "text/plain;charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        try (exchange) {
            exchange.getResponseHeaders().set("Content-Type", reply.contentType());
            exchange.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body());
            }
        } catch (IOException ignored) {
            // the client went away
        }
    }

    private static Request read(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        Map<String, String> headers = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> h : exchange.getRequestHeaders().entrySet()) {
            if (!h.getValue().isEmpty()) headers.put(h.getKey().toLowerCase(Locale.ROOT), h.getValue().get(0));
        }
        String host = uri.getHost() != null ? uri.getHost() : headers.getOrDefault("host", "").replaceFirst(":\\d+$", "");
        Map<String, String> fields = new LinkedHashMap<>();
        decodeForm(uri.getRawQuery(), fields);
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        // The app's header maps can override the form's Content-Type, so the body decides its own format.
        if (body.startsWith("{")) {
            new JsonParser().parse(body).getAsJsonObject().entrySet().forEach(e ->
                    fields.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString()));
        } else {
            decodeForm(body, fields);
        }
        return new Request(exchange.getRequestMethod(), host, uri.getPath() == null ? "/" : uri.getPath(), headers, fields);
    }

    private static void decodeForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }
}
