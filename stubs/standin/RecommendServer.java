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
import java.util.concurrent.Executors;

/**
 * Stand-in for the app store's recommendation server, which can't be had here: a local HTTP
 * server on a free loopback port. It serves the recommendation list from the JSON data file it is
 * given ("${server}" in it becomes this server's address) and records every reported event.
 */
public class RecommendServer {

  private final HttpServer server;
  private final File dataFile;
  private final List<String> events = Collections.synchronizedList(new ArrayList<>());

  public RecommendServer(File dataFile) throws IOException {
    this.dataFile = dataFile;
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/recommend/list", this::list);
    server.createContext("/report", this::report);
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

  public void stop() {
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

  static void send(HttpExchange exchange, int status, String body) throws IOException {
    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
    exchange.sendResponseHeaders(status, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }
}
