/*
 * Stand-in for the marketplace's backend server, on 127.0.0.1: POST /graphql (Apollo's JSON body,
 * or the multipart form with a "query" part and an "image" file part that the app's Retrofit client
 * sends to create a product), GET /storage/<path> (seeded and uploaded images) and the plain
 * pages GET /<locale>/faqs and /<locale>/terms. "Authorization: Bearer <token>" names the caller.
 */
package fennorix.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import graphql.ExecutionInput;
import graphql.GraphQL;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class FennorixServer {
    private static final String RES = "/fennorix/server/";
    private static final String RES_DIR = "stubs/server/resources/fennorix/server/";

    private final Store store;
    private final GraphQL graphql;
    private final Path uploads;
    private final AtomicInteger uploadCount = new AtomicInteger();
    private final HttpServer http;
    private final ExecutorService pool;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    private FennorixServer(int port, String seedFile) throws IOException {
        try (InputStream seed = seedFile != null ? Files.newInputStream(Paths.get(seedFile)) : open("seed.json")) {
            store = new Store(new InputStreamReader(seed, StandardCharsets.UTF_8));
        }
        graphql = Wiring.build(schema(), store);
        uploads = Files.createTempDirectory("fennorix-storage");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "fennorix-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/graphql", ex -> {
            try {
                graphql(ex);
            } catch (RuntimeException | IOException | Error e) {
                e.printStackTrace();
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
        http.createContext("/storage/", this::storage);
        http.createContext("/", this::page);
        http.start();
    }

    /** Starts on the given port (0 = a free one) with the seed on the class path. */
    public static FennorixServer start(int port) throws IOException {
        return new FennorixServer(port, null);
    }

    public static FennorixServer start(int port, String seedFile) throws IOException {
        return new FennorixServer(port, seedFile);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        try (java.util.stream.Stream<Path> files = Files.list(uploads)) {
            for (Path f : (Iterable<Path>) files::iterator) Files.deleteIfExists(f);
            Files.deleteIfExists(uploads);
        } catch (IOException ignored) {
            // a temporary folder: left for the system to clear
        }
    }

    public static void main(String[] args) throws IOException {
        FennorixServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0, args.length > 1 ? args[1] : null);
        System.out.println("listening on http://127.0.0.1:" + server.getPort() + "/");
    }

    /** A resource under /fennorix/server/ on the class path, else under stubs/server/resources. */
    private static InputStream open(String name) throws IOException {
        InputStream in = FennorixServer.class.getResourceAsStream(RES + name);
        return in != null ? in : Files.newInputStream(Paths.get(RES_DIR + name));
    }

    /** The app's schema: class path fennorix/schema.graphqls, else the source file. */
    private static String schema() throws IOException {
        InputStream in = FennorixServer.class.getClassLoader().getResourceAsStream("fennorix/schema.graphqls");
        if (in == null) in = Files.newInputStream(Paths.get("src/main/graphql/fennorix/schema.graphqls"));
        try (InputStream s = in) {
            return new String(s.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    // ---- handlers ----

    @SuppressWarnings("unchecked")
    private void graphql(HttpExchange ex) throws IOException {
        if (!ex.getRequestMethod().equals("POST")) {
            send(ex, 405, "text/plain", "POST only".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Map<String, Object> request = new HashMap<>();
        String upload = null;
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (type.startsWith("multipart/") && boundary.find()) {
            for (Part part : Part.parse(body, boundary.group(1))) {
                if (part.filename != null && part.name.equals("image") && part.content.length > 0) {
                    upload = "uploads/" + uploadCount.incrementAndGet() + "-" + part.filename.replaceAll("[^A-Za-z0-9._-]", "_");
                    Files.write(uploads.resolve(upload.substring(8)), part.content);
                } else if (part.filename == null) {
                    request.put(part.name, new String(part.content, StandardCharsets.UTF_8));
                }
            }
        } else {
            Object json = Store.norm(null, gson.fromJson(new String(body, StandardCharsets.UTF_8), Map.class));
            if (json instanceof Map) request = (Map<String, Object>) json;
        }
        Object variables = request.get("variables");
        if (variables instanceof String) variables = Store.norm(null, gson.fromJson((String) variables, Map.class));
        Map<String, Object> caller = new HashMap<>();
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        Map<String, Object> result;
        synchronized (store) {
            if (auth != null && auth.startsWith("Bearer ") && store.tokens.containsKey(auth.substring(7).trim()))
                caller.put("id", store.tokens.get(auth.substring(7).trim()));
            if (upload != null) caller.put("upload", upload);
            ExecutionInput input = ExecutionInput.newExecutionInput()
                    .query(String.valueOf(request.get("query")))
                    .operationName((String) request.get("operationName"))
                    .variables(variables instanceof Map ? (Map<String, Object>) variables : new HashMap<>())
                    .graphQLContext(Map.of("caller", caller))
                    .build();
            result = graphql.execute(input).toSpecification();
        }
        send(ex, 200, "application/json; charset=utf-8", json(result, new StringBuilder()).toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Writes maps, lists, strings, numbers, booleans and nulls as JSON. */
    private StringBuilder json(Object v, StringBuilder out) {
        if (v instanceof Map) {
            out.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                out.append(sep).append(gson.toJson(String.valueOf(e.getKey()))).append(':');
                json(e.getValue(), out);
                sep = ",";
            }
            return out.append('}');
        }
        if (v instanceof Iterable) {
            out.append('[');
            String sep = "";
            for (Object x : (Iterable<?>) v) {
                out.append(sep);
                json(x, out);
                sep = ",";
            }
            return out.append(']');
        }
        return out.append(v instanceof Number || v instanceof Boolean ? String.valueOf(v) : v == null ? "null" : gson.toJson(String.valueOf(v)));
    }

    private void storage(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/storage/".length());
        byte[] data = null;
        if (!path.contains("..")) {
            if (path.startsWith("uploads/") && Files.isRegularFile(uploads.resolve(path.substring(8))))
                data = Files.readAllBytes(uploads.resolve(path.substring(8)));
            else
                try (InputStream in = open("storage/" + path)) {
                    data = in.readAllBytes();
                } catch (IOException notThere) {
                    data = null;
                }
        }
        if (data == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        else send(ex, 200, path.endsWith(".png") ? "image/png" : path.matches(".*\\.jpe?g$") ? "image/jpeg"
                : "application/octet-stream", data);
    }

    private static final Map<String, String> PAGES = new LinkedHashMap<>();

    static {
        PAGES.put("en/faqs", "<h1>FAQ</h1><h2>How do I post an ad?</h2><p>Sign in, open the New ad tab, fill in the"
                + " details, add a photo and send.</p><h2>How do I contact a seller?</h2><p>Open the ad or the shop"
                + " and use the message button.</p>");
        PAGES.put("en/terms", "<h1>Terms and conditions</h1><p>Ads must describe real items. Sellers are responsible"
                + " for their ads. Abusive content is removed.</p>");
        PAGES.put("ar/faqs", "<h1>الأسئلة الشائعة</h1><h2>كيف أضيف إعلانا؟</h2><p>سجل الدخول ثم افتح تبويب إعلان"
                + " جديد واملأ البيانات وأضف صورة ثم أرسل.</p>");
        PAGES.put("ar/terms", "<h1>الشروط والأحكام</h1><p>يجب أن تصف الإعلانات منتجات حقيقية، والبائع مسؤول عن"
                + " إعلانه.</p>");
    }

    private void page(HttpExchange ex) throws IOException {
        Matcher m = Pattern.compile("^/([A-Za-z-]+)/(faqs|terms)/?$").matcher(ex.getRequestURI().getPath());
        if (!m.find()) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String locale = m.group(1).equals("ar") ? "ar" : "en";
        String html = "<!DOCTYPE html><html lang=\"" + locale + "\"" + (locale.equals("ar") ? " dir=\"rtl\"" : "")
                + "><head><meta charset=\"utf-8\"><title>" + m.group(2) + "</title></head><body>"
                + PAGES.get(locale + "/" + m.group(2)) + "</body></html>";
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    /** One part of a multipart/form-data body. */
    private static final class Part {
        String name;
        String filename;
        byte[] content;

        static java.util.List<Part> parse(byte[] body, String boundary) {
            java.util.List<Part> parts = new java.util.ArrayList<>();
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
                start += 2;
                int next = indexOf(body, delim, start);
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (next < 0 || headEnd < 0 || headEnd > next) break;
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                Part p = new Part();
                Matcher n = Pattern.compile("(?i)[; ]name=\"([^\"]*)\"").matcher(head);
                Matcher f = Pattern.compile("(?i)filename=\"([^\"]*)\"").matcher(head);
                p.name = n.find() ? n.group(1) : "";
                p.filename = f.find() ? f.group(1) : null;
                p.content = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
                parts.add(p);
                pos = next;
            }
            return parts;
        }

        private static int indexOf(byte[] a, byte[] b, int from) {
            outer:
            for (int i = from; i <= a.length - b.length; i++) {
                for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
                return i;
            }
            return -1;
        }
    }
}
