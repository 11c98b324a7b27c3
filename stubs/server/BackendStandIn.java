/*
 * Stand-in for the app's own backend, which cannot be had here: the sync server (sync.example,
 * HTTPS on port 443) and the feedback server (feedback-server.example, HTTP on port 80), both on
 * the loopback address. It keeps accounts, workouts, profiles and feedback in memory and answers
 * from them as the app expects. The hosts file and certificate beside it point the names here.
 * Alone: java -Djavax.net.ssl.keyStore=stubs/standin.p12 -Djavax.net.ssl.keyStorePassword=changeit stubs/server/BackendStandIn.java
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;

/**
 * One handler serves both ports, so every path answers on HTTP and HTTPS alike. Each request body
 * is decoded as a URL-encoded form, and pairs without a key are dropped. The request is dispatched
 * by path while holding this object's lock, which serialises all changes to accounts, workouts and
 * feedback, and the reply is written as UTF-8. Workouts are refused as duplicates when an account
 * already holds one with the same date, and their ids come from one counter shared by all
 * accounts. Contact reads its message and user from request headers rather than the body.
 */
public final class BackendStandIn {

    static final String[] WORKOUT_FIELDS = {"workout_id", "workout_date", "workout_time", "workout_sqs",
            "workout_steps", "workout_dist", "workout_tracking"};

    static final class Account {
        final String pass;
        final List<Map<String, String>> workouts = new ArrayList<>();
        Map<String, String> profile;
        int rewarded;

        Account(String pass) {
            this.pass = pass;
        }
    }

    private final Map<String, Account> accounts = new HashMap<>();
    private final List<String[]> feedback = new ArrayList<>();
    private int nextWorkoutId = 1;
    private HttpsServer https;
    private HttpServer http;

    public static BackendStandIn start() throws Exception {
        BackendStandIn backend = new BackendStandIn();
        InetAddress loopback = InetAddress.getLoopbackAddress();
        backend.https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
        backend.https.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        backend.https.createContext("/", backend::handle);
        backend.https.start();
        backend.http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
        backend.http.createContext("/", backend::handle);
        backend.http.start();
        return backend;
    }

    public void stop() {
        https.stop(0);
        http.stop(0);
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("backend stand-in on https://sync.example and http://feedback-server.example");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String reply;
        int status = 200;
        synchronized (this) {
            switch (exchange.getRequestURI().getPath()) {
                case "/sjogging/login.php":
                    reply = login(form.get("user"), form.get("pass"));
                    break;
                case "/sjogging/api.php":
                    reply = api(accounts.get(form.get("user")), form.get("action"));
                    break;
                case "/sjogging/sync.php":
                    reply = sync(form);
                    break;
                case "/sjogging/importer.php":
                    reply = importer(accounts.get(form.get("user")));
                    break;
                case "/sjogging/config.php":
                    reply = config(form);
                    break;
                case "/app/contact.php":
                    reply = contact(exchange.getRequestHeaders().getFirst("message"),
                            exchange.getRequestHeaders().getFirst("user"));
                    break;
                default:
                    reply = "not found";
                    status = 404;
            }
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String answer(String response, String message) {
        return "{\"data\":{\"response\":\"" + response + "\",\"message\":\"" + message + "\"}}";
    }

    /** One form logs in and registers: an unknown mail with a usable password makes the account. */
    private String login(String user, String pass) {
        if (user == null || pass == null) {
            return answer("error", "e6");
        }
        if (user.isEmpty() || pass.isEmpty()) {
            return answer("error", "e5");
        }
        if (!user.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return answer("error", "e1");
        }
        Account account = accounts.get(user);
        if (account != null) {
            return account.pass.equals(pass) ? answer("success", "login") : answer("error", "e3");
        }
        if (pass.length() < 6) {
            return answer("error", "e2");
        }
        if (pass.contains(" ")) {
            return answer("error", "e4");
        }
        accounts.put(user, new Account(pass));
        return answer("success", "registered");
    }

    /** check-awards answers each new fifth workout once; sync-counts the workouts held. */
    private String api(Account account, String action) {
        if ("sync-counts".equals(action)) {
            return account == null ? "0" : Integer.toString(account.workouts.size());
        }
        if ("check-awards".equals(action)) {
            int milestone = account == null ? 0 : account.workouts.size() / 5 * 5;
            if (account != null && milestone > account.rewarded) {
                account.rewarded = milestone;
                return Integer.toString(milestone);
            }
            return "0";
        }
        return "error";
    }

    private String sync(Map<String, String> form) {
        Account account = accounts.get(form.get("workout_user"));
        if (account == null || form.get("workout_date") == null) {
            return "error";
        }
        for (Map<String, String> workout : account.workouts) {
            if (workout.get("workout_date").equals(form.get("workout_date"))) {
                return "duplicate";
            }
        }
        Map<String, String> workout = new HashMap<>(form);
        workout.put("workout_id", Integer.toString(nextWorkoutId++));
        account.workouts.add(workout);
        return workout.get("workout_id");
    }

    private String importer(Account account) {
        StringBuilder json = new StringBuilder("{\"data\":[");
        List<Map<String, String>> workouts = account == null ? List.of() : account.workouts;
        for (int i = 0; i < workouts.size(); i++) {
            json.append(i == 0 ? "{" : ",{");
            for (int f = 0; f < WORKOUT_FIELDS.length; f++) {
                String value = workouts.get(i).getOrDefault(WORKOUT_FIELDS[f], "");
                json.append(f == 0 ? "" : ",").append('"').append(WORKOUT_FIELDS[f]).append("\":\"")
                        .append(value.replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
            }
            json.append('}');
        }
        return json.append("]}").toString();
    }

    private String config(Map<String, String> form) {
        Account account = accounts.get(form.get("user"));
        if (account == null) {
            return answer("error", "nouser");
        }
        account.profile = form;
        return answer("success", "saved");
    }

    private String contact(String message, String user) {
        if (message == null || message.trim().isEmpty()) {
            return "notext";
        }
        feedback.add(new String[] {user, message});
        return "success";
    }

    /** What the server holds, for a look from outside: the profile a user saved. */
    public synchronized Map<String, String> profileOf(String user) {
        Account account = accounts.get(user);
        return account == null ? null : account.profile;
    }

    /** What the server holds, for a look from outside: each feedback as {user, message}. */
    public synchronized List<String[]> feedback() {
        return new ArrayList<>(feedback);
    }
}
