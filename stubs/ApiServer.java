/*
 * Stand-in for the app's server API (Constants.SERVER_URL), which can't be had here. It does the
 * real work of the two actions that the app calls, "login" and "sync_cards", on data kept in
 * memory while it runs. Start: java stubs/ApiServer.java <port>; the app reaches it through the
 * JVM's proxy settings (http.proxyHost, http.proxyPort), so it answers every path it is asked for.
 * Tests start it in-process with ApiServer.start(0). It reads and writes JSON with Gson, so Gson's
 * jar is on its class path.
 */

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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
        JsonArray images;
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
            answer = answer(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))).toString();
        } catch (RuntimeException e) {
            answer = status("400", e.getMessage()).toString();
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonObject form(String body) {
        JsonObject form = new JsonObject();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.addProperty(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static String field(JsonObject fields, String name) {
        JsonElement value = fields.get(name);
        if (value == null || value.isJsonNull() || value.getAsString().isEmpty()) {
            throw new IllegalArgumentException("Missing field: " + name);
        }
        return value.getAsString();
    }

    private static boolean flag(JsonObject row, String name) {
        return row.has(name) && row.get(name).isJsonPrimitive() && row.get(name).getAsString().equals("1");
    }

    private static JsonObject status(String code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status_code", code);
        answer.addProperty("message", message);
        return answer;
    }

    private synchronized JsonObject answer(JsonObject form) {
        String action = field(form, "action");
        if (action.equals("login")) {
            int userId = users.computeIfAbsent(field(form, "device_id"), device -> users.size() + 1);
            cards.putIfAbsent(userId, new LinkedHashMap<>());
            JsonObject answer = status("200", "Login successful");
            JsonObject authentication = new JsonObject();
            authentication.addProperty("id", String.valueOf(userId));
            answer.add("get_authentication", authentication);
            return answer;
        }
        if (!action.equals("sync_cards")) {
            throw new IllegalArgumentException("Unknown action: " + action);
        }
        Map<Integer, Card> mine = cards.get(Integer.valueOf(field(form, "user_id")));
        if (mine == null) {
            throw new IllegalArgumentException("Unknown user");
        }
        boolean allData = field(form, "all_data").equals("1");
        List<Integer> created = new ArrayList<>();
        for (JsonElement item : JsonParser.parseString(field(form, "card_data")).getAsJsonArray()) {
            JsonObject row = item.getAsJsonObject();
            if (row.isEmpty()) {
                continue;
            }
            if (flag(row, "is_create")) {
                mine.put(nextCardId, card(row, new Card()));
                created.add(nextCardId++);
            } else {
                int cardId = Integer.parseInt(field(row, "card_id"));
                if (flag(row, "is_delete")) {
                    mine.remove(cardId);
                } else if (flag(row, "is_update") && mine.containsKey(cardId)) {
                    card(row, mine.get(cardId));
                }
            }
        }
        JsonArray response = new JsonArray();
        for (Integer id : allData ? new ArrayList<>(mine.keySet()) : created) {
            Card card = mine.get(id);
            JsonObject item = new JsonObject();
            item.addProperty("id", id);
            item.addProperty("category", card.category);
            JsonArray images = new JsonArray();
            for (JsonElement image : card.images) {
                JsonObject path = new JsonObject();
                path.addProperty("path_base_64", image.getAsString());
                images.add(path);
            }
            item.add("images", images);
            response.add(item);
        }
        JsonObject answer = status("200", "Cards synchronized");
        answer.add("response", response);
        return answer;
    }

    private static Card card(JsonObject row, Card card) {
        card.category = field(row, "category");
        card.images = row.has("image") ? row.getAsJsonArray("image") : new JsonArray();
        return card;
    }
}
