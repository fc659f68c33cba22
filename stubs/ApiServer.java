/*
 * Stand-in for the app's server API (Constants.SERVER_URL), which can't be had here. It does the
 * real work of the two actions that the app calls, "login" and "sync_cards", on data kept in
 * memory while it runs. Start: java stubs/ApiServer.java <port>; the app reaches it through the
 * JVM's proxy settings (http.proxyHost, http.proxyPort), so it answers every path it is asked for.
 * Tests start it in-process with ApiServer.start(0).
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ApiServer {

    private static final class Card {
        String category;
        List<Object> images;
    }

    private final HttpServer server;
    /** The user id of each device_id. */
    private final Map<String, Integer> users = new HashMap<>();
    /** The cards of each user id, by card id, in the order they were made. */
    private final Map<Integer, Map<Integer, Card>> cards = new HashMap<>();
    private int nextCardId = 1;

    private ApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static ApiServer start(int port) throws IOException {
        return new ApiServer(port);
    }

    public static void main(String[] args) throws IOException {
        System.out.println("ApiServer listening on port " + start(Integer.parseInt(args[0])).port());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String answer;
        try {
            answer = answer(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        } catch (IllegalArgumentException | ClassCastException e) {
            answer = "{\"status_code\":\"400\",\"message\":" + quote(e.getMessage()) + "}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static String field(Map<?, ?> fields, String name) {
        Object value = fields.get(name);
        if (value == null || value.toString().isEmpty()) {
            throw new IllegalArgumentException("Missing field: " + name);
        }
        return value.toString();
    }

    private synchronized String answer(Map<String, String> form) {
        String action = field(form, "action");
        if (action.equals("login")) {
            int userId = users.computeIfAbsent(field(form, "device_id"), device -> users.size() + 1);
            cards.putIfAbsent(userId, new LinkedHashMap<>());
            return "{\"status_code\":\"200\",\"message\":\"Login successful\",\"get_authentication\":{\"id\":\"" + userId + "\"}}";
        }
        if (!action.equals("sync_cards")) {
            throw new IllegalArgumentException("Unknown action: " + action);
        }
        Map<Integer, Card> mine = cards.get(Integer.valueOf(field(form, "user_id")));
        if (mine == null) {
            throw new IllegalArgumentException("Unknown user");
        }
        boolean allData = field(form, "all_data").equals("1");
        List<?> rows = (List<?>) new Json(field(form, "card_data")).read();
        List<Integer> created = new ArrayList<>();
        for (Object item : rows) {
            Map<?, ?> row = (Map<?, ?>) item;
            if (row.isEmpty()) {
                continue;
            }
            if ("1".equals(row.get("is_create"))) {
                mine.put(nextCardId, card(row, new Card()));
                created.add(nextCardId++);
            } else {
                int cardId = Integer.parseInt(field(row, "card_id"));
                if ("1".equals(row.get("is_delete"))) {
                    mine.remove(cardId);
                } else if ("1".equals(row.get("is_update")) && mine.containsKey(cardId)) {
                    card(row, mine.get(cardId));
                }
            }
        }
        StringBuilder out = new StringBuilder("{\"status_code\":\"200\",\"message\":\"Cards synchronized\",\"response\":[");
        for (Integer id : allData ? new ArrayList<>(mine.keySet()) : created) {
            Card card = mine.get(id);
            out.append(out.charAt(out.length() - 1) == '[' ? "" : ",")
                    .append("{\"id\":").append(id).append(",\"category\":").append(quote(card.category)).append(",\"images\":[");
            for (int i = 0; i < card.images.size(); i++) {
                out.append(i == 0 ? "" : ",").append("{\"path_base_64\":").append(quote(card.images.get(i).toString())).append("}");
            }
            out.append("]}");
        }
        return out.append("]}").toString();
    }

    @SuppressWarnings("unchecked")
    private static Card card(Map<?, ?> row, Card card) {
        card.category = field(row, "category");
        card.images = row.containsKey("image") ? (List<Object>) row.get("image") : new ArrayList<>();
        return card;
    }

    private static String quote(String text) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }

    /** Reads JSON: objects become maps, arrays lists, and strings, numbers and literals their text. */
    private static final class Json {
        private final String text;
        private int at;

        Json(String text) {
            this.text = text;
        }

        Object read() {
            Object value = value();
            if (skip() != text.length()) {
                throw error();
            }
            return value;
        }

        private int skip() {
            while (at < text.length() && Character.isWhitespace(text.charAt(at))) {
                at++;
            }
            return at;
        }

        private boolean take(char c) {
            if (skip() < text.length() && text.charAt(at) == c) {
                at++;
                return true;
            }
            return false;
        }

        private void expect(char c) {
            if (!take(c)) {
                throw error();
            }
        }

        private IllegalArgumentException error() {
            return new IllegalArgumentException("Invalid JSON at " + at);
        }

        private Object value() {
            if (take('{')) {
                Map<String, Object> map = new LinkedHashMap<>();
                if (!take('}')) {
                    do {
                        skip();
                        String key = string();
                        expect(':');
                        map.put(key, value());
                    } while (take(','));
                    expect('}');
                }
                return map;
            }
            if (take('[')) {
                List<Object> list = new ArrayList<>();
                if (!take(']')) {
                    do {
                        list.add(value());
                    } while (take(','));
                    expect(']');
                }
                return list;
            }
            if (skip() < text.length() && text.charAt(at) == '"') {
                return string();
            }
            int start = at;
            while (at < text.length() && "+-.0123456789eEtrufalsn".indexOf(text.charAt(at)) >= 0) {
                at++;
            }
            if (start == at) {
                throw error();
            }
            return text.substring(start, at);
        }

        private String string() {
            if (at >= text.length() || text.charAt(at++) != '"') {
                throw error();
            }
            StringBuilder out = new StringBuilder();
            while (at < text.length() && text.charAt(at) != '"') {
                char c = text.charAt(at++);
                if (c == '\\' && at < text.length()) {
                    char e = text.charAt(at++);
                    if (e == 'u' && at + 4 <= text.length()) {
                        c = (char) Integer.parseInt(text.substring(at, at + 4), 16);
                        at += 4;
                    } else {
                        c = "bfnrt".indexOf(e) >= 0 ? "\b\f\n\r\t".charAt("bfnrt".indexOf(e)) : e;
                    }
                }
                out.append(c);
            }
            expect('"');
            return out.toString();
        }
    }
}
