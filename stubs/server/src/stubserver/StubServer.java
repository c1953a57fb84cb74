/*
 * Stand-in for the two backends the project talks to, the app's and the offer SDK's, which can't
 * be had: one small HTTP server on 127.0.0.1 keeping users, sessions, points and history in
 * memory, with the catalogue (offer walls, rewards) read from catalogue.json beside it and the
 * placeholder images served from img/.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

public class StubServer {

    public static final int PORT = 8642;
    static final String COOKIE = "irongift";
    static final int PAGE_SIZE = 10;

    /** A user of the app's backend. */
    public static class User {
        public String userId, type = "NORMAL", accountId, email, password, fname, lname, inviteCode = "", agent;
        public int points;
        public final List<JsonObject> pointsHistory = new ArrayList<>();
        public final List<JsonObject> rewardHistory = new ArrayList<>();
        public final List<JsonObject> transactions = new ArrayList<>();
    }

    private final File dir;
    private final HttpServer server;
    private final JsonObject catalogue;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final List<JsonObject> supportRequests = new ArrayList<>();
    private int nextUserId = 1001;

    public StubServer(File dir, int port) throws IOException {
        this.dir = dir;
        catalogue = new JsonParser().parse(Files.newBufferedReader(new File(dir, "catalogue.json").toPath()))
                .getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public static void main(String[] args) throws IOException {
        new StubServer(new File(args.length > 0 ? args[0] : "stubs/server"), PORT);
        System.out.println("stub server on http://127.0.0.1:" + PORT + "/");
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized User user(String email) {
        for (User user : users.values()) {
            if (email.equals(user.email)) {
                return user;
            }
        }
        return null;
    }

    public synchronized List<JsonObject> supportRequests() {
        return new ArrayList<>(supportRequests);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(1);
            if (path.startsWith("img/")) {
                File image = new File(dir, path);
                send(exchange, image.isFile() ? 200 : 404, image.isFile() ? Files.readAllBytes(image.toPath()) : new byte[0]);
                return;
            }
            Map<String, String> fields = form(exchange.getRequestURI().getRawQuery());
            byte[] body = readAll(exchange.getRequestBody());
            synchronized (this) {
                if (path.startsWith("sdk/")) {
                    sdk(exchange, path.substring(4), fields, body);
                } else {
                    fields.putAll(form(new String(body, StandardCharsets.UTF_8)));
                    JsonObject answer = app(exchange, path, fields);
                    send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, new byte[0]);
        }
    }

    // ---------------------------------------------------------------- the app's backend

    private JsonObject app(HttpExchange exchange, String call, Map<String, String> f) {
        String cookie = cookie(exchange);
        User user = users.get(sessions.get(cookie));
        switch (call) {
            case "login": {
                User found = user(f.getOrDefault("email", ""));
                if (found == null || found.password == null || !found.password.equals(f.get("password"))) {
                    return refusal("Wrong email or password");
                }
                return signIn(exchange, found);
            }
            case "social_login": {
                String provider = f.get("provider");
                if (user != null && user.type.equals("NORMAL")) {
                    user.type = provider;
                    user.accountId = f.get("account_id");
                    return signIn(exchange, user);
                }
                User found = null;
                for (User u : users.values()) {
                    if (u.type.equals(provider) && u.accountId.equals(f.get("account_id"))) {
                        found = u;
                    }
                }
                if (found == null) {
                    found = newUser(f);
                    found.type = provider;
                    found.accountId = f.get("account_id");
                }
                return signIn(exchange, found);
            }
            case "register": {
                if (user(f.getOrDefault("email", "")) != null) {
                    return refusal("This email is already registered");
                }
                newUser(f).password = f.get("password");
                return answer(true, "Registration successful", "NORMAL");
            }
            case "forgot_password":
                if (user(f.getOrDefault("email", "")) == null) {
                    return refusal("No account has this email");
                }
                return answer(true, "A reset mail was sent to " + f.get("email"), "NORMAL");
            case "offer_completed":
                return offerCompleted(f);
            case "logout":
                sessions.remove(cookie);
                return answer(true, "Signed out", "NORMAL");
            default:
                break;
        }
        if (user == null) {
            return answer(false, "Please sign in again", "AUTH");
        }
        switch (call) {
            case "change_password":
                if (user.password == null || !user.password.equals(f.get("old_password"))) {
                    return refusal("The old password is wrong");
                }
                user.password = f.get("new_password");
                return answer(true, "Password changed", "NORMAL");
            case "update_profile": {
                String code = f.getOrDefault("invite_code", "");
                if (!code.isEmpty() && user.inviteCode.isEmpty()) {
                    if (code.equals(user.userId) || !users.containsKey(code)) {
                        return refusal("This invite code is not valid");
                    }
                    user.inviteCode = code;
                }
                user.fname = f.get("fname");
                user.lname = f.get("lname");
                return answer(true, "Profile saved", "NORMAL");
            }
            case "agent_info":
                user.agent = f.get("agent");
                return answer(true, "Agent saved", "NORMAL");
            case "points_history":
                return page(user.pointsHistory, "points", f.get("page"));
            case "reward_history":
                return page(user.rewardHistory, "rewards", f.get("page"));
            case "claim_reward": {
                JsonObject reward = byId(catalogue.getAsJsonArray("rewards"), f.get("reward_id"));
                if (reward == null) {
                    return refusal("Unknown reward");
                }
                int price = reward.get("points").getAsInt();
                if (user.points < price) {
                    return refusal("You don't have enough points for this reward");
                }
                user.points -= price;
                JsonObject claim = entry(reward, "email", f.get("email"), price);
                user.rewardHistory.add(0, claim);
                JsonObject answer = answer(true, "Reward claimed", "NORMAL");
                answer.addProperty("new_points", String.valueOf(user.points));
                return answer;
            }
            default:
                return refusal("Unknown call " + call);
        }
    }

    private User newUser(Map<String, String> f) {
        User user = new User();
        user.userId = String.valueOf(nextUserId++);
        user.email = f.get("email");
        user.fname = f.get("fname");
        user.lname = f.get("lname");
        users.put(user.userId, user);
        return user;
    }

    private JsonObject signIn(HttpExchange exchange, User user) {
        String session = UUID.randomUUID().toString().replace("-", "");
        sessions.put(session, user.userId);
        exchange.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + session + "; path=/");
        JsonObject answer = answer(true, "Welcome " + user.fname, "NORMAL");
        JsonObject info = new JsonObject();
        info.addProperty("userId", user.userId);
        info.addProperty("fname", user.fname);
        info.addProperty("lname", user.lname);
        info.addProperty("email", user.email);
        info.addProperty("inviteCode", user.inviteCode);
        info.addProperty("points", String.valueOf(user.points));
        answer.add("user", info);
        answer.add("offerwalls", withImages(catalogue.getAsJsonArray("offerwalls")));
        answer.add("rewards", withImages(catalogue.getAsJsonArray("rewards")));
        return answer;
    }

    /** The postback an offer wall makes when a user completes an offer. */
    private JsonObject offerCompleted(Map<String, String> f) {
        User user = users.get(f.get("user_id"));
        JsonObject wall = byId(catalogue.getAsJsonArray("offerwalls"), f.get("wall_id"));
        if (user == null || wall == null) {
            return refusal("Unknown user or wall");
        }
        int points = Integer.parseInt(f.get("points"));
        user.points += points;
        JsonObject credit = entry(wall, "desc", f.get("offer"), points);
        user.pointsHistory.add(0, credit);
        if (wall.get("id").getAsString().equals("8")) {
            JsonObject transaction = new JsonObject();
            transaction.addProperty("offer_name", f.get("offer"));
            transaction.addProperty("points", String.valueOf(points));
            transaction.addProperty("date", credit.get("date").getAsString());
            user.transactions.add(0, transaction);
        }
        JsonObject answer = answer(true, "Points credited", "NORMAL");
        answer.addProperty("new_points", String.valueOf(user.points));
        return answer;
    }

    private JsonObject page(List<JsonObject> list, String key, String pageText) {
        int from = (Integer.parseInt(pageText) - 1) * PAGE_SIZE;
        if (from < 0 || from >= list.size()) {
            return refusal("No more data");
        }
        JsonArray rows = new JsonArray();
        for (JsonObject row : list.subList(from, Math.min(from + PAGE_SIZE, list.size()))) {
            rows.add(row);
        }
        JsonObject answer = answer(true, "", "NORMAL");
        answer.add(key, rows);
        return answer;
    }

    // ---------------------------------------------------------------- the SDK's backend

    private void sdk(HttpExchange exchange, String call, Map<String, String> ids, byte[] body) throws IOException {
        if (call.equals("support") && exchange.getRequestMethod().equals("POST")) {
            JsonObject request = new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            boolean complete = true;
            for (String field : new String[] {"name", "email", "subject", "message"}) {
                complete &= request.has(field) && !request.get(field).getAsString().isEmpty();
            }
            if (!complete) {
                send(exchange, 400, "{}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            for (String id : new String[] {"client_id", "client_secret", "device_id"}) {
                request.addProperty(id, ids.get(id));
            }
            supportRequests.add(request);
            send(exchange, 201, "{}".getBytes(StandardCharsets.UTF_8));
        } else if (call.equals("transactions")) {
            User user = users.get(ids.get("device_id"));
            if (user == null || user.transactions.isEmpty()) {
                send(exchange, 204, null);
                return;
            }
            JsonObject answer = new JsonObject();
            JsonArray transactions = new JsonArray();
            for (JsonObject transaction : user.transactions) {
                transactions.add(transaction);
            }
            answer.add("transactions", transactions);
            send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 404, new byte[0]);
        }
    }

    // ---------------------------------------------------------------- helpers

    private JsonArray withImages(JsonArray items) {
        JsonArray copy = new JsonArray();
        for (JsonElement element : items) {
            JsonObject item = new JsonObject();
            for (Map.Entry<String, JsonElement> field : element.getAsJsonObject().entrySet()) {
                item.add(field.getKey(), field.getValue());
            }
            item.addProperty("image", imageUrl(item.get("image").getAsString()));
            copy.add(item);
        }
        return copy;
    }

    private JsonObject entry(JsonObject source, String key, String value, int points) {
        JsonObject entry = new JsonObject();
        entry.addProperty("name", source.get("name").getAsString());
        entry.addProperty("image", imageUrl(source.get("image").getAsString()));
        entry.addProperty(key, value);
        entry.addProperty("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        entry.addProperty("points", String.valueOf(points));
        return entry;
    }

    private String imageUrl(String file) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/img/" + file;
    }

    private static JsonObject byId(JsonArray items, String id) {
        for (JsonElement element : items) {
            if (element.getAsJsonObject().get("id").getAsString().equals(id)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject refusal(String message) {
        return answer(false, message, "NORMAL");
    }

    private static JsonObject answer(boolean success, String message, String type) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", success);
        answer.addProperty("message", message);
        answer.addProperty("type", type);
        return answer;
    }

    private static String cookie(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Cookie");
        if (header != null) {
            for (String pair : header.split(";\\s*")) {
                if (pair.startsWith(COOKIE + "=")) {
                    return pair.substring(COOKIE.length() + 1);
                }
            }
        }
        return null;
    }

    private static Map<String, String> form(String text) {
        Map<String, String> fields = new HashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                String[] kv = pair.split("=", 2);
                fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return fields;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.getResponseHeaders().add("Content-Type",
                exchange.getRequestURI().getPath().startsWith("/img/") ? "image/png" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }
}
