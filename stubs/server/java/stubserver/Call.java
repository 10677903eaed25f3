// Part of the stand-in for the app's servers (REST API, sign-in server, H5 web server): one request and its answer.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Wraps one HttpExchange: path parameters, query, JSON or form body, the signed-in account, and
 * the answers the app reads (JSON, 204, the {"error":{...}} shape that ServerException parses,
 * HTML).
 */
class Call {

    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    final HttpExchange exchange;
    final String method;
    final String path;
    final Map<String, String> pathParams = new HashMap<>();
    final Map<String, String> query;
    final byte[] body;
    /** Set by the router for routes that need a token. */
    Store.Account user;
    int status;

    Call(HttpExchange exchange) throws IOException {
        this.exchange = exchange;
        this.method = exchange.getRequestMethod().toUpperCase();
        this.path = exchange.getRequestURI().getPath();
        this.query = parseForm(exchange.getRequestURI().getRawQuery());
        this.body = exchange.getRequestBody().readAllBytes();
    }

    String param(String name) {
        return pathParams.get(name);
    }

    String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    /** The body as a JSON object; an empty body gives an empty object, other JSON gives null. */
    JsonObject json() {
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) {
            return new JsonObject();
        }
        try {
            JsonElement element = JsonParser.parseString(text);
            return element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    Map<String, String> form() {
        return parseForm(new String(body, StandardCharsets.UTF_8));
    }

    /** The device id the app sends on every call, else the caller's address. */
    String clientKey() {
        String device = header("Welranex_Identity");
        return device != null && !device.isEmpty() ? device : exchange.getRemoteAddress().getAddress().getHostAddress();
    }

    String baseUrl() {
        String host = header("Host");
        return "http://" + (host != null ? host : "127.0.0.1:" + exchange.getLocalAddress().getPort());
    }

    void json(int status, JsonElement element) throws IOException {
        send(status, "application/json; charset=utf-8", GSON.toJson(element).getBytes(StandardCharsets.UTF_8));
    }

    void noContent() throws IOException {
        status = 204;
        exchange.sendResponseHeaders(204, -1);
        exchange.close();
    }

    /** The error body that ServerException.get reads: code, message, details, data, validationErrors. */
    void error(int status, String code, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        error.add("details", JsonNull.INSTANCE);
        error.add("data", new JsonObject());
        error.add("validationErrors", JsonNull.INSTANCE);
        JsonObject wrapper = new JsonObject();
        wrapper.add("error", error);
        json(status, wrapper);
    }

    /** A 400 whose message names the field; ServerException shows the first validation error. */
    void invalid(String field, String message) throws IOException {
        JsonObject item = new JsonObject();
        item.addProperty("message", message);
        JsonArray members = new JsonArray();
        members.add(field);
        item.add("members", members);
        JsonArray errors = new JsonArray();
        errors.add(item);
        JsonObject error = new JsonObject();
        error.addProperty("code", "Validation");
        error.addProperty("message", "Your request is not valid!");
        error.add("details", JsonNull.INSTANCE);
        error.add("data", new JsonObject());
        error.add("validationErrors", errors);
        JsonObject wrapper = new JsonObject();
        wrapper.add("error", error);
        json(400, wrapper);
    }

    void html(int status, String title, String body) throws IOException {
        String page = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + escape(title)
                + "</title></head>\n<body><h1>" + escape(title) + "</h1>\n" + body + "</body></html>\n";
        send(status, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    void send(int status, String contentType, byte[] data) throws IOException {
        this.status = status;
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static Map<String, String> parseForm(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    /** The time now as every handler writes it: UTC with milliseconds, the most the app reads. */
    static String now() {
        return TIME.format(Instant.now());
    }

    /** A string member of a JSON object, or null when it is missing or JSON null. */
    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** The whole number the query holds under the key, or the fallback when it holds none. */
    int number(String key, int fallback) {
        String s = query.get(key);
        try {
            return s == null ? fallback : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** The part of all that ?SkipCount and MaxResultCount (10 when not given) ask for. */
    <T> List<T> page(List<T> all) {
        int skip = Math.min(all.size(), Math.max(0, number("SkipCount", 0)));
        int max = Math.max(0, number("MaxResultCount", 10));
        return all.subList(skip, (int) Math.min(all.size(), (long) skip + max));
    }

    /** {items, totalCount}: the page of all that the query asks for, and how many there are in all. */
    JsonObject pack(Iterable<? extends JsonElement> all) {
        List<JsonElement> list = new ArrayList<>();
        all.forEach(list::add);
        JsonArray items = new JsonArray();
        page(list).forEach(items::add);
        JsonObject pack = new JsonObject();
        pack.add("items", items);
        pack.addProperty("totalCount", list.size());
        return pack;
    }
}
