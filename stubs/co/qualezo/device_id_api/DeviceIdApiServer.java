/*
 * Registered ids live only in an in-memory concurrent set for the life of one server object, so
 * each new server starts empty. The api-key check comes before any routing, so a wrong key gives
 * 401 even for an unsupported method. The GET id is the path after /devices/, and the POST id is
 * the first "id" string in the body, found by a regular expression rather than by parsing JSON.
 */
package co.qualezo.device_id_api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the device-id API that DeviceClient talks to (the real service cannot be had here):
 * a small HTTPS server on this machine's loopback address. POST /devices/ with {"id": ...}
 * registers an id, GET /devices/{id} answers 200 for a registered id and 404 otherwise; both need
 * the configured x-api-key (401 without it). Its certificate is the self-signed one that
 * tools/prepare.sh creates in target/.
 */
public final class DeviceIdApiServer {

    public static final String KEY_STORE = "target/device-id-api.p12";
    private static final char[] KEY_STORE_PASSWORD = "changeit".toCharArray();
    private static final Pattern ID = Pattern.compile("\"id\"\\s*:\\s*\"([^\"]*)\"");

    private final HttpsServer server;
    private final String apiKey;
    private final Set<String> devices = ConcurrentHashMap.newKeySet();

    /**
     * Listens on the port of the given https URL (the app's device_id_api_server setting).
     */
    public DeviceIdApiServer(String serverUrl, String apiKey) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEY_STORE)) {
            keyStore.load(in, KEY_STORE_PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, KEY_STORE_PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        int port = URI.create(serverUrl).getPort();
        this.server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        this.server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        this.server.createContext("/devices/", this::handle);
        this.apiKey = apiKey;
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String id = exchange.getRequestURI().getPath().substring("/devices/".length());
        String method = exchange.getRequestMethod();
        if (!apiKey.equals(exchange.getRequestHeaders().getFirst("x-api-key"))) {
            respond(exchange, 401, "{\"message\":\"missing or wrong api key\"}");
        } else if (method.equals("POST") && id.isEmpty()) {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Matcher matcher = ID.matcher(body);
            if (matcher.find() && !matcher.group(1).isEmpty()) {
                devices.add(matcher.group(1));
                respond(exchange, 201, "{\"id\":\"" + matcher.group(1) + "\"}");
            } else {
                respond(exchange, 400, "{\"message\":\"id is required\"}");
            }
        } else if (method.equals("GET") && !id.isEmpty()) {
            if (devices.contains(id)) {
                respond(exchange, 200, "{\"id\":\"" + id + "\"}");
            } else {
                respond(exchange, 404, "{\"message\":\"unknown device\"}");
            }
        } else {
            respond(exchange, 405, "{\"message\":\"not supported\"}");
        }
    }

    private static void respond(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Runs the stand-in by itself: java -cp target/classes co.qualezo.device_id_api.DeviceIdApiServer URL KEY
     */
    public static void main(String[] args) throws Exception {
        DeviceIdApiServer server = new DeviceIdApiServer(args[0], args[1]);
        server.start();
        System.out.println("device-id API stand-in listening at " + args[0]);
    }
}
