// Stand-in helper: one HTTP call to a stand-in server (parameters in, JSON/text/bytes out).
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

/**
 * Wraps an HttpExchange: the host it was sent to, its path, its parameters (query string and
 * url-encoded or JSON form body merged; body wins) and a few ways to answer.
 */
final class Request {

    final HttpExchange exchange;
    final String host;
    final String path;
    private final Map<String, String> params = new HashMap<>();

    Request(HttpExchange exchange) throws IOException {
        this.exchange = exchange;
        String hostHeader = exchange.getRequestHeaders().getFirst("Host");
        this.host = hostHeader == null ? "" : hostHeader.replaceAll(":\\d+$", "").toLowerCase();
        this.path = exchange.getRequestURI().getPath();
        parseForm(exchange.getRequestURI().getRawQuery());

        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (type.contains("application/json") && body.trim().startsWith("{")) {
            for (Map.Entry<String, JsonElement> entry : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                JsonElement value = entry.getValue();
                params.put(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
            }
        } else if (!body.isEmpty()) {
            parseForm(body);
        }
    }

    private void parseForm(String form) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int equals = pair.indexOf('=');
            String name = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            params.put(decode(name), decode(value));
        }
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return text;
        }
    }

    /** The parameter's value, or null when it is missing or empty. */
    String param(String name) {
        String value = params.get(name);
        return value == null || value.isEmpty() ? null : value;
    }

    /** The parameter's value as sent (possibly empty), or null when it is missing. */
    String raw(String name) {
        return params.get(name);
    }

    /** The first of the given parameter names that has a value, or null. */
    String param(String name, String alias) {
        return param(name) != null ? param(name) : param(alias);
    }

    int intParam(String name, int fallback) {
        try {
            return Integer.parseInt(param(name));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    /** The path's segments after the leading slash, e.g. "/user/x/videos" gives [user, x, videos]. */
    String[] segments() {
        return path.replaceAll("^/+|/+$", "").split("/+");
    }

    void json(int status, JsonElement body) throws IOException {
        send(status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    void text(int status, String type, String body) throws IOException {
        send(status, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    /** Answers a file of the folder by name (no sub-folders), or 404. */
    void file(Path folder, String name) throws IOException {
        Path file = folder.resolve(name).normalize();
        if (name.contains("/") || name.startsWith(".") || !Files.isRegularFile(file)) {
            notFound();
            return;
        }
        send(200, contentType(name), Files.readAllBytes(file));
    }

    void notFound() throws IOException {
        text(404, "text/plain", "Not Found");
    }

    void send(int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static String contentType(String name) {
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        switch (extension) {
            case "png": return "image/png";
            case "jpg": return "image/jpeg";
            case "xml": return "application/xml";
            case "json": return "application/json";
            case "html": return "text/html";
            case "3gp": return "video/3gpp";
            case "zip": return "application/zip";
            default: return "application/octet-stream";
        }
    }

    /** Builds a JSON object from name/value pairs; values may be strings, numbers, booleans, JSON or null. */
    static JsonObject obj(Object... namesAndValues) {
        JsonObject object = new JsonObject();
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            object.add((String) namesAndValues[i], StandInServers.GSON.toJsonTree(namesAndValues[i + 1]));
        }
        return object;
    }
}
