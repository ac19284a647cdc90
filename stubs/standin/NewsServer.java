/*
 * Unlike the real services, every answer comes from one JSON file that is read again on each
 * request. Tokens and paging cursors live only in memory. The server also has controls that no
 * real one has: reset, setDown, expireTokens, and a log of each request's path and body that
 * requests(path) reads back.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * Stand-in for the news SDK's servers, which can't be had here: the SDK's own API (under /api/),
 * Baidu's content API (under /baidu/) and Bytedance's open API (under /toutiao/), as one local
 * HTTP server on a free loopback port. It answers from the JSON data file it is given: "config"
 * is the tab configuration, "articles" the articles of each source ("baidu", "toutiao",
 * "baidusdk") and "baiduAds" Baidu's ads. It issues tokens, pages through the articles and records
 * every request. With the keys of the configuration it checks Baidu's data list (token and MD5
 * signature), Bytedance's token registration (partner and SHA-1 signature), Bytedance's stream
 * (access token and SHA-1 signature) and Baidu's content list (appsid); no other request is
 * checked. An article's URL (article/<source>/<id>) is answered with an HTML page of its title,
 * source and abstract, every image link (img/) with the placeholder image of stubs/data, and
 * Baidu's win notices with an empty success. Answers under /api/ carry the caller's address in
 * their "addr" header.
 */
public class NewsServer {
    /** Articles per Bytedance stream call. */
    static final int TOUTIAO_BATCH = 5;

    private final HttpServer server;
    private volatile File dataFile;
    private volatile boolean down;
    private final Set<String> tokens = new HashSet<>();
    private final Map<String, Integer> cursors = new HashMap<>();
    private final List<String[]> requests = new ArrayList<>();

