// Stand-in for every remote server the app calls: one HTTP (127.0.0.1:80) and one HTTPS
// (127.0.0.1:443) listener that dispatch on the Host header to the stand-ins of this package.
//
// The certificate (stubs/keystore.jks: key and certificate; stubs/truststore.jks: certificate
// only; passwords "changeit"; SAN: every name of stubs/hosts) was made from the project root with:
//
//   SAN=ip:127.0.0.1; for h in $(grep -v '^#' stubs/hosts | cut -d' ' -f2); do SAN=$SAN,dns:$h; done
//   keytool -genkeypair -keystore stubs/keystore.jks -storetype JKS -storepass changeit \
//     -keypass changeit -alias standin -keyalg RSA -keysize 2048 -startdate "2024/01/01 00:00:00" \
//     -validity 5000 -dname "CN=Stand-in servers" -ext SAN=$SAN
//   keytool -exportcert -keystore stubs/keystore.jks -storepass changeit -alias standin -file /tmp/standin.cer
//   keytool -importcert -noprompt -keystore stubs/truststore.jks -storetype JKS -storepass changeit \
//     -alias standin -file /tmp/standin.cer
//
// Clients trust it with -Djavax.net.ssl.trustStore=stubs/truststore.jks and reach the servers
// through -Djdk.net.hosts.file=stubs/hosts.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Starts the stand-in servers once (in a JVM of their own). Tests call start(), then steer them
 * with platform().setChargesPaid(true), updates().setVersionCode(n) and reset(). The switches are
 * system properties of the serving JVM, set through its control host localhost.
 */
public final class StandInServers {

    interface Handler { void handle(Request request) throws IOException; }

    /** State read from the data files, read again on the first request after reset(). */
    abstract static class DataBacked {
        private String generation = null;

        abstract void load();

        /** Call first in every request, holding the stand-in's lock. */
        final void refresh() {
            String current = System.getProperty(GENERATION, "initial");
            if (!current.equals(generation)) {
                load();
                generation = current;
            }
        }
    }

    static final Gson GSON = new Gson();

    private static final PlatformApi PLATFORM = new PlatformApi();
    private static final StoreBackend STORE_BACKEND = new StoreBackend();
    private static final UpdatesHost UPDATES = new UpdatesHost();
    private static final Map<String, Handler> HOSTS = new HashMap<>();
    static final String GENERATION = "standin.generation";

    static {
        NewsFeeds feeds = new NewsFeeds();
        VideoServices videos = new VideoServices();
        WeatherApi weather = new WeatherApi();
        TwitterApi twitter = new TwitterApi();
        HOSTS.put("www.platform-api.example", PLATFORM::handle);
        HOSTS.put("store-backend.example", STORE_BACKEND::handle);
        HOSTS.put("www.updates-host.example", UPDATES::handle);
        HOSTS.put("news.feeds.example", feeds::handle);
        HOSTS.put("api.dailymotion.com", videos::dailymotion);
        HOSTS.put("vimeo.com", videos::vimeo);
        HOSTS.put("gdata.youtube.com", videos::youtube);
        HOSTS.put("media.videos.example", videos::media);
        HOSTS.put("api.openweathermap.org", weather::handle);
        HOSTS.put("api.twitter.com", twitter::handle);
        HOSTS.put("localhost", StandInServers::control);
    }

    private StandInServers() {
    }

    public static PlatformApi platform() {
        return PLATFORM;
    }

    public static StoreBackend storeBackend() {
        return STORE_BACKEND;
    }

    public static UpdatesHost updates() {
        return UPDATES;
    }

    /**
     * Puts every stand-in back to its data files: tokens, store users, addresses, orders and
     * installations are reloaded on the next request, billing goes back to unpaid, getuser to
     * answering and the update version to the data file's.
     */
    public static void reset() {
        setSwitch(GENERATION, String.valueOf(System.nanoTime()));
        setSwitch(PlatformApi.CHARGES_PAID, null);
        setSwitch(PlatformApi.USER_LIST_FAILING, null);
        setSwitch(UpdatesHost.VERSION_CODE, null);
    }

