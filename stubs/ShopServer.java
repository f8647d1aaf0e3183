// Stand-in for the shop server, which can't be had here: a small HTTP server on 127.0.0.1 (a free port) that
// answers getSFLockerFromWebsite.php from a data file of lockers and creates orders on marketOrderCreate.php,
// keeping them while it runs. The app reaches it through the setting severLink = link().
package com.gartafen.believe;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ShopServer {
    final HttpServer server;
    final Path lockerFile;
    final List<JSONObject> orders = new ArrayList<>();

    public ShopServer(Path lockerFile) throws IOException {
        this.lockerFile = lockerFile;
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        this.server.createContext("/getSFLockerFromWebsite.php", this::lockers);
        this.server.createContext("/marketOrderCreate.php", this::createOrder);
        this.server.start();
    }

    public String link() {
        return "http://127.0.0.1:" + this.server.getAddress().getPort() + "/";
    }

    public void stop() {
        this.server.stop(0);
    }

    // {"arrayArea": [area…], "arrayDetail": {area: [{lockeraddress, lockernumber}…]}} in the asked language
    void lockers(HttpExchange exchange) throws IOException {
        try {
            JSONArray lockers = new JSONObject(Files.readString(this.lockerFile))
                    .getJSONArray(query(exchange).get("languge"));
            JSONArray areas = new JSONArray();
            JSONObject detail = new JSONObject();
            for (int i = 0; i < lockers.length(); i++) {
                JSONObject locker = lockers.getJSONObject(i);
                String area = locker.getString("area");
                if (!detail.has(area)) {
                    areas.put(area);
                    detail.put(area, new JSONArray());
                }
                detail.getJSONArray(area).put(new JSONObject().put("lockeraddress", locker.getString("lockeraddress"))
                        .put("lockernumber", locker.getString("lockernumber")));
            }
            answer(exchange, 200, new JSONObject().put("arrayArea", areas).put("arrayDetail", detail).toString());
        } catch (JSONException e) {
            answer(exchange, 400, e.getMessage());
        }
    }

    // a new order of every parameter but the password, answered as JSON
    synchronized void createOrder(HttpExchange exchange) throws IOException {
        JSONObject order = new JSONObject();
        try {
            order.put("orderNumber", this.orders.size() + 1);
            for (Map.Entry<String, String> parameter : query(exchange).entrySet()) {
                if (!parameter.getKey().equals("loginPW")) {
                    order.put(parameter.getKey(), parameter.getValue());
                }
            }
        } catch (JSONException e) {
            answer(exchange, 400, e.getMessage());
            return;
        }
        this.orders.add(order);
        answer(exchange, 200, order.toString());
    }

    static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> parameters = new LinkedHashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] keyValue = pair.split("=", 2);
            parameters.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                    keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
        }
        return parameters;
    }

    static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
