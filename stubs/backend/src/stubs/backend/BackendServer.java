// Stand-in for the app's backend (the server behind the mashups, which can't be had), see README. A small HTTP
// server on 127.0.0.1 that answers each mashup call from records that its user writes: one JSON file per mashup
// name in a data folder (<mashup>.json), holding one record or an array of them. A record is
//   {"params": {"username": "ana", ...}, "httpStatus": 200, "response": {...}}
// "params" (optional) names the call parameters that must be equal for the record to answer; the first record
// that matches answers {"response": <its response>} with its httpStatus (200 unless given). An unknown mashup or
// a call that no record matches gets an error answer (HTTP 404). Push registrations are the mashup "register".
// Run: java -cp target/classes stubs.backend.BackendServer <data folder> [port]
package stubs.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class BackendServer {

    private final HttpServer server;
    private final Path dataFolder;

    private BackendServer(HttpServer server, Path dataFolder) {
        this.server = server;
        this.dataFolder = dataFolder;
    }

    /** Starts the stand-in on 127.0.0.1 at the port (0 takes a free one), answering from the records in dataFolder. */
    public static BackendServer start(Path dataFolder, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        BackendServer backend = new BackendServer(server, dataFolder);
        server.createContext("/", backend::handleMashup);
        Office365StandIn.register(backend);
        server.start();
        return backend;
    }

    public HttpServer httpServer() {
        return server;
    }

    public Path dataFolder() {
        return dataFolder;
    }

    /** The base URL to give the app (the zubron.baseUrl setting). */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handleMashup(HttpExchange exchange) throws IOException {
        // paths: /<apiVersion>/mashup/<name> and /<apiVersion>/register
        String[] parts = exchange.getRequestURI().getPath().split("/");
        String name = null;
        if (parts.length == 4 && parts[2].equals("mashup")) {
            name = parts[3];
        } else if (parts.length == 3 && parts[2].equals("register")) {
            name = "register";
        }
        if (name == null || name.contains("..")) {
            send(exchange, 404, error("unknown path " + exchange.getRequestURI().getPath()));
            return;
        }
        Map<String, Object> params = Collections.emptyMap();
        String body = readBody(exchange);
        if (!body.isEmpty()) {
            Map<?, ?> request = (Map<?, ?>) Json.parse(body);
            Object given = name.equals("register") ? request : request.get("params");
            if (given instanceof Map) {
                params = asStringMap((Map<?, ?>) given);
            }
        }
        Path file = dataFolder.resolve(name + ".json");
        if (!Files.isRegularFile(file)) {
            send(exchange, 404, error("unknown mashup " + name));
            return;
        }
        Object records = Json.parse(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
        List<?> list = records instanceof List ? (List<?>) records : Collections.singletonList(records);
        for (Object item : list) {
            Map<?, ?> record = (Map<?, ?>) item;
            if (matches(record.get("params"), params)) {
                Object status = record.get("httpStatus");
                Map<String, Object> answer = new LinkedHashMap<>();
                answer.put("response", record.get("response"));
                send(exchange, status == null ? 200 : ((Number) status).intValue(), Json.write(answer));
                return;
            }
        }
        send(exchange, 404, error("no record of " + name + " answers " + Json.write(params)));
    }

    private static boolean matches(Object wanted, Map<String, Object> params) {
        if (!(wanted instanceof Map)) {
            return true;
        }
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) wanted).entrySet()) {
            Object value = params.get(String.valueOf(entry.getKey()));
            if (!String.valueOf(entry.getValue()).equals(String.valueOf(value))) {
                return false;
            }
        }
        return true;
    }

    private static Map<String, Object> asStringMap(Map<?, ?> map) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            Object value = entry.getValue();
            out.put(String.valueOf(entry.getKey()), value instanceof Map || value instanceof List ? Json.write(value) : value);
        }
        return out;
    }

    private static String error(String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("error", message);
        return Json.write(answer);
    }

    public static String readBody(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    public static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        Path data = Paths.get(args.length > 0 ? args[0] : "stubs/backend/data");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8480;
        BackendServer backend = start(data, port);
        System.out.println("Backend stand-in on " + backend.baseUrl() + " answering from " + data.toAbsolutePath());
    }
}