    /**
     * Sets (or, with null, clears) a switch in the serving process, through its control host
     * localhost: /standin/switch?name=...&value=...
     */
    static void setSwitch(String name, String value) {
        try {
            String url = "http://localhost/standin/switch?name=" + URLEncoder.encode(name, "UTF-8")
                    + (value == null ? "" : "&value=" + URLEncoder.encode(value, "UTF-8"));
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() != 200) {
                throw new IllegalStateException("Stand-in switch refused: " + name);
            }
        } catch (IOException e) {
            throw new IllegalStateException("Stand-in servers unreachable", e);
        }
    }

    private static void control(Request request) throws IOException {
        String name = request.param("name");
        if (!request.path.equals("/standin/switch") || name == null || !name.startsWith("standin.")) {
            request.notFound();
            return;
        }
        if (request.param("value") == null) {
            System.clearProperty(name);
        } else {
            System.setProperty(name, request.param("value"));
        }
        request.text(200, "text/plain", "ok");
    }

    /**
     * Makes sure the stand-in servers answer on 127.0.0.1:80 and :443: when nothing listens there
     * yet, they are started in a JVM of their own (the test JVM's security providers, such as the
     * Conscrypt that Robolectric installs, can't serve TLS), which ends with this one.
     */
    public static synchronized void start() {
        if (listening()) {
            return;
        }
        try {
            Path log = Paths.get("target", "standin.log").toAbsolutePath();
            Files.createDirectories(log.getParent());
            Process process = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                    "-cp", System.getProperty("java.class.path"),
                    "-Dstandin.data=" + dataDir(), StandInServers.class.getName())
                    .redirectErrorStream(true).redirectOutput(log.toFile()).start();
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            long end = System.currentTimeMillis() + 30000;
            while (!listening()) {
                if (!process.isAlive() || System.currentTimeMillis() > end) {
                    throw new IllegalStateException("Stand-in servers could not start on 127.0.0.1:80/443, see " + log);
                }
                Thread.sleep(100);
            }
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("Stand-in servers could not start", e);
        }
    }

    private static boolean listening() {
        for (int port : new int[] { 80, 443 }) {
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress("127.0.0.1", port), 500);
            } catch (IOException e) {
                return false;
            }
        }
        return true;
    }

    /** Serves in this JVM until it is stopped. */
    public static void main(String[] args) throws Exception {
        ExecutorService executor = Executors.newCachedThreadPool();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        for (HttpServer server : new HttpServer[] { http, https }) {
            server.createContext("/", StandInServers::dispatch);
            server.setExecutor(executor);
            server.start();
        }
        System.out.println("Stand-in servers listening on 127.0.0.1:80 and 127.0.0.1:443 (data: " + dataDir() + ")");
        new CountDownLatch(1).await();
    }

    private static void dispatch(HttpExchange exchange) {
        try {
            Request request = new Request(exchange);
            Handler handler = HOSTS.get(request.host);
            if (handler == null) {
                request.notFound();
            } else {
                handler.handle(request);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                byte[] body = ("Stand-in error: " + e).getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(500, body.length);
                exchange.getResponseBody().write(body);
            } catch (IOException ignored) {
                // the answer had already started
            }
        } finally {
            exchange.close();
        }
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("JKS");
        Path file = Paths.get(System.getProperty("standin.keystore", dataDir().resolve("../keystore.jks").toString()));
        try (InputStream in = Files.newInputStream(file)) {
            keyStore.load(in, "changeit".toCharArray());
        }
        // The JDK's own provider, whatever provider a test harness put first (Robolectric: Conscrypt).
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keys.init(keyStore, "changeit".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    /** The data folder: system property standin.data, else stubs/data under the working directory. */
    static Path dataDir() {
        return Paths.get(System.getProperty("standin.data", "stubs/data")).toAbsolutePath().normalize();
    }

    static Path data(String relativePath) {
        return dataDir().resolve(relativePath);
    }

    /** The string value of a member, or null when it is missing or JSON null. */
    static String str(JsonObject object, String name) {
        JsonElement value = object == null ? null : object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    /** The first object of the array whose member equals the value (ignoring case), or null. */
    static JsonObject find(JsonArray array, String name, String value) {
        for (JsonElement element : array) {
            if (value != null && value.equalsIgnoreCase(str(element.getAsJsonObject(), name))) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    static JsonElement readJson(String relativePath) {
        try {
            return JsonParser.parseString(Files.readString(data(relativePath)));
        } catch (IOException e) {
            throw new IllegalStateException("Stand-in data file missing: " + data(relativePath), e);
        }
    }
}
