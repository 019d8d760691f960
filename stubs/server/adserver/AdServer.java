// Stand-in for the house-ad server (adserver.example, stats.example), which is not rebuilt. It
// listens with HTTPS on 127.0.0.1:443: POST /getAds answers with the ads a run gives it, every
// POST /putAnalytics is recorded, GET /icons/<name> serves a file from iconDir. The JVM's hosts
// file points both names here; its trust store holds this stand-in's certificate, which it also
// serves with.
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class AdServer {
    /** The JSON array of ads that POST /getAds answers with. */
    public static volatile String ads = "[]";
    /** Where GET /icons/<name> reads the icon files. */
    public static volatile File iconDir = new File("src/main/res/drawable-nodpi");
    /** Every POST received, as "host path body". */
    public static final List<String> received = new CopyOnWriteArrayList<>();
    private static HttpsServer server;

    public static synchronized void start() throws Exception {
        if (server != null)
            return;
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/getAds", exchange -> {
            record(exchange);
            reply(exchange, 200, ads.getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/putAnalytics", exchange -> {
            record(exchange);
            reply(exchange, 200, "{}".getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/icons/", exchange -> {
            File icon = new File(iconDir, new File(exchange.getRequestURI().getPath()).getName());
            if (icon.isFile())
                reply(exchange, 200, Files.readAllBytes(icon.toPath()));
            else
                reply(exchange, 404, new byte[0]);
        });
        server.start();
    }

    private static void record(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        received.add(exchange.getRequestHeaders().getFirst("Host") + " " + exchange.getRequestURI().getPath() + " " + body);
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
