package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the company's recharge server, which can't be had: a small working server on the
 * JDK's own HTTP server that answers the app's form POSTs. Requests carry the four common fields
 * and, for most endpoints, KEY_DATA: AES/CBC (key and IV cut from the shared secret as the app's
 * AesCrypto does) over the text of a Java Map's toString(). Answers are JSON, encrypted or plain
 * as each caller reads it; GET /logo/<name> answers stubs/logo.png for each logo its data names.
 * Its state lives in memory, seeded from stubs/server-data.json; every answer is computed from the
 * request and that state. The endpoints are registered by the *Api classes of this package.
 *
 * Run: java -cp <classes> stubserver.StubServer [port] — the port and the secret default to the
 * app's settings in src/main/res/values/settings.xml.
 */
public final class StubServer {

    /** One endpoint: computes the answer from the request and the store. */
    public interface Endpoint {
        Reply handle(Req req) throws Exception;
    }

    private static final Pattern KEY = Pattern.compile("(?:^|, )([A-Z][A-Z0-9_]*)=");

    private final Map<String, Endpoint> routes = new ConcurrentHashMap<>();
    private final Path dataFile;
    private final SecretKeySpec key;
    private final IvParameterSpec iv;
    private HttpServer http;
    private Store store;
    private final Object gate = new Object();
    private boolean holding;

    private StubServer(String secret, Path dataFile) throws IOException {
        this.dataFile = dataFile;
        this.key = new SecretKeySpec(secret.substring(21, 37).getBytes(StandardCharsets.UTF_8), "AES");
        this.iv = new IvParameterSpec(secret.substring(5, 21).getBytes(StandardCharsets.UTF_8));
        reset();
    }

    /** Starts a server on 127.0.0.1:port with the given AES secret and seed data. */
    public static StubServer start(int port, String secret, Path dataFile) throws IOException {
        StubServer server = new StubServer(secret, dataFile);
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.http.createContext("/", server::serve);
        server.http.setExecutor(Executors.newFixedThreadPool(4));
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    /** Forgets every change, a test's own endpoints too, and reloads the seed data. */
    public synchronized void reset() throws IOException {
        store = new Store(Json.parse(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)));
        routes.clear();
        AccountApi.register(this);
        RechargeApi.register(this);
        SalesApi.register(this);
        HistoryApi.register(this);
        ResellerApi.register(this);
        SettingsApi.register(this);
        SupportApi.register(this);
    }

    public synchronized Store store() {
        return store;
    }

    /**
     * Holds back every answer until release(): lets a test run the app's first frame before an
     * answer arrives, as on a device, where a screen is drawn before the network can answer.
     */
    public void hold() {
        synchronized (gate) {
            holding = true;
        }
    }

    public void release() {
        synchronized (gate) {
            holding = false;
            gate.notifyAll();
        }
    }

    /** Registers an endpoint under its path, e.g. "/login". */
    public void on(String path, Endpoint endpoint) {
        routes.put(path, endpoint);
    }

    private void serve(HttpExchange exchange) throws IOException {
        synchronized (gate) {
            while (holding) {
                try {
                    gate.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
        String path = exchange.getRequestURI().getPath();
        Endpoint endpoint = routes.get(path);
        byte[] body;
        int status = 200;
        String type = "application/json; charset=utf-8";
        if (path.startsWith("/logo/") && servesLogo(path.substring(6))) {
            body = Files.readAllBytes(dataFile.resolveSibling("logo.png"));
            type = "image/png";
        } else if (endpoint == null) {
            status = 404;
            body = ("no endpoint " + path).getBytes(StandardCharsets.UTF_8);
            type = "text/plain; charset=utf-8";
        } else {
            try {
                Req req = new Req(form(exchange.getRequestBody()),
                        exchange.getRemoteAddress().getAddress().getHostAddress(), this);
                Reply reply;
                synchronized (this) {
                    req.store = store;
                    reply = endpoint.handle(req);
                }
                String json = Json.write(reply.body);
                body = (reply.encrypted ? encrypt(json) : json).getBytes(StandardCharsets.UTF_8);
            } catch (Exception e) {
                status = 500;
                body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
                type = "text/plain; charset=utf-8";
            }
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized boolean servesLogo(String name) {
        return store.logoNames().contains(name);
    }

    private static Map<String, String> form(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : bytes.toString(StandardCharsets.UTF_8).split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            fields.put(name, value);
        }
        return fields;
    }

    /**
     * Reads the text of a Java Map's toString(), "{KEY_A=1, KEY_B=x}". Nothing in it is escaped,
     * so a key starts wherever ", " is followed by an upper-case name and "=".
     */
    static Map<String, String> mapText(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        String inner = text.trim();
        if (inner.startsWith("{")) inner = inner.substring(1);
        if (inner.endsWith("}")) inner = inner.substring(0, inner.length() - 1);
        Matcher m = KEY.matcher(inner);
        String name = null;
        int valueStart = 0;
        while (m.find()) {
            if (name != null) map.put(name, inner.substring(valueStart, m.start()));
            name = m.group(1);
            valueStart = m.end();
        }
        if (name != null) map.put(name, inner.substring(valueStart));
        return map;
    }

    String decrypt(String base64) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
        cipher.init(Cipher.DECRYPT_MODE, key, iv);
        return new String(cipher.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
    }

    String encrypt(String plain) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
        cipher.init(Cipher.ENCRYPT_MODE, key, iv);
        return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }

    /** Reads a string setting of the app, e.g. server_url, from its res/values/settings.xml. */
    public static String appSetting(Path settingsXml, String name) throws IOException {
        String xml = new String(Files.readAllBytes(settingsXml), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("<string name=\"" + name + "\"[^>]*>([^<]*)</string>").matcher(xml);
        if (!m.find()) throw new IOException("no setting " + name);
        return m.group(1);
    }

    public static void main(String[] args) throws Exception {
        Path settings = Paths.get("src/main/res/values/settings.xml");
        String url = appSetting(settings, "server_url");
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.parseInt(url.substring(url.lastIndexOf(':') + 1));
        start(port, appSetting(settings, "server_secret"), Paths.get("stubs/server-data.json"));
        System.out.println("stand-in recharge server on 127.0.0.1:" + port);
    }
}
