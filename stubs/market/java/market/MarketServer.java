package market;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for every remote service the app reads (Yahoo Finance, NZX, Google News, investing.com,
 * indexq.org, the Twitter API): one small server on 127.0.0.1 (system property market.address),
 * HTTPS on 443 and HTTP on 80. The app's JVM reaches it under the real host names through
 * -Djdk.net.hosts.file=stubs/market/hosts and trusts its certificate through
 * -Djavax.net.ssl.trustStore (the key and trust stores are made by build/prepare.sh).
 * Every answer is computed from the request and the data folder (system property market.data,
 * default stubs/market/data) by Yahoo, Summary and Pages.
 */
public final class MarketServer {
    public static final String PASSWORD = "changeit";

    /** One request: the host it was sent to, its path and its decoded query parameters. */
    public static final class Request {
        public final String host;
        public final String path;
        public final Map<String, String> query = new LinkedHashMap<>();

        Request(String host, String path, String rawQuery) {
            this.host = host;
            this.path = path;
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    int eq = pair.indexOf('=');
                    String key = eq < 0 ? pair : pair.substring(0, eq);
                    query.put(decode(key), eq < 0 ? "" : decode(pair.substring(eq + 1)));
                }
            }
        }

        public String param(String name, String otherwise) {
            String value = query.get(name);
            return value == null ? otherwise : value;
        }
    }

    /** An answer: status, content type and body. */
    public static final class Response {
        final int status;
        final String type;
        final byte[] body;

        public Response(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Response of(String type, String body) {
            return new Response(200, type, body.getBytes(StandardCharsets.UTF_8));
        }
    }

    private MarketServer() {
    }

    /** Starts the server once per JVM (test classes are loaded once per Robolectric sandbox). */
    public static synchronized void startOnce() {
        if (System.getProperty("market.started") != null) {
            return;
        }
        try {
            String address = System.getProperty("market.address", "127.0.0.1");
            HttpServer http = HttpServer.create(new InetSocketAddress(address, 80), 0);
            HttpsServer https = HttpsServer.create(new InetSocketAddress(address, 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            for (HttpServer server : new HttpServer[] {http, https}) {
                server.createContext("/", MarketServer::serve);
                server.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "market");
                    t.setDaemon(true);
                    return t;
                }));
                server.start();
            }
            System.setProperty("market.started", "true");
        } catch (Exception e) {
            throw new IllegalStateException("market stand-in can't start: " + e, e);
        }
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("market.keystore", "target/market/keystore.p12"))) {
            keys.load(in, PASSWORD.toCharArray());
        }
        // The JDK's own TLS, whichever provider a Robolectric sandbox has put first at this moment.
        KeyManagerFactory factory = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        factory.init(keys, PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(factory.getKeyManagers(), null, null);
        // The JDK's TLS reads its list of curves once, through the first provider that describes
        // curves. A Robolectric sandbox may have put Conscrypt first, which can't describe some of
        // them, so that list is read here with the JDK's own providers, then the order is restored.
        Provider[] providers = Security.getProviders();
        for (Provider provider : providers) {
            if (provider.getName().startsWith("Conscrypt")) {
                Security.removeProvider(provider.getName());
            }
        }
        try {
            context.createSSLEngine();
        } finally {
            for (int i = 0; i < providers.length; i++) {
                Security.insertProviderAt(providers[i], i + 1);
            }
        }
        return context;
    }

    private static void serve(HttpExchange exchange) throws IOException {
        String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
        Request request = new Request(host, exchange.getRequestURI().getPath(), exchange.getRequestURI().getRawQuery());
        Response response;
        try {
            response = Yahoo.answer(request);
            if (response == null) {
                response = Summary.answer(request);
            }
            if (response == null) {
                response = Pages.answer(request);
            }
            if (response == null) {
                response = new Response(404, "text/plain", ("no such page: " + host + request.path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            response = new Response(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", response.type);
        exchange.sendResponseHeaders(response.status, response.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response.body);
        }
    }

    /** s as a JSON string. */
    public static String jsonString(String s) {
        StringBuilder json = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            json.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return json.append('"').toString();
    }

    static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    /** The data folder. */
    public static Path dataDir() {
        return Paths.get(System.getProperty("market.data", "stubs/market/data"));
    }

    /**
     * Reads data/NAME.tsv: a header row of column names, then one row per record, tab-separated;
     * blank lines and lines starting with '#' are skipped.
     */
    public static List<Map<String, String>> table(String name) throws IOException {
        List<Map<String, String>> rows = new ArrayList<>();
        String[] header = null;
        for (String line : Files.readAllLines(dataDir().resolve(name + ".tsv"), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] cells = line.split("\t", -1);
            if (header == null) {
                header = cells;
                continue;
            }
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 0; i < header.length; i++) {
                row.put(header[i], i < cells.length ? cells[i] : "");
            }
            rows.add(row);
        }
        return rows;
    }

    /** Runs the stand-in on its own (as root, for ports 80 and 443) until killed. */
    public static void main(String[] args) throws InterruptedException {
        startOnce();
        System.out.println("market stand-in on 127.0.0.1:80 and :443, data in " + dataDir().toAbsolutePath());
        Thread.currentThread().join();
    }
}
