/*
 * Stand-in for the app's catalog server (http://media.example/bama/service/s.php) and its media
 * and image host, which can't be had here. JDK only. It serves the request types the app builds
 * from a data file, with real paging and keyword search, media files with Range support, and
 * records every request. Runs reach it through http.proxyHost/http.proxyPort; media URLs name
 * its loopback address. Start: java stubs/server/src/stubserver/CatalogServer.java [port] [data file]
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CatalogServer {
    public static final Path DEFAULT_DATA = Paths.get("stubs/server/catalog.txt");
    private static final Set<String> LOG_CODES = new HashSet<>(Arrays.asList("logshare", "logplay", "logdl",
            "logdlcoll", "newlogplay", "logplay_err", "logplay_dl", "logsearch", "logsearch_dl"));
    private static final Set<String> NUMERIC = new HashSet<>(Arrays.asList("id", "collectionid", "restype",
            "itemcnt", "contenttype", "playcnt", "duration", "filesize", "isend"));
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
    /** A 1x1 grey PNG, served for every /img/ path. */
    private static final byte[] IMAGE = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGOYN28eAAO4AdvqohIbAAAAAElFTkSuQmCC");

    /** One request as it arrived. */
    public static class Request {
        public final long time = System.currentTimeMillis();
        public String path;
        public String type;
        public Map<String, String> params;
        public String range;

        @Override
        public String toString() {
            return path + " " + params + (range == null ? "" : " Range:" + range);
        }
    }

    private final Map<String, Map<String, String>> config = new LinkedHashMap<>();
    private final List<String> hotkeys = new ArrayList<>();
    private final List<Map<String, String>> collections = new ArrayList<>();
    private final List<Map<String, String>> videos = new ArrayList<>();
    private final Map<String, Integer> mediaSizes = new LinkedHashMap<>();
    private final Map<String, String> signs = new LinkedHashMap<>();
    private final Set<String> failing = Collections.synchronizedSet(new HashSet<String>());
    private final Set<String> slow = Collections.synchronizedSet(new HashSet<String>());
    public final List<Request> requests = new CopyOnWriteArrayList<>();
    /** Log pings as {code, ids, third_id}. */
    public final List<String[]> pings = new CopyOnWriteArrayList<>();
    private HttpServer server;

    public static void main(String[] args) throws IOException {
        CatalogServer s = new CatalogServer(args.length > 1 ? Paths.get(args[1]) : DEFAULT_DATA);
        s.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("catalog stand-in at " + s.baseUrl() + " (run the app with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="
                + s.port() + " -Dyouku.stub.baseUrl=" + s.baseUrl() + ")");
    }

    /**
     * Lines of tab-separated fields: "config NAME key=value...", "hotkey TEXT",
     * "collection key=value...", "video key=value...", "media PATH SIZE", "sign TYPE SIGN".
     */
    public CatalogServer(Path data) throws IOException {
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            String[] f = line.split("\t");
            if (line.startsWith("#") || f.length < 2) {
                continue;
            }
            switch (f[0]) {
                case "config":
                    config.put(f[1], fields(f, 2));
                    break;
                case "hotkey":
                    hotkeys.add(f[1]);
                    break;
                case "collection":
                    collections.add(fields(f, 1));
                    break;
                case "video":
                    videos.add(fields(f, 1));
                    break;
                case "media":
                    mediaSizes.put(f[1], Integer.parseInt(f[2]));
                    break;
                case "sign":
                    signs.put(f[1], f[2]);
                    break;
                default:
                    throw new IOException("unknown line: " + line);
            }
        }
    }

    private static Map<String, String> fields(String[] f, int from) {
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = from; i < f.length; i++) {
            int eq = f[i].indexOf('=');
            map.put(f[i].substring(0, eq), f[i].substring(eq + 1));
        }
        return map;
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    /** Requests of this type get HTTP 500 until reset(). */
    public void fail(String type) {
        failing.add(type);
    }

    /** Media at this path comes as over a slow link until reset(). */
    public void slow(String path) {
        slow.add(path);
    }

    public void reset() {
        failing.clear();
        slow.clear();
        requests.clear();
        pings.clear();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Request r = new Request();
            r.path = ex.getRequestURI().getPath();
            r.params = query(ex.getRequestURI().getRawQuery());
            r.type = r.params.get("type");
            r.range = ex.getRequestHeaders().getFirst("Range");
            requests.add(r);
            System.out.println("[catalog stand-in] " + r);
            if (r.path.equals("/bama/service/s.php")) {
                api(ex, r);
            } else if (r.path.startsWith("/img/")) {
                // Every /img/ path gets the same one-pixel picture, whatever image the path names,
                // where a real image host returns the picture stored at that path.
                sendBytes(ex, IMAGE, "image/png", r.range, false);
            } else if (r.path.startsWith("/youku/") && r.path.endsWith(".mp4")) {
                String vid = r.path.substring(7, r.path.length() - 4);
                Map<String, String> v = find(videos, "playkey", vid);
                sendMedia(ex, v == null ? null : v.get("stream"), r.range);
            } else {
                sendMedia(ex, r.path, r.range);
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                try {
                    map.put(eq < 0 ? pair : pair.substring(0, eq),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (Exception e) {
                    map.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        return map;
    }

    private void api(HttpExchange ex, Request r) throws IOException {
        String type = r.type == null ? "" : r.type;
        if (failing.contains(type)) {
            send(ex, 500, "text/plain", new byte[0]);
            return;
        }
        if (LOG_CODES.contains(type)) {
            pings.add(new String[]{type, r.params.get("ids"), r.params.get("third_id")});
            sendJson(ex, "{\"ret\":200}");
            return;
        }
        String id = r.params.getOrDefault("id", "");
        List<String> items = new ArrayList<>();
        StringBuilder extra = new StringBuilder();
        switch (type) {
            case "getconfig":
                StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><config>");
                for (Map.Entry<String, Map<String, String>> e : config.entrySet()) {
                    xml.append("<item name=\"").append(e.getKey()).append('"');
                    for (Map.Entry<String, String> a : e.getValue().entrySet()) {
                        xml.append(' ').append(a.getKey()).append("=\"").append(a.getValue()).append('"');
                    }
                    xml.append("/>");
                }
                send(ex, 200, "text/xml; charset=utf-8", xml.append("</config>").toString().getBytes(StandardCharsets.UTF_8));
                return;
            case "gethotkey":
                for (String k : hotkeys) {
                    items.add(quote(k));
                }
                break;
            case "getlist":
                for (Map<String, String> v : videos) {
                    if (id.equals(v.get("channel"))) {
                        items.add(item(v));
                    }
                }
                if (page(r) == 0) {
                    List<String> cols = new ArrayList<>();
                    for (Map<String, String> c : collections) {
                        if (id.equals(c.get("channel"))) {
                            cols.add(item(c));
                        }
                    }
                    extra.append(",\"collist\":{\"list\":[").append(String.join(",", cols.subList(0, Math.min(6, cols.size()))))
                            .append("],\"hasmore\":").append(cols.size() > 6 ? 1 : 0).append('}');
                }
                break;
            case "getcoll":
                for (Map<String, String> v : videos) {
                    if (id.equals(v.get("collectionid"))) {
                        items.add(item(v));
                    }
                }
                Map<String, String> col = find(collections, "id", id);
                if (col != null) {
                    String fields = item(col);
                    extra.append(',').append(fields, 1, fields.length() - 1);
                }
                break;
            case "getcollist":
                for (Map<String, String> c : collections) {
                    if (id.equals(c.get("channel"))) {
                        items.add(item(c));
                    }
                }
                break;
            case "search":
                String key = r.params.getOrDefault("keyword", "").toLowerCase();
                for (Map<String, String> v : key.isEmpty() ? Collections.<Map<String, String>>emptyList() : videos) {
                    for (String field : new String[]{"name", "album", "artist", "tags"}) {
                        if (v.getOrDefault(field, "").toLowerCase().contains(key)) {
                            items.add(item(v));
                            break;
                        }
                    }
                }
                break;
            default:
                send(ex, 400, "text/plain", ("unknown type " + type).getBytes(StandardCharsets.UTF_8));
                return;
        }
        int pg = page(r);
        int ps = number(r.params.get("ps"), 30);
        int from = Math.min(items.size(), pg * ps);
        int to = Math.min(items.size(), from + ps);
        sendJson(ex, "{\"ret\":200,\"sign\":" + quote(signs.getOrDefault(type, "")) + ",\"curpage\":" + pg
                + ",\"hasmore\":" + (to < items.size() ? 1 : 0) + ",\"list\":[" + String.join(",", items.subList(from, to)) + "]"
                + extra + "}");
    }

    private static int page(Request r) {
        return number(r.params.get("pg"), 0);
    }

    private static int number(String s, int def) {
        try {
            return Integer.parseInt(s);
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static Map<String, String> find(List<Map<String, String>> list, String key, String value) {
        for (Map<String, String> m : list) {
            if (value.equals(m.get(key))) {
                return m;
            }
        }
        return null;
    }

    /** An item as JSON; paths become this server's URLs, filesize comes from the media. */
    private String item(Map<String, String> fields) {
        Map<String, String> f = new LinkedHashMap<>(fields);
        String media = f.containsKey("ddurl") ? f.get("ddurl") : "youku".equals(f.get("src")) ? f.get("stream") : f.get("playkey");
        if (!f.containsKey("filesize") && mediaSizes.containsKey(media)) {
            f.put("filesize", String.valueOf(mediaSizes.get(media)));
        }
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, String> e : f.entrySet()) {
            String v = e.getValue().startsWith("/") ? baseUrl() + e.getValue() : e.getValue();
            sb.append(sb.length() > 1 ? "," : "").append(quote(e.getKey())).append(':')
                    .append(NUMERIC.contains(e.getKey()) ? v : quote(v));
        }
        return sb.append('}').toString();
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void sendJson(HttpExchange ex, String json) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private void sendMedia(HttpExchange ex, String path, String range) throws IOException {
        Integer size = path == null ? null : mediaSizes.get(path);
        if (size == null) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        byte[] data = new byte[size];
        for (int i = 0; i < size; i++) {
            // The body is a byte pattern generated to the size listed for this path in the data
            // file, not a stored video file as a real media host sends. Length and Range handling
            // match, but the bytes are not a real video.
            data[i] = (byte) (i * 31 + path.length());
        }
        sendBytes(ex, data, "video/mp4", range, slow.contains(path));
    }

    private static void sendBytes(HttpExchange ex, byte[] data, String contentType, String range, boolean slowly) throws IOException {
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        Matcher m = range == null ? null : RANGE.matcher(range);
        if (m == null || !m.find()) {
            send(ex, 200, contentType, data, slowly);
            return;
        }
        long start = Long.parseLong(m.group(1));
        long end = m.group(2).isEmpty() ? data.length - 1 : Math.min(data.length - 1, Long.parseLong(m.group(2)));
        if (start >= data.length) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
            send(ex, 416, contentType, new byte[0]);
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
        send(ex, 206, contentType, Arrays.copyOfRange(data, (int) start, (int) end + 1), slowly);
    }

    private static void send(HttpExchange ex, int code, String contentType, byte[] body) throws IOException {
        send(ex, code, contentType, body, false);
    }

    /** Slowly: 64 KB pieces, a second apart. */
    private static void send(HttpExchange ex, int code, String contentType, byte[] body, boolean slowly) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        try {
            for (int i = 0; i < body.length; i += 65536) {
                out.write(body, i, Math.min(65536, body.length - i));
                out.flush();
                Thread.sleep(slowly ? 1000 : 0);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        out.close();
    }
}