    public NewsServer(File dataFile) throws IOException {
        this.dataFile = dataFile;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public String apiUrl() {
        return baseUrl() + "api/";
    }

    public String baiduUrl() {
        return baseUrl() + "baidu/";
    }

    public String toutiaoUrl() {
        return baseUrl() + "toutiao/";
    }

    /** Serves another data file, forgetting the tokens, the paging and the requests so far. */
    public synchronized void reset(File dataFile) {
        this.dataFile = dataFile;
        down = false;
        tokens.clear();
        cursors.clear();
        requests.clear();
    }

    /** While down, every request gets HTTP 503. */
    public void setDown(boolean down) {
        this.down = down;
    }

    /** Makes every token issued so far invalid, as if they expired. */
    public synchronized void expireTokens() {
        tokens.clear();
    }

    /** The bodies of the requests to a path (e.g. "api/newsaction"), in order. */
    public synchronized List<String> requests(String path) {
        List<String> bodies = new ArrayList<>();
        for (String[] request : requests) {
            if (request[0].equals(path)) {
                bodies.add(request[1]);
            }
        }
        return bodies;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (exchange.getRequestURI().getRawQuery() != null) {
            body = exchange.getRequestURI().getRawQuery() + (body.isEmpty() ? "" : "\n" + body);
        }
        synchronized (this) {
            requests.add(new String[]{path, body});
        }
        if (path.startsWith("api/")) {
            exchange.getResponseHeaders().set("addr", exchange.getRemoteAddress().getAddress().getHostAddress());
        }
        if (down) {
            RecommendServer.send(exchange, 503, "{}");
            return;
        }
        if (path.startsWith("img/")) {
            RecommendServer.sendImage(exchange);
            return;
        }
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        if (path.startsWith("article/")) {
            String page = articlePage(data, path);
            if (page == null) {
                RecommendServer.send(exchange, 404, "{}");
            } else {
                RecommendServer.send(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
            }
            return;
        }
        JsonObject answer;
        try {
            answer = answer(path, body, data);
        } catch (RuntimeException e) {
            RecommendServer.send(exchange, 400, "{\"msg\":\"" + e + "\"}");
            return;
        }
        if (answer == null) {
            RecommendServer.send(exchange, 404, "{}");
        } else {
            RecommendServer.send(exchange, 200, answer.toString().replace("${server}", baseUrl()));
        }
    }

    private JsonObject answer(String path, String body, JsonObject data) {
        JsonObject config = data.getAsJsonObject("config");
        switch (path) {
            case "api/newslistconfig":
                return config;
            case "api/newstoken": {
                JsonObject answer = ok();
                answer.addProperty("token", issueToken("baidu"));
                answer.addProperty("appid", key(config, "baidu", "appid"));
                return answer;
            }
            case "api/newsaction":
            case "api/adveraction":
                return ok();
            case "api/baidunews": {
                JsonObject request = JsonParser.parseString(body).getAsJsonObject();
                JsonObject answer = ok();
                answer.add("newsData", baiduPage(data, request.get("pageIndex").getAsInt(), request.get("pageSize").getAsInt(),
                        request.get("adCount").getAsInt()));
                return answer;
            }
            case "baidu/api/v2/data/list":
                return baiduList(data, body);
            case "baidu/cpu/list":
                return cpuList(data, form(body));
            case "toutiao/access_token/register/wap/v4/":
                return toutiaoToken(config, form(body));
            case "toutiao/data/stream/v3/":
                return toutiaoStream(data, form(body));
            default:
                if (path.startsWith("toutiao/user/action/")) {
                    return toutiaoResult(0, "success");
                }
                if (path.startsWith("baidu/report/")) {
                    return ok();
                }
                if (path.startsWith("baidu/win/")) {
                    return new JsonObject();
                }
                return null;
        }
    }

    private static JsonObject ok() {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 0);
        answer.addProperty("msg", "success");
        return answer;
    }

    private synchronized String issueToken(String source) {
        String token = source + "-" + UUID.randomUUID();
        tokens.add(token);
        return token;
    }

    private synchronized boolean validToken(String token) {
        return tokens.contains(token);
    }

    private static String key(JsonObject config, String source, String name) {
        for (JsonElement element : config.getAsJsonArray("sourceKey")) {
            JsonObject key = element.getAsJsonObject();
            if (key.get("source").getAsString().equals(source)) {
                return key.getAsJsonObject("config").get(name).getAsString();
            }
        }
        return null;
    }

    private static JsonArray articles(JsonObject data, String source) {
        return data.getAsJsonObject("articles").getAsJsonArray(source);
    }

    /** Items [from, from + count) of the articles. */
    private static List<JsonObject> slice(JsonArray articles, int from, int count) {
        List<JsonObject> page = new ArrayList<>();
        for (int i = Math.max(from, 0); i < Math.min(from + count, articles.size()); i++) {
            page.add(articles.get(i).getAsJsonObject());
        }
        return page;
    }

    /** The HTML page of the article whose url is this path, or null when no article has it. */
    private static String articlePage(JsonObject data, String path) {
        for (Map.Entry<String, JsonElement> source : data.getAsJsonObject("articles").entrySet()) {
            for (JsonElement element : source.getValue().getAsJsonArray()) {
                JsonObject article = element.getAsJsonObject();
                if (article.get("url").getAsString().equals("${server}" + path)) {
                    String title = article.get("title").getAsString();
                    return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                            + title + "</h1><p>" + article.get("source").getAsString() + "</p><p>"
                            + article.get("abstract").getAsString() + "</p></body></html>";
                }
            }
        }
        return null;
    }

    private static JsonArray strings(JsonObject article, String name) {
        return article.has(name) ? article.getAsJsonArray(name) : new JsonArray();
    }

    // ---- Baidu

    private JsonObject baiduPage(JsonObject data, int pageIndex, int pageSize, int adCount) {
        JsonObject page = new JsonObject();
        JsonObject base = new JsonObject();
        base.addProperty("code", 200);
        base.addProperty("msg", "success");
        page.add("baseResponse", base);
        JsonArray items = new JsonArray();
        for (JsonObject article : slice(articles(data, "baidu"), (pageIndex - 1) * pageSize, pageSize)) {
            JsonObject itemData = new JsonObject();
            itemData.addProperty("id", article.get("id").getAsString());
            itemData.addProperty("title", article.get("title").getAsString());
            itemData.add("images", strings(article, "images"));
            itemData.addProperty("source", article.get("source").getAsString());
            itemData.addProperty("detailUrl", article.get("url").getAsString() + "?from=baidu");
            itemData.addProperty("brief", article.get("abstract").getAsString());
            // Every Baidu item gets a fixed duration of 0 and the same two dislike reasons,
            // whatever the article.
            itemData.addProperty("duration", 0);
            JsonArray reasons = new JsonArray();
            for (String reason : new String[]{"内容质量差", "不感兴趣"}) {
                JsonObject dislike = new JsonObject();
                dislike.addProperty("id", String.valueOf(reasons.size() + 1));
                dislike.addProperty("reason", reason);
                reasons.add(dislike);
            }
            itemData.add("dislikeReasons", reasons);
            itemData.addProperty("reportUrl", "${server}baidu/report/" + article.get("id").getAsString());
            JsonObject item = new JsonObject();
            item.addProperty("type", "news");
            item.addProperty("data", itemData.toString());
            items.add(item);
        }
        page.add("items", items);
        JsonArray ads = new JsonArray();
        JsonArray baiduAds = data.getAsJsonArray("baiduAds");
        // Ads are not chosen per page: the configured ads repeat in order up to adCount, and none
        // are sent when the page has no items.
        for (int i = 0; items.size() > 0 && i < adCount && baiduAds.size() > 0; i++) {
            ads.add(baiduAds.get(i % baiduAds.size()));
        }
        page.add("ads", ads);
        return page;
    }

    private JsonObject baiduList(JsonObject data, String body) {
        JsonObject request = JsonParser.parseString(body).getAsJsonObject();
        String token = request.get("token").getAsString();
        String secret = key(data.getAsJsonObject("config"), "baidu", "secret");
        if (!validToken(token) && !token.equals(secret)) {
            return baiduError(404, "token invalid");
        }
        String signature = md5(request.get("timestamp").getAsString() + token + rawObject(body, "data"));
        if (!signature.equals(request.get("signature").getAsString())) {
            return baiduError(401, "signature invalid");
        }
        JsonObject params = request.getAsJsonObject("data").getAsJsonObject("contentParams");
        return baiduPage(data, params.get("pageIndex").getAsInt(), params.get("pageSize").getAsInt(), params.get("adCount").getAsInt());
    }

    private static JsonObject baiduError(int code, String msg) {
        JsonObject answer = new JsonObject();
        JsonObject base = new JsonObject();
        base.addProperty("code", code);
        base.addProperty("msg", msg);
        answer.add("baseResponse", base);
        return answer;
    }

    /** The text of the body's top-level object member, as it was sent. */
    static String rawObject(String json, String name) {
        int start = json.indexOf('{', json.indexOf("\"" + name + "\":"));
        int depth = 0;
        boolean inString = false;
        for (int i = start; i < json.length(); i++) {
            char c = json.charAt(i);
            if (inString) {
                if (c == '\\') {
                    i++;
                } else if (c == '"') {
                    inString = false;
                }
            } else if (c == '"') {
                inString = true;
            } else if (c == '{') {
                depth++;
            } else if (c == '}' && --depth == 0) {
                return json.substring(start, i + 1);
            }
        }
        throw new IllegalArgumentException("no object " + name);
    }

    private JsonObject cpuList(JsonObject data, Map<String, String> query) {
        JsonObject answer = new JsonObject();
        if (!query.get("appsid").equals(key(data.getAsJsonObject("config"), "baidusdk", "appid"))) {
            answer.addProperty("code", 1001);
            answer.addProperty("msg", "appsid invalid");
            return answer;
        }
        int page = Integer.parseInt(query.get("page"));
        int pageSize = Integer.parseInt(query.get("pageSize"));
        JsonArray items = new JsonArray();
        for (JsonObject article : slice(articles(data, "baidusdk"), (page - 1) * pageSize, pageSize)) {
            JsonObject item = new JsonObject();
            item.addProperty("type", "news");
            item.addProperty("title", article.get("title").getAsString());
            item.addProperty("desc", article.get("abstract").getAsString());
            item.addProperty("author", article.get("source").getAsString());
            item.add("imageUrls", strings(article, "images"));
            item.addProperty("url", article.get("url").getAsString());
            items.add(item);
        }
        answer.addProperty("code", 0);
        answer.add("items", items);
        return answer;
    }

    // ---- Bytedance

    private static JsonObject toutiaoResult(int ret, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("ret", ret);
        answer.addProperty("msg", msg);
        answer.addProperty("req_id", UUID.randomUUID().toString());
        return answer;
    }

    private static String sortedSha1(String... values) {
        String[] sorted = values.clone();
        Arrays.sort(sorted);
        return sha1(String.join("", sorted));
    }

    private JsonObject toutiaoToken(JsonObject config, Map<String, String> form) {
        String securityKey = key(config, "toutiao", "secret");
        if (!form.get("partner").equals(key(config, "toutiao", "appid"))
                || !sortedSha1(form.get("nonce"), securityKey, form.get("timestamp"), form.get("uuid")).equals(form.get("signature"))) {
            return toutiaoResult(1, "signature invalid");
        }
        JsonObject answer = toutiaoResult(0, "success");
        JsonObject tokenData = new JsonObject();
        tokenData.addProperty("access_token", issueToken("toutiao"));
        // expires_in is always 7200, yet issued tokens never lapse on their own; only expireTokens
        // or reset drops them.
        tokenData.addProperty("expires_in", 7200);
        answer.add("data", tokenData);
        return answer;
    }

    private JsonObject toutiaoStream(JsonObject data, Map<String, String> form) {
        String securityKey = key(data.getAsJsonObject("config"), "toutiao", "secret");
        if (!validToken(form.get("access_token"))) {
            return toutiaoResult(1, "access_token invalid");
        }
        if (!sortedSha1(form.get("nonce"), securityKey, form.get("timestamp")).equals(form.get("signature"))) {
            return toutiaoResult(1, "signature invalid");
        }
        JsonArray articles = articles(data, "toutiao");
        String session = form.get("access_token") + "/" + form.get("category");
        int cursor;
        synchronized (this) {
            cursor = cursors.getOrDefault(session, 0);
            cursors.put(session, cursor + TOUTIAO_BATCH);
        }
        JsonArray items = new JsonArray();
        for (JsonObject article : slice(articles, cursor, TOUTIAO_BATCH)) {
            JsonObject item = new JsonObject();
            long id = article.get("id").getAsLong();
            item.addProperty("group_id", id);
            item.addProperty("item_id", id);
            item.addProperty("tag", "news");
            item.addProperty("title", article.get("title").getAsString());
            item.addProperty("source", article.get("source").getAsString());
            item.addProperty("article_url", article.get("url").getAsString());
            item.addProperty("share_url", article.get("url").getAsString());
            item.addProperty("abstract", article.get("abstract").getAsString());
            // Publish and hot times are not real times: both are a fixed base plus the article id.
            item.addProperty("publish_time", 1700000000L + id);
            item.addProperty("behot_time", 1700000000L + id);
            JsonArray images = strings(article, "images");
            item.addProperty("cover_mode", images.size() >= 3 ? 2 : images.size() == 0 ? 0 : 3);
            JsonArray covers = new JsonArray();
            for (JsonElement image : images) {
                JsonObject cover = new JsonObject();
                cover.addProperty("url", image.getAsString());
                cover.addProperty("uri", image.getAsString());
                cover.add("url_list", new JsonArray());
                covers.add(cover);
            }
            item.add("cover_image_list", covers);
            JsonArray words = new JsonArray();
            JsonObject word = new JsonObject();
            word.addProperty("id", "w" + id);
            // Every item offers the same single filter word, with an id made from the article id.
            word.addProperty("name", "不感兴趣");
            words.add(word);
            item.add("filter_words", words);
            item.addProperty("is_stick", false);
            items.add(item);
        }
        JsonObject answer = toutiaoResult(0, "success");
        answer.addProperty("has_more", cursor + TOUTIAO_BATCH < articles.size());
        answer.add("data", items);
        return answer;
    }

    // ---- helpers

    static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String line : body.split("\n")) {
            for (String pair : line.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return form;
    }

    private static String hash(String algorithm, String text, int length) {
        try {
            byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%0" + length + "x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String md5(String text) {
        return hash("MD5", text, 32);
    }

    static String sha1(String text) {
        return hash("SHA-1", text, 40);
    }
}
