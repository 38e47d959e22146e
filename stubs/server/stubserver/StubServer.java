// Stand-in for the app's server, not part of the app: the tests start it in-process
// (StubServer.start(0)) and the README's start command runs main() on its own. The app reaches it
// as its HTTP proxy (http.proxyHost/http.proxyPort), so it routes on the path whatever the host.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** HTTP side: sessions and cookies, JSON in and out, images, apk downloads and OCR. */
public class StubServer {
    public final Store store;
    private final HttpServer http;
    private final ExecutorService pool;
    private final Api api;
    private final Path downloads;
    private final Path ocrDir;
    private final AtomicInteger uploads = new AtomicInteger();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    /** Starts on 127.0.0.1:port (0 = a free port) with the seed stubs/seed.json or -Dstub.seed. */
    public static StubServer start(int port) throws IOException {
        return new StubServer(port, Paths.get(System.getProperty("stub.seed", "stubs/seed.json")));
    }

    private StubServer(int port, Path seed) throws IOException {
        store = new Store(seed);
        api = new Api(store);
        downloads = seed.toAbsolutePath().getParent().resolve("downloads");
        ocrDir = Files.createTempDirectory("stub-ocr-");
        pool = Executors.newFixedThreadPool(8, r -> { Thread t = new Thread(r, "stub-server"); t.setDaemon(true); return t; });
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        http.start();
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stub server listening on 127.0.0.1:" + s.port() + " (use it as the HTTP proxy)");
        Thread.currentThread().join();
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            if (path == null || path.isEmpty()) path = "/";
            if (method.equals("GET") && path.startsWith("/upload/")) {
                send(ex, 200, "image/png", placeholderPng(path));
            } else if (method.equals("GET") && path.startsWith("/fupload/img/")) {
                serveFile(ex, ocrDir, path.substring("/fupload/img/".length()), "image/png");
            } else if (method.equals("GET") && path.startsWith("/downloads/android/")) {
                serveFile(ex, downloads, path.substring("/downloads/android/".length()), "application/vnd.android.package-archive");
            } else if (method.equals("POST") && path.equals("/fupload/recog")) {
                byte[] body = ex.getRequestBody().readAllBytes();
                Store.Session s;
                synchronized (store) { s = session(ex); }
                sendJson(ex, 200, ocr(ex.getRequestHeaders().getFirst("Content-Type"), body), s);
            } else {
                JsonElement body = parseBody(ex.getRequestBody());
                Map<String, Object> reply;
                Store.Session s;
                synchronized (store) {
                    s = session(ex);
                    reply = api.handle(method, path, body, s);
                }
                if (reply == null) sendJson(ex, 404, Api.fail("没有这个接口"), s);
                else sendJson(ex, 200, reply, s);
            }
        } catch (Exception e) {
            e.printStackTrace();
            sendJson(ex, 500, Api.fail("服务器错误"), null);
        } finally {
            ex.close();
        }
    }

    // ---- sessions: the cookie's first segment "jhsid=<13-digit start ms><rest>" names the session ----
    private Store.Session session(HttpExchange ex) {
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        long now = Store.now();
        if (cookie != null) {
            String first = cookie.split(";")[0].trim();
            if (first.startsWith("jhsid=")) {
                Store.Session s = store.sessions.get(first.substring(6));
                if (s != null && s.start + Store.SESSION_LIFETIME_MS > now) return s;
            }
        }
        String id = String.format("%013d", now) + UUID.randomUUID().toString().replace("-", "");
        Store.Session s = new Store.Session(id, now);
        store.sessions.put(id, s);
        return s;
    }

    /** "val=" + url-encoded JSON, as a form body: an object, an array, a JSON string, or nothing. */
    private static JsonElement parseBody(InputStream in) throws IOException {
        String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        if (text.startsWith("val=")) text = URLDecoder.decode(text.substring(4).split("&")[0], "UTF-8");
        if (text.trim().isEmpty()) return JsonNull.INSTANCE;
        try {
            JsonElement e = JsonParser.parseString(text);
            return e == null ? JsonNull.INSTANCE : e;
        } catch (RuntimeException notJson) {
            return new JsonPrimitive(text);
        }
    }

    private void sendJson(HttpExchange ex, int status, Map<String, Object> reply, Store.Session s) throws IOException {
        if (s != null)
            ex.getResponseHeaders().add("Set-Cookie", "jhsid=" + s.id + "; Path=/; expires=" + Store.SESSION_LIFETIME_MS);
        send(ex, status, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) ex.getResponseBody().write(bytes);
    }

    private static void serveFile(HttpExchange ex, Path dir, String name, String type) throws IOException {
        Path f = dir.resolve(name).normalize();
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || !f.startsWith(dir) || !Files.isRegularFile(f)) {
            send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, Files.size(f));   // sets Content-Length
        Files.copy(f, ex.getResponseBody());
    }

    /** A plain one-colour PNG, the colour taken from the path, made on each request. */
    static byte[] placeholderPng(String path) throws IOException {
        BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        int rgb = 0x808080 | (path.hashCode() & 0x7f7f7f);
        for (int y = 0; y < img.getHeight(); y++)
            for (int x = 0; x < img.getWidth(); x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---- OCR: save the upload, read it with tesseract, serve it back at /fupload/img/<name> ----
    private Map<String, Object> ocr(String contentType, byte[] body) throws IOException, InterruptedException {
        byte[] image = body;
        String ext = "png";
        if (contentType != null && contentType.toLowerCase().startsWith("multipart/")) {
            Multipart.Part part = Multipart.file(contentType, body, "file");
            image = part == null ? new byte[0] : part.data;
            if (part != null && part.filename != null && part.filename.matches(".*\\.[A-Za-z0-9]{1,5}"))
                ext = part.filename.substring(part.filename.lastIndexOf('.') + 1).toLowerCase();
        }
        if (image.length == 0) return Api.fail("没有收到图片");
        String name = "ocr" + uploads.incrementAndGet() + "." + ext;
        Path file = ocrDir.resolve(name);
        Files.write(file, image);
        String text;
        try {
            text = tesseract(file);
        } catch (IOException noTesseract) {
            return Api.fail("识别服务不可用");
        }
        if (text.isEmpty()) return Api.fail("图片无法识别");
        return Api.ok("val", text, "img", "/fupload/img/" + name);
    }

    /** Runs Debian's tesseract (chi_sim+eng) and tidies its text: one line, no spaces between CJK characters. */
    static String tesseract(Path image) throws IOException, InterruptedException {
        Process p = new ProcessBuilder("tesseract", image.toString(), "stdout", "-l", "chi_sim+eng")
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        byte[] out = p.getInputStream().readAllBytes();
        if (!p.waitFor(60, TimeUnit.SECONDS)) p.destroyForcibly();
        String cjk = "[\\p{IsHan}\\p{InCJKSymbolsAndPunctuation}\\p{InHalfwidthAndFullwidthForms}]";
        return new String(out, StandardCharsets.UTF_8).replaceAll("\\s+", " ")
                .replaceAll("(?<=" + cjk + ") (?=" + cjk + ")", "").trim();
    }

    /** Just enough multipart/form-data to find one part. */
    static class Multipart {
        static class Part { String name, filename; byte[] data; }

        /** The part named want, else the first part with a filename; null when there is none. */
        static Part file(String contentType, byte[] body, String want) {
            String boundary = null;
            for (String piece : contentType.split(";")) {
                piece = piece.trim();
                if (piece.toLowerCase().startsWith("boundary=")) boundary = piece.substring(9).replace("\"", "");
            }
            if (boundary == null) return null;
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            Part first = null;
            int at = indexOf(body, delim, 0);
            while (at >= 0) {
                int headStart = at + delim.length;
                if (headStart + 2 <= body.length && body[headStart] == '-' && body[headStart + 1] == '-') break;
                headStart += 2;   // CRLF after the delimiter
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
                int next = indexOf(body, delim, headStart);
                if (headEnd < 0 || next < 0) break;
                String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
                Part part = new Part();
                part.name = attr(head, "name");
                part.filename = attr(head, "filename");
                int dataEnd = next - 2;   // CRLF before the next delimiter
                part.data = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, dataEnd));
                if (want.equals(part.name)) return part;
                if (first == null && part.filename != null) first = part;
                at = next;
            }
            return first;
        }

        private static String attr(String head, String key) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?i)[; ]" + key + "=\"([^\"]*)\"").matcher(head);
            return m.find() ? m.group(1) : null;
        }

        private static int indexOf(byte[] hay, byte[] needle, int from) {
            outer:
            for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
                for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
                return i;
            }
            return -1;
        }
    }
}
