/*
 * Stands in for the app's backend, which is not in the tree: the site's ajax/getResult API, the app
 * configuration, version, token and upload services, the notice and shop RPCs, the pay order service,
 * the pages' HTML and the static files. A plain HTTP/1.1 server on loopback; the app reaches it through
 * the JVM's http.proxyHost/http.proxyPort, so requests come in absolute form ("POST http://host/path")
 * and are routed by the URI's path. The starting state is stubs/stubserver/data.json (the system
 * property stubserver.data names another file); what the app sends is kept in memory until reset().
 * Beside it a CONNECT tunnel takes https to uc.qbox.me (Qiniu's zone service) through https.proxyHost/https.proxyPort:
 * it speaks TLS with the certificate for that host in stubs/stubserver/tls.p12 and hands the requests on to the server.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class StubServer {

    /** One request as the backend sees it: header names in lower case, query and form fields merged. */
    record Request(String method, String host, String path, Map<String, String> headers, Map<String, String> fields, byte[] body) {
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

    /** The tunnel's keystore, which the app's side takes as its trust store. */
    public static final Path TLS_STORE = Paths.get("stubs/stubserver/tls.p12").toAbsolutePath();
    public static final String TLS_PASSWORD = "stubserver";

    private final HttpServer http;
    private final ServerSocket tunnel;
    private final SSLContext tls;
    private final Path dataFile;
    private Backend backend;
    private volatile boolean offline;

    private StubServer(HttpServer http, Path dataFile) throws IOException, GeneralSecurityException {
        this.http = http;
        this.dataFile = dataFile;
        this.backend = new Backend(dataFile);
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(TLS_STORE)) {
            keys.load(in, TLS_PASSWORD.toCharArray());
        }
        KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        managers.init(keys, TLS_PASSWORD.toCharArray());
        tls = SSLContext.getInstance("TLS");
        tls.init(managers.getKeyManagers(), null, null);
        tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::acceptTunnels, "stubserver-tunnel");
        accept.setDaemon(true);
        accept.start();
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
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The CONNECT tunnel's port, for https.proxyPort. */
    public int tunnelPort() {
        return tunnel.getLocalPort();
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
        try {
            tunnel.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    private void acceptTunnels() {
        while (!tunnel.isClosed()) {
            try {
                Socket client = tunnel.accept();
                new Thread(() -> tunnel(client), "stubserver-tunnel").start();
            } catch (IOException e) {
                return; // stopped
            }
        }
    }

    /** One CONNECT: answers it, then takes TLS off the connection and relays the plain requests to the server. */
    private void tunnel(Socket client) {
        try (client) {
            InputStream in = client.getInputStream();
            StringBuilder head = new StringBuilder();
            for (int c; !head.toString().endsWith("\r\n\r\n") && (c = in.read()) >= 0; ) {
                head.append((char) c);
            }
            if (offline) return;
            if (!head.toString().startsWith("CONNECT " + Qiniu.UC_HOST + ":")) { // the only https host the stand-in serves
                client.getOutputStream().write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            client.getOutputStream().flush();
            SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(client, null, client.getPort(), true);
            secure.setUseClientMode(false);
            try (secure; Socket plain = new Socket(InetAddress.getLoopbackAddress(), port())) {
                Thread up = new Thread(() -> {
                    try {
                        secure.getInputStream().transferTo(plain.getOutputStream());
                        plain.shutdownOutput();
                    } catch (IOException ignored) {
                        // either side went away
                    }
                }, "stubserver-tunnel");
                up.start();
                plain.getInputStream().transferTo(secure.getOutputStream());
            }
        } catch (IOException ignored) {
            // the client went away or refused the certificate
        }
    }

    public static void main(String[] args) {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("stub server on 127.0.0.1:" + server.port() + ", its https tunnel on 127.0.0.1:" + server.tunnelPort()
                + " (data " + server.dataFile + ")");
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
        byte[] raw = exchange.getRequestBody().readAllBytes();
        String type = headers.getOrDefault("content-type", "");
        // The app's header maps can override the form's Content-Type, so the body decides its own format;
        // the storage uploads' binary bodies (multipart, octet-stream) are no fields: Qiniu reads them raw.
        boolean binary = type.startsWith("multipart/") || type.startsWith("application/octet-stream");
        String body = binary ? "" : new String(raw, StandardCharsets.UTF_8).trim();
        if (body.startsWith("{")) {
            new JsonParser().parse(body).getAsJsonObject().entrySet().forEach(e ->
                    fields.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString()));
        } else {
            decodeForm(body, fields);
        }
        return new Request(exchange.getRequestMethod(), host, uri.getPath() == null ? "/" : uri.getPath(), headers, fields, raw);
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
