package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the maker's backend, which can't be had here: an in-memory HTTP server on a
 * loopback port with just the endpoints the app calls. Each part's endpoints live in their own
 * class and keep their data here in memory.
 */
public class BackendServer {

    /** One endpoint: the request's query and form parameters in, the JSON reply out. */
    public interface Endpoint {
        String handle(Map<String, String> params) throws Exception;
    }

    private final HttpServer server;
    public final CollectEndpoints collect = new CollectEndpoints();
    public final LessonEndpoints lesson = new LessonEndpoints();
    public final UploadEndpoints upload = new UploadEndpoints();
    public final FlowerEndpoints flower = new FlowerEndpoints();
    public final NoteEndpoints note = new NoteEndpoints();
    public final CloudDiskEndpoints cloudDisk = new CloudDiskEndpoints();
    public final LiveEndpoints live = new LiveEndpoints();

    private BackendServer(HttpServer server) {
        this.server = server;
    }

    public static BackendServer start() throws IOException {
        BackendServer backend = new BackendServer(
                HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0));
        backend.collect.register(backend);
        backend.lesson.register(backend);
        backend.upload.register(backend);
        backend.flower.register(backend);
        backend.note.register(backend);
        backend.cloudDisk.register(backend);
        backend.live.register(backend);
        backend.server.start();
        return backend;
    }

    public String url() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public void route(String path, Endpoint endpoint) {
        server.createContext("/" + path, exchange -> {
            byte[] reply;
            int status = 200;
            try {
                reply = endpoint.handle(params(exchange)).getBytes(StandardCharsets.UTF_8);
            } catch (Exception e) {
                status = 400;
                reply = String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8);
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
    }

    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            in.transferTo(body);
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parse(body.toString(StandardCharsets.UTF_8), params);
        }
        return params;
    }

    private static void parse(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }
}
