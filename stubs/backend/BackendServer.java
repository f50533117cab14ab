// Stand-in for the app's own server (BasicUtil.WEBSERVER_URL_FRONT: the /Dapi API, the h5 pages, images,
// the update APK), including the parts the app calls through helpers without naming them (AppApplication's
// task calls, share statistics, register award, the game centre's ApiClient, the TuiA lottery). A plain JDK
// HttpServer on 127.0.0.1; state in memory (BackendState), content from seed.json.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer {

    private final HttpServer server;
    private final ExecutorService executor;
    private final BackendState state;

    private BackendServer(HttpServer server, ExecutorService executor, BackendState state) {
        this.server = server;
        this.executor = executor;
        this.state = state;
    }

    /** Starts on 127.0.0.1 at the given port (0: any free one). */
    public static BackendServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        BackendServer backend = new BackendServer(server, executor, new BackendState(base));
        server.createContext("/", backend::handle);
        server.start();
        log("started at " + base);
        return backend;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The value for BasicUtil.WEBSERVER_URL_FRONT: "http://127.0.0.1:PORT/" (ends with a slash, like the app's). */
    public String baseUrl() {
        return state.base;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The last SMS code issued for a phone (the SMS gateway is a stand-in), or null. */
    public String lastSmsCode(String phone) {
        return state.lastSmsCode(phone);
    }

    /** A user by token or phone, or null. Tests read and set coins and cash through it. */
    public BackendState.User user(String tokenOrPhone) {
        return state.findUser(tokenOrPhone);
    }

    /** Moves the server's calendar on by whole days (sign-in cycle, daily tasks and limits). */
    public void advanceDays(int days) {
        state.advanceDays(days);
    }

    /** How many exposure reports the TuiA lottery page has sent (the ad service is part of this stand-in). */
    public int tuiaReports() {
        return state.tuiaReports();
    }

    static void log(String message) {
        System.out.println("[backend] " + message);
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        try {
            // The raw target keeps a leading "//" (the JDK would read "//Dapi/..." as an authority).
            String raw = exchange.getRequestURI().toString();
            int q = raw.indexOf('?');
            String rawPath = q >= 0 ? raw.substring(0, q) : raw;
            String query = q >= 0 ? raw.substring(q + 1) : null;
            if (rawPath.startsWith("http://") || rawPath.startsWith("https://")) {
                rawPath = rawPath.substring(rawPath.indexOf('/', rawPath.indexOf("//") + 2));
            }
            String path = rawPath.replaceAll("/{2,}", "/");
            if (path.isEmpty()) {
                path = "/";
            }
            Request request = new Request(exchange.getRequestMethod(), path);
            if (query != null) {
                parseUrlEncoded(query, request.params);
            }
            byte[] body = readAll(exchange.getRequestBody());
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if (body.length > 0 && contentType != null) {
                String lower = contentType.toLowerCase(Locale.ROOT);
                if (lower.startsWith("multipart/form-data")) {
                    parseMultipart(body, contentType, request);
                } else if (lower.startsWith("application/json")) {
                    JSONObject json = new JSONObject(new String(body, StandardCharsets.UTF_8));
                    for (java.util.Iterator<String> it = json.keys(); it.hasNext(); ) {
                        String key = it.next();
                        request.params.put(key, String.valueOf(json.get(key)));
                    }
                } else {
                    parseUrlEncoded(new String(body, StandardCharsets.UTF_8), request.params);
                }
            }
            log(request.method + " " + path + " " + request.params.keySet());
            BackendState.Reply reply = state.dispatch(request);
            byte[] bytes = reply.body;
            exchange.getResponseHeaders().set("Content-Type", reply.contentType);
            boolean head = "HEAD".equals(request.method);
            exchange.sendResponseHeaders(reply.status, head ? -1 : (bytes.length == 0 ? -1 : bytes.length));
            if (!head && bytes.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            byte[] bytes = ("{\"code\":500,\"msg\":\"" + e.getClass().getSimpleName() + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(500, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } finally {
            exchange.close();
        }
    }

    /** One request: path with single slashes, text parameters, uploaded files. */
    static class Request {
        final String method;
        final String path;
        final Map<String, String> params = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();

        Request(String method, String path) {
            this.method = method;
            this.path = path;
        }

        String param(String name) {
            return params.get(name);
        }

        int intParam(String name, int fallback) {
            String value = params.get(name);
            if (value == null || value.trim().isEmpty()) {
                return fallback;
            }
            try {
                return (int) Double.parseDouble(value.trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseUrlEncoded(String text, Map<String, String> into) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq >= 0 ? pair.substring(0, eq) : pair;
            String value = eq >= 0 ? pair.substring(eq + 1) : "";
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** multipart/form-data as httpmime writes it: text parts become parameters, file parts files. */
    private static void parseMultipart(byte[] body, String contentType, Request request) {
        String boundary = null;
        for (String piece : contentType.split(";")) {
            piece = piece.trim();
            if (piece.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                boundary = piece.substring(9).replace("\"", "");
            }
        }
        if (boundary == null) {
            return;
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > next) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int dataStart = headerEnd + 4;
            int dataEnd = next - 2; // CRLF before the next delimiter
            String name = headerValue(headers, "name");
            String filename = headerValue(headers, "filename");
            if (name != null && dataEnd >= dataStart) {
                byte[] data = java.util.Arrays.copyOfRange(body, dataStart, dataEnd);
                if (filename != null) {
                    request.files.put(name, data);
                } else {
                    request.params.put(name, new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String headerValue(String headers, String key) {
        for (String line : headers.split("\r\n")) {
            if (!line.toLowerCase(Locale.ROOT).startsWith("content-disposition")) {
                continue;
            }
            for (String piece : line.split(";")) {
                piece = piece.trim();
                if (piece.startsWith(key + "=")) {
                    return piece.substring(key.length() + 1).replace("\"", "");
                }
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
