/*
 * Backend stand-in: a small working replacement for the server behind http://backend.example/public/,
 * which can't be had here. It serves login, getuserinfo, user/wallet, user/googlename, apps and
 * notifications on 127.0.0.1 and a free port, from the data in seed.json beside it, kept in memory
 * for the run. The app reaches it through the JVM's proxy settings (http.proxyHost, http.proxyPort).
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

public class Backend implements HttpHandler {
    private final JSONArray users;
    private final JSONArray apps;
    private final JSONArray notifications;
    private final HttpServer server;

    public Backend() throws Exception {
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend/seed.json")), "UTF-8"));
        users = seed.getJSONArray("users");
        apps = seed.getJSONArray("apps");
        notifications = seed.getJSONArray("notifications");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = form(exchange.getRequestURI().getRawQuery());
        Scanner body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
        params.putAll(form(body.hasNext() ? body.next() : null));
        byte[] answer;
        try {
            answer = answer(exchange.getRequestURI().getPath().replaceFirst("^/public/", ""), params).toString().getBytes("UTF-8");
        } catch (Exception e) {
            answer = ("{\"status\":\"error\",\"message\":\"" + e + "\"}").getBytes("UTF-8");
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, answer.length);
        OutputStream out = exchange.getResponseBody();
        out.write(answer);
        out.close();
    }

    private JSONObject answer(String path, Map<String, String> params) throws Exception {
        JSONObject answer = new JSONObject().put("status", "success");
        if (path.equals("login")) {
            JSONObject user = find(users, "email", params.get("email"));
            if (user == null || !user.getString("password").equals(params.get("password"))) {
                return error("Wrong email or password");
            }
            return answer.put("api_token", user.getString("api_token"));
        }
        JSONObject user = find(users, "api_token", params.get("api_token"));
        if (user == null) {
            return error("Unknown api_token");
        }
        switch (path) {
            case "getuserinfo":
                JSONObject info = new JSONObject();
                for (String key : new String[]{"username", "email", "balance", "is_banned", "google_name", "doge_wallet"}) {
                    info.put(key, user.get(key));
                }
                return answer.put("user", info);
            case "user/wallet":
                user.put("doge_wallet", params.get("wallet"));
                return answer;
            case "user/googlename":
                user.put("google_name", params.get("google_name"));
                return answer;
            case "apps":
                JSONArray offered = new JSONArray();
                for (int i = 0; i < apps.length(); i++) {
                    if (apps.getJSONObject(i).getInt("limit") > 0) {
                        offered.put(apps.getJSONObject(i));
                    }
                }
                return offered.length() > 0 ? answer.put("apps", offered) : error("No apps to offer");
            case "notifications":
                return answer.put("notifications", notifications);
            default:
                return error("Unknown path " + path);
        }
    }

    private static JSONObject find(JSONArray rows, String key, String value) throws Exception {
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getString(key).equals(value)) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject error(String message) throws Exception {
        return new JSONObject().put("status", "error").put("message", message);
    }

    private static Map<String, String> form(String encoded) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (encoded != null) {
            for (String pair : encoded.split("&")) {
                String[] keyValue = pair.split("=", 2);
                params.put(URLDecoder.decode(keyValue[0], "UTF-8"), keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
            }
        }
        return params;
    }
}
