// Replacement for the charity's server, which cannot be had here: a small working HTTP server on this
// machine at the address Urls.BASE names, answering every request the app sends ({"status", "response"})
// from the seed data in stubs/server/seed.json, which start() reloads.
package com.dalviria.swc.server;

import com.dalviria.swc.Urls;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CharityServer {

    public static final String SEED = "stubs/server/seed.json";
    private static HttpServer server;
    private static JsonObject db;

    public static synchronized void start() throws IOException {
        try (Reader seed = new FileReader(SEED)) {
            db = JsonParser.parseReader(seed).getAsJsonObject();
        }
        if (server != null) {
            return;
        }
        URI base = URI.create(Urls.BASE);
        server = HttpServer.create(new InetSocketAddress(base.getHost(), base.getPort()), 0);
        server.createContext(base.getPath(), new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The server's current data, as tables of rows. */
    public static synchronized JsonArray table(String name) {
        return db.getAsJsonArray(name);
    }

    private static void answer(HttpExchange exchange) throws IOException {
        Map<String, String> params = form(exchange.getRequestURI().getRawQuery());
        try (InputStream body = exchange.getRequestBody()) {
            params.putAll(form(new String(body.readAllBytes(), StandardCharsets.UTF_8)));
        }
        String endpoint = Urls.BASE + exchange.getRequestURI().getPath().substring(URI.create(Urls.BASE).getPath().length());
        JsonObject reply = new JsonObject();
        try {
            JsonElement response;
            synchronized (CharityServer.class) {
                response = handle(endpoint, params);
            }
            reply.addProperty("status", true);
            reply.add("response", response);
        } catch (Refused e) {
            reply.addProperty("status", false);
            reply.addProperty("response", e.getMessage());
        }
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static JsonElement handle(String endpoint, Map<String, String> p) throws Refused {
        if (endpoint.equals(Urls.LOGIN)) {
            JsonObject user = find("users", "email", p.get("email"));
            if (user == null || !user.get("password").getAsString().equals(p.get("password"))) {
                throw new Refused("Invalid email or password");
            }
            JsonObject out = new JsonObject();
            for (String key : new String[]{"id", "myID", "role", "fullname"}) {
                out.add(key, user.get(key));
            }
            return out;
        } else if (endpoint.equals(Urls.CHANGE_PASSWORD)) {
            JsonObject user = find("users", "id", p.get("user_id"));
            if (user == null || !user.get("password").getAsString().equals(p.get("old_password"))) {
                throw new Refused("Old password is wrong");
            }
            user.addProperty("password", p.get("new_password"));
            return text("Password changed");
        } else if (endpoint.equals(Urls.GET_NOTIFICATIONS)) {
            JsonArray results = new JsonArray();
            for (JsonObject n : rows("notifications", "donor_myID", p.get("donor_id"))) {
                JsonObject row = new JsonObject();
                row.add("notification", n.get("notification"));
                results.add(row);
            }
            JsonObject out = results(results);
            out.addProperty("total_rows", results.size());
            return out;
        } else if (endpoint.equals(Urls.GET_MY_DONATIONS)) {
            JsonArray results = new JsonArray();
            for (JsonObject d : rows("donations", "donor_myID", p.get("donor_myID"))) {
                results.add(donation(d));
            }
            return results(results);
        } else if (endpoint.equals(Urls.GET_MY_DONATION_DETAIL)) {
            JsonObject d = need(find("donations", "donation_myID", p.get("donation_myID")), "No such donation");
            JsonObject receiver = find("receivers", "receiver_id", str(d, "receiver_id"));
            JsonArray results = new JsonArray();
            for (JsonObject a : rows("allotments", "donation_myID", str(d, "donation_myID"))) {
                JsonObject row = new JsonObject();
                row.add("month", a.get("month"));
                row.add("receiver_id", d.get("receiver_id"));
                row.add("receiver_firstname", receiver == null ? JsonNull.INSTANCE : receiver.get("firstname"));
                row.add("receiver_lastname", receiver == null ? JsonNull.INSTANCE : receiver.get("lastname"));
                row.addProperty("delivery_date", reformat(str(a, "delivery_date"), "yyyy-MM-dd", "MM-dd-yyyy"));
                row.add("price", a.get("price"));
                row.add("status", a.get("status"));
                results.add(row);
            }
            JsonObject out = results(results);
            out.add("package_price", pack(d).get("total_price"));
            out.addProperty("balance", String.valueOf(Integer.parseInt(str(d, "amount")) - paid(d)));
            return out;
        } else if (endpoint.equals(Urls.ALLOTTED_PACKAGES)) {
            String volunteer = p.get("volunteer_myID");
            JsonArray results = new JsonArray();
            for (JsonObject d : rows("donations", "volunteer_myID", volunteer)) {
                JsonObject receiver = find("receivers", "receiver_id", str(d, "receiver_id"));
                for (JsonObject a : rows("allotments", "donation_myID", str(d, "donation_myID"))) {
                    JsonObject row = new JsonObject();
                    row.add("allotted_myID", a.get("allotted_myID"));
                    row.add("month", a.get("month"));
                    row.add("package_name", pack(d).get("name"));
                    row.add("receiver_id", d.get("receiver_id"));
                    row.add("receiver_firstname", receiver.get("firstname"));
                    row.add("receiver_lastname", receiver.get("lastname"));
                    row.add("status", a.get("status"));
                    row.addProperty("stock", stock(volunteer, str(d, "package_myID")));
                    results.add(row);
                }
            }
            return results(results);
        } else if (endpoint.equals(Urls.CHANGE_STATUS)) {
            JsonObject a = need(find("allotments", "allotted_myID", p.get("allotted_myID")), "No such allotment");
            JsonObject d = find("donations", "donation_myID", str(a, "donation_myID"));
            if (!p.get("volunteer_myID").equals(str(d, "volunteer_myID"))) {
                throw new Refused("Not allotted to this volunteer");
            }
            a.addProperty("status", "2");
            a.addProperty("delivery_date", p.get("time"));
            return text("Delivered");
        } else if (endpoint.equals(Urls.GET_PACKAGES)) {
            JsonArray results = new JsonArray();
            for (JsonElement e : table("packages")) {
                JsonObject row = e.getAsJsonObject().deepCopy();
                row.addProperty("my_stock", stock(p.get("volunteer_id"), str(row, "package_myID")));
                results.add(row);
            }
            return results(results);
        } else if (endpoint.equals(Urls.STOCK_REQUEST)) {
            JsonObject pack = need(find("packages", "package_myID", p.get("package_myID")), "No such package");
            need(find("users", "myID", p.get("volunteer_myID")), "No such volunteer");
            JsonObject request = new JsonObject();
            request.addProperty("request_id", table("stock_requests").size() + 1);
            request.addProperty("volunteer_myID", p.get("volunteer_myID"));
            request.addProperty("package_myID", p.get("package_myID"));
            table("stock_requests").add(request);
            return text("Request #" + request.get("request_id") + " for " + str(pack, "name") + " recorded");
        } else if (endpoint.equals(Urls.RECEIVER_DETAIL)) {
            return need(find("receivers", "receiver_id", p.get("receiver_id")), "No such receiver");
        } else if (endpoint.equals(Urls.UPDATE_GCM)) {
            JsonObject user = need(find("users", "myID", p.get("user_myID")), "No such user");
            user.addProperty("gcm_id", p.get("gcm_id"));
            return text("Registered");
        }
        throw new Refused("Unknown request " + endpoint);
    }

    private static JsonObject donation(JsonObject d) {
        JsonObject out = new JsonObject();
        for (String key : new String[]{"donation_id", "donation_myID", "code", "amount", "receiver_id", "remarks"}) {
            out.add(key, d.get(key));
        }
        JsonObject pack = pack(d);
        JsonObject donor = find("users", "myID", str(d, "donor_myID"));
        JsonObject volunteer = find("users", "myID", str(d, "volunteer_myID"));
        JsonObject receiver = find("receivers", "receiver_id", str(d, "receiver_id"));
        int paid = paid(d);
        out.add("donor_id", donor.get("id"));
        out.add("package_id", pack.get("package_id"));
        out.add("package_name", pack.get("name"));
        out.add("volunteer_id", volunteer == null ? JsonNull.INSTANCE : volunteer.get("id"));
        out.add("volunteer_name", volunteer == null ? JsonNull.INSTANCE : volunteer.get("fullname"));
        if (receiver != null) {
            out.addProperty("receiver_name", str(receiver, "firstname") + " " + str(receiver, "lastname"));
        }
        out.addProperty("paid_amount", paid);
        out.addProperty("remaining_amount", Integer.parseInt(str(pack, "total_price")) - paid);
        out.addProperty("balance_amount", Integer.parseInt(str(d, "amount")) - paid);
        return out;
    }

    /** The sum of the delivered months' prices of a donation. */
    private static int paid(JsonObject d) {
        int paid = 0;
        for (JsonObject a : rows("allotments", "donation_myID", str(d, "donation_myID"))) {
            if ("2".equals(str(a, "status"))) {
                paid += Integer.parseInt(str(a, "price"));
            }
        }
        return paid;
    }

    private static JsonObject pack(JsonObject d) {
        return find("packages", "package_myID", str(d, "package_myID"));
    }

    private static int stock(String volunteer_myID, String package_myID) {
        for (JsonObject s : rows("stock", "volunteer_myID", volunteer_myID)) {
            if (str(s, "package_myID").equals(package_myID)) {
                return s.get("stock").getAsInt();
            }
        }
        return 0;
    }

    private static List<JsonObject> rows(String table, String key, String value) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : table(table)) {
            if (value != null && value.equals(str(e.getAsJsonObject(), key))) {
                rows.add(e.getAsJsonObject());
            }
        }
        return rows;
    }

    private static JsonObject find(String table, String key, String value) {
        List<JsonObject> rows = rows(table, key, value);
        return rows.isEmpty() ? null : rows.get(0);
    }

    private static JsonObject need(JsonObject row, String refusal) throws Refused {
        if (row == null) {
            throw new Refused(refusal);
        }
        return row;
    }

    private static String str(JsonObject row, String key) {
        JsonElement e = row.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static JsonObject results(JsonArray results) {
        JsonObject out = new JsonObject();
        out.add("results", results);
        return out;
    }

    private static JsonElement text(String text) {
        return new JsonPrimitive(text);
    }

    private static String reformat(String date, String from, String to) {
        if (date == null) {
            return null;
        }
        try {
            SimpleDateFormat in = new SimpleDateFormat(from);
            in.setLenient(false);
            return new SimpleDateFormat(to).format(in.parse(date));
        } catch (ParseException e) {
            return null;
        }
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> params = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return params;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private static class Refused extends Exception {
        Refused(String message) {
            super(message);
        }
    }
}
