package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app store's recommendation server, which can't be had here: a local HTTP
 * server on a free loopback port. It serves the recommendation list from the JSON data file it is
 * given ("${server}" in it becomes this server's address), records every reported event, and
 * serves the APK files of its folder under /apk/, with Range requests for resumed downloads. Every
 * app icon under /icon/ is the one placeholder image of stubs/data.
 */
public class RecommendServer {

    /** The placeholder PNG that both stand-in servers answer each image link with. */
    static final File PLACEHOLDER_IMAGE = new File("stubs/data/placeholder.png");

    private final HttpServer server;
    private final File dataFile;
    private final File apkDir;
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private volatile CountDownLatch hold;

    public RecommendServer(File dataFile, File apkDir) throws IOException {
        this.dataFile = dataFile;
        this.apkDir = apkDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/recommend/list", this::list);
        server.createContext("/report", this::report);
        server.createContext("/apk/", this::apk);
        server.createContext("/icon/", RecommendServer::sendImage);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** The address to put in the app's recommendation-server setting. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The bodies of the reports received so far, in order. */
    public List<String> reportedEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    /** From now on each APK response stops halfway until release() (to watch a download run). */
    public void holdDownloads() {
        hold = new CountDownLatch(1);
    }

    public void release() {
        CountDownLatch latch = hold;
        hold = null;
        if (latch != null) {
            latch.countDown();
        }
    }

    public void stop() {
        release();
        server.stop(0);
    }

    private void list(HttpExchange exchange) throws IOException {
        String json = new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8);
        send(exchange, 200, json.replace("${server}", baseUrl()));
    }

    private void report(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 405, "{\"code\":405}");
            return;
        }
        events.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        send(exchange, 200, "{\"code\":0}");
    }

    private void apk(HttpExchange exchange) throws IOException {
        File file = new File(apkDir, exchange.getRequestURI().getPath().substring("/apk/".length()));
        if (!file.isFile() || file.getName().contains("..")) {
            send(exchange, 404, "{\"code\":404}");
            return;
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        int from = 0;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            from = Integer.parseInt(range.substring(6, range.indexOf('-')));
            if (from >= bytes.length) {
                exchange.sendResponseHeaders(416, -1);
                exchange.close();
                return;
            }
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (bytes.length - 1) + "/" + bytes.length);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        exchange.sendResponseHeaders(from > 0 ? 206 : 200, bytes.length - from);
        try (OutputStream out = exchange.getResponseBody()) {
            int half = from + (bytes.length - from) / 2;
            out.write(bytes, from, half - from);
            out.flush();
            CountDownLatch latch = hold;
            if (latch != null) {
                latch.await();
            }
            out.write(bytes, half, bytes.length - half);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    static void send(HttpExchange exchange, int status, String body) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    static void sendImage(HttpExchange exchange) throws IOException {
        send(exchange, 200, "image/png", Files.readAllBytes(PLACEHOLDER_IMAGE.toPath()));
    }

    static void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
