/*
 * Stand-in for SAP's OData service, for trying the back end on this machine; it is not SAP.
 * JDK only: java stubs/SapStub.java [port] (default 8090). One in-memory collection per path.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class SapStub {

    private static final String SESSION_COOKIE = "SAP_SESSIONID";
    /**
     * This stub honours only a single `Field eq 'value'` clause and ignores other query options
     * such as $top. SAP's OData $filter also accepts other operators and and/or combinations.
     */
    private static final Pattern FILTER = Pattern.compile("\\$filter=(\\w+) eq '((?:[^']|'')*)'");
    private static final Pattern MEMBER = Pattern.compile(
            "\\s*\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*(\"(?:[^\"\\\\]|\\\\.)*\"|[^,}\\s]+)\\s*(,|})");

    private static final Map<String, List<Map<String, Object>>> collections = new HashMap<>();
    private static final Map<String, String> tokenBySession = new HashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", SapStub::handle);
        server.start();
        System.out.println("SAP stand-in on port " + port);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        // Any path becomes an empty collection on first use, so an unknown entity set gives empty
        // results here instead of the not-found error an OData service returns.
        List<Map<String, Object>> collection = collections.computeIfAbsent(path, p -> new ArrayList<>());
        try {
            if ("GET".equals(exchange.getRequestMethod())) {
                if ("fetch".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("x-csrf-token"))) {
                    String session = UUID.randomUUID().toString();
                    String token = UUID.randomUUID().toString();
                    tokenBySession.put(session, token);
                    exchange.getResponseHeaders().add("x-csrf-token", token);
                    exchange.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + session + "; Path=/");
                }
                List<Map<String, Object>> results = new ArrayList<>(collection);
                Matcher filter = FILTER.matcher(String.valueOf(exchange.getRequestURI().getQuery()));
                if (filter.find()) {
                    String value = filter.group(2).replace("''", "'");
                    results.removeIf(entry -> !value.equals(entry.get(filter.group(1))));
                }
                send(exchange, 200, Map.of("d", Map.of("results", results)));
            } else if ("POST".equals(exchange.getRequestMethod())) {
                String token = tokenBySession.get(session(exchange));
                // The stub checks only the token tied to the session cookie and never asks for
                // credentials, unlike SAP's OData services, which require an authenticated user.
                if (token == null || !token.equals(exchange.getRequestHeaders().getFirst("x-csrf-token"))) {
                    send(exchange, 403, Map.of("error", "CSRF token validation failed"));
                    return;
                }
                Map<String, Object> entry = parseObject(
                        new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                String objectId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
                String type = path.substring(path.lastIndexOf('/') + 1).replace("Collection", "");
                entry.put("ObjectID", objectId);
                entry.put("__metadata", Map.of("uri", path + "('" + objectId + "')", "type", "sap." + type));
                collection.add(entry);
                send(exchange, 201, Map.of("d", Map.of("results", entry)));
            } else {
                send(exchange, 405, Map.of("error", "method not allowed"));
            }
        } catch (IllegalArgumentException e) {
            send(exchange, 400, Map.of("error", e.getMessage()));
        }
    }

    /** The session named by any of the request's Cookie headers, or null. */
    private static String session(HttpExchange exchange) {
        for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String cookie : header.split(";")) {
                if (cookie.trim().startsWith(SESSION_COOKIE + "=")) {
                    return cookie.trim().substring(SESSION_COOKIE.length() + 1);
                }
            }
        }
        return null;
    }

    /** Reads a flat JSON object whose values are strings, numbers, booleans or null. */
    private static Map<String, Object> parseObject(String json) {
        String body = json.trim();
        Map<String, Object> object = new LinkedHashMap<>();
        if (body.matches("\\{\\s*}")) {
            return object;
        }
        Matcher member = MEMBER.matcher(body);
        int at = 1;
        while (body.startsWith("{") && member.find(at) && member.start() == at) {
            String value = member.group(2);
            object.put(unescape(member.group(1)), value.startsWith("\"")
                    ? unescape(value.substring(1, value.length() - 1))
                    : "null".equals(value) ? null
                    : "true".equals(value) || "false".equals(value) ? (Object) Boolean.valueOf(value)
                    : new BigDecimal(value));
            at = member.end();
            if ("}".equals(member.group(3))) {
                return object;
            }
        }
        throw new IllegalArgumentException("unreadable JSON object at " + at);
    }

    private static String unescape(String s) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\') {
                c = s.charAt(++i);
                if (c == 'u') {
                    c = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
                    i += 4;
                } else if ("bfnrt".indexOf(c) >= 0) {
                    c = "\b\f\n\r\t".charAt("bfnrt".indexOf(c));
                }
            }
            out.append(c);
        }
        return out.toString();
    }

    private static String json(Object value) {
        if (value instanceof Map) {
            return ((Map<?, ?>) value).entrySet().stream().map(e -> json(e.getKey()) + ":" + json(e.getValue()))
                    .collect(Collectors.joining(",", "{", "}"));
        }
        if (value instanceof List) {
            return ((List<?>) value).stream().map(SapStub::json).collect(Collectors.joining(",", "[", "]"));
        }
        if (value instanceof String) {
            StringBuilder out = new StringBuilder("\"");
            for (char c : ((String) value).toCharArray()) {
                out.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : c);
            }
            return out.append('"').toString();
        }
        return String.valueOf(value);
    }

    private static void send(HttpExchange exchange, int status, Object body) throws IOException {
        byte[] bytes = json(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
