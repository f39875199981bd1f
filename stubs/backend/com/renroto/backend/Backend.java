/*
 * Stand-in for the app's PHP backend (<server>/android_webservice/*.php and the images under
 * /vkg1/taxi_admin/assets/image/), the SMS gateway, the push service and Google's directions, geocode and
 * static-map web APIs (/maps/api/directions/json, /maps/api/geocode/json, /maps/api/staticmap), all on one
 * loopback port. JDK only. Seed data is read from plain files (default stubs/backend/seed), state is kept in
 * memory. Every picture is one of three placeholders kept with the seed: car.png, driver.png and map.png.
 * Run: java stubs/backend/com/renroto/backend/Backend.java 8080
 */
package com.renroto.backend;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Backend {
    private static final double ROAD_FACTOR = 1.3;          // road distance over great-circle distance
    private static final double CITY_SPEED_MPS = 25000 / 3600.0; // 25 km/h
    private static final String IMAGES = "/vkg1/taxi_admin/assets/image/";

    private final List<Map<String, String>> users, cars, places, rates, packages, outstation, promocodes, orders;
    private final List<String> reasons;
    private final byte[] carImage, driverImage, mapImage;
    private final List<Map<String, String>> promouses = new ArrayList<>();
    private final List<Map<String, String>> smsLog = new CopyOnWriteArrayList<>();
    private final List<Map<String, String>> pushLog = new CopyOnWriteArrayList<>();
    /** What the stand-in SMS gateway sent: mobile, message and the request's fields. */
    public final List<Map<String, String>> sms = Collections.unmodifiableList(smsLog);
    /** What the stand-in push service sent: body, firebaseid. */
    public final List<Map<String, String>> pushes = Collections.unmodifiableList(pushLog);
    private int nextOrderId = 1;
    private ServerSocket server;
    private ExecutorService executor;

    private Backend(Path seed) throws IOException {
        users = table(seed, "users.tsv");
        cars = table(seed, "cars.tsv");
        places = table(seed, "places.tsv");
        rates = table(seed, "rates.tsv");
        packages = table(seed, "packages.tsv");
        outstation = table(seed, "outstation.tsv");
        promocodes = table(seed, "promocodes.tsv");
        orders = table(seed, "orders.tsv");
        reasons = new ArrayList<>();
        for (String line : Files.readAllLines(seed.resolve("reasons.txt"), StandardCharsets.UTF_8)) {
            if (!line.isBlank()) reasons.add(line.trim());
        }
        carImage = Files.readAllBytes(seed.resolve("car.png"));
        driverImage = Files.readAllBytes(seed.resolve("driver.png"));
        mapImage = Files.readAllBytes(seed.resolve("map.png"));
        for (Map<String, String> o : orders) nextOrderId = Math.max(nextOrderId, Integer.parseInt(o.get("orderid")) + 1);
    }

    public static Backend start(int port) throws IOException {
        return start(port, Paths.get("stubs/backend/seed"));
    }

    public static Backend start(int port, Path seed) throws IOException {
        Backend b = new Backend(seed);
        b.server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        b.executor = Executors.newCachedThreadPool();
        b.executor.execute(b::accept);
        return b;
    }

    public int port() {
        return server.getLocalPort();
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        executor.shutdownNow();
    }

    public synchronized List<Map<String, String>> orders() {
        return copies(orders);
    }

    public synchronized List<Map<String, String>> users() {
        return copies(users);
    }

    public static void main(String[] args) throws IOException {
        Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in on http://127.0.0.1:" + b.port());
    }

    // ---- HTTP ----
    // A plain HTTP/1.1 server rather than the JDK's, which refuses the unencoded "|" of the app's static-map URLs.

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                executor.execute(() -> handle(socket));
            } catch (IOException e) {
                return; // stopped
            }
        }
    }

    /** One request a connection: its line, its headers and a body of Content-Length bytes; the answer closes it. */
    private void handle(Socket socket) {
        try (socket; InputStream in = new BufferedInputStream(socket.getInputStream()); OutputStream out = socket.getOutputStream()) {
            String[] request = line(in).split(" ");
            int length = 0;
            for (String header = line(in); !header.isEmpty(); header = line(in)) {
                if (header.toLowerCase().startsWith("content-length:")) length = Integer.parseInt(header.substring(15).trim());
            }
            if (request.length < 2) return;
            String[] target = request[1].split("\\?", 2);
            // Only a Content-Length body is read: unlike a standard HTTP/1.1 server, this one does
            // not decode a chunked request body, so such a body arrives here empty and its fields
            // are lost, and no further request on the same connection is served.
            handle(out, target[0], target.length > 1 ? target[1] : null, in.readNBytes(length));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') line.write(c);
        }
        return line.toString(StandardCharsets.ISO_8859_1);
    }

    private void handle(OutputStream out, String path, String query, byte[] body) throws IOException {
        try {
            Map<String, String> p = form(query);
            p.putAll(form(new String(body, StandardCharsets.UTF_8)));
            Object answer = null;
            byte[] image = null;
            if (path.startsWith("/android_webservice/") && path.endsWith(".php")) {
                synchronized (this) {
                    answer = service(path.substring(20, path.length() - 4), p);
                }
            } else if (path.equals("/maps/api/directions/json")) {
                answer = directions(p);
            } else if (path.equals("/maps/api/geocode/json")) {
                answer = geocode(p);
            } else if (path.equals("/maps/api/staticmap")) {
                image = mapImage;
            } else if (path.startsWith(IMAGES)) {
                image = image(path.substring(IMAGES.length()));
            }
            if (image != null) {
                send(out, 200, "image/png", image);
            } else if (answer == null) {
                send(out, 404, "text/plain", "Not found");
            } else {
                send(out, 200, "application/json; charset=UTF-8", json(answer));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(out, 500, "text/plain", String.valueOf(e));
        }
    }

    private static void send(OutputStream out, int code, String type, String body) throws IOException {
        send(out, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(OutputStream out, int code, String type, byte[] bytes) throws IOException {
        out.write(("HTTP/1.1 " + code + (code == 200 ? " OK" : code == 404 ? " Not Found" : " Server Error") + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(bytes);
    }

    private static Map<String, String> form(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    // ---- web services ----

    private Object service(String name, Map<String, String> p) {
        switch (name) {
            case "userlogin": {
                Map<String, String> u = find(users, "usermobileno", p.get("usermobileno"));
                if (u == null || !u.get("userpassword").equals(p.get("userpassword"))) return obj("success", 0);
                if (p.containsKey("firebasetoken")) u.put("firebasetoken", p.get("firebasetoken"));
                if (p.containsKey("imeinumber")) u.put("imeinumber", p.get("imeinumber"));
                return obj("success", 1, "userinfo", List.of(userinfo(u)));
            }
            case "smsloginotp": {
                Map<String, String> u = find(users, "usermobileno", p.get("usermobileno"));
                if (u == null) return obj("success", 0);
                sendSms(u.get("usermobileno"), p.get("otp") + " is your OTP to sign in.", p);
                return obj("success", 1, "userinfo", List.of(userinfo(u)));
            }
            case "updateprofile": {
                Map<String, String> u = find(users, "usermobileno", p.get("mobile"));
                if (u == null) return obj("success", "0");
                boolean changed = false;
                for (String[] f : new String[][]{{"name", "username"}, {"email", "useremail"}, {"password", "userpassword"}}) {
                    String v = p.getOrDefault(f[0], "");
                    if (!v.equals(u.get(f[1]))) {
                        u.put(f[1], v);
                        changed = true;
                    }
                }
                return obj("success", changed ? "1" : "0");
            }
            case "getwalletamount": {
                Map<String, String> u = find(users, "userid", p.get("userid"));
                return obj("walletamount", u == null ? List.of() : List.of(obj("amount", u.get("walletamount"))));
            }
            case "getrateestimate": {
                List<Object> list = new ArrayList<>();
                for (Map<String, String> r : rows(rates, "city", p.get("city"))) {
                    list.add(pick(r, "category", "basefair", "rateperkm", "ridetimerate", "image"));
                }
                return obj("rateinfo", list);
            }
            case "getcarlocation1":
                return obj("carinfo", carsNear(p));
            case "getcategorybypackages":
                return obj("categories", subcategories(packages, p.get("city")));
            case "getoutstationcategroy":
                return obj("categories", subcategories(outstation, p.get("city")));
            case "getpackages": {
                List<Object> list = new ArrayList<>();
                for (Map<String, String> r : rows(packages, "city", p.get("city"))) {
                    if (r.get("subcategory").equals(p.get("subcategory"))) list.add(obj("package", r.get("package")));
                }
                return obj("packages", list);
            }
            case "getbasefairofrental": {
                List<Object> list = new ArrayList<>();
                for (Map<String, String> r : rows(packages, "city", p.get("city"))) {
                    if (r.get("subcategory").equals(p.get("category")) && r.get("package").equals(p.get("package"))) {
                        Map<String, Object> d = pick(r, "packageid", "package", "packagecost", "extrakmcharge", "extrahrcharge", "nightcharge");
                        d.put("category", "Rental");
                        d.put("subcategory", r.get("subcategory"));
                        list.add(d);
                    }
                }
                return obj("details", list);
            }
            case "getbasefairofoutstation": {
                List<Object> list = new ArrayList<>();
                for (Map<String, String> r : rows(outstation, "city", p.get("city"))) {
                    if (r.get("subcategory").equals(p.get("category"))) {
                        list.add(pick(r, "packageid", "perdaycharge", "minkmperday", "extrakmcharge", "driverchargeperday"));
                    }
                }
                return obj("details", list);
            }
            case "checkpromocodeavailability": {
                Map<String, String> c = null;
                for (Map<String, String> r : promocodes) {
                    if (r.get("promocode").equalsIgnoreCase(p.getOrDefault("promocode", "").trim())) c = r;
                }
                if (c == null || !c.get("category").equalsIgnoreCase(p.getOrDefault("category", ""))
                        || !c.get("city").equalsIgnoreCase(p.getOrDefault("city", ""))) {
                    return obj("success", 2);
                }
                for (Map<String, String> use : promouses) {
                    if (use.get("promocodeid").equals(c.get("promocodeid")) && use.get("userid").equals(p.get("userid"))) {
                        return obj("success", 0);
                    }
                }
                return obj("success", 1, "promoinfo", List.of(pick(c, "promocodeid", "promocodename", "promocode", "promocoders")));
            }
            case "sendpromocodedetails": {
                Map<String, String> use = new LinkedHashMap<>();
                use.put("promocodeid", p.getOrDefault("promocodeid", ""));
                use.put("userid", p.getOrDefault("userid", ""));
                use.put("promocode", p.getOrDefault("promocode", ""));
                promouses.add(use);
                return obj("success", "1");
            }
            case "usercomfirmride":
                return obj("success", "1", "orderid", placeOrder(p));
            case "getuserorders": {
                List<Map<String, String>> mine = rows(orders, "userid", p.get("userid"));
                mine.sort(Comparator.comparingInt((Map<String, String> o) -> Integer.parseInt(o.get("orderid"))).reversed());
                List<Object> list = new ArrayList<>();
                for (Map<String, String> o : mine) list.add(orderinfo(o));
                return obj("orderinfo", list);
            }
            case "getuserreasons": {
                List<Object> list = new ArrayList<>();
                for (String r : reasons) list.add(obj("reason", r));
                return obj("reasons", list);
            }
            case "cancelrideuser": {
                Map<String, String> o = find(orders, "orderid", p.get("orderid"));
                if (o == null || !o.get("userid").equals(p.get("userid")) || "start".equals(o.get("startstatus"))
                        || !(o.get("status").equals("pending") || o.get("status").equals("accept"))) {
                    return obj("success", "0");
                }
                o.put("status", "cancel");
                o.put("canceltype", "user");
                o.put("reason", p.getOrDefault("reason", ""));
                o.put("canceldatetime", p.getOrDefault("datetime", ""));
                return obj("success", "1");
            }
            case "SendNotificationtodriver": {
                Map<String, String> push = new LinkedHashMap<>();
                push.put("body", p.getOrDefault("body", ""));
                push.put("firebaseid", p.getOrDefault("firebaseid", ""));
                pushLog.add(Collections.unmodifiableMap(push));
                System.out.println("[push] to " + push.get("firebaseid") + ": " + push.get("body"));
                return obj("success", "1");
            }
            case "smssendorder": {
                String msg = "Your ride is confirmed. Driver " + p.getOrDefault("drivername", "") + " (" + p.getOrDefault("drivermobileno", "")
                        + "), " + p.getOrDefault("carcolor", "") + " " + p.getOrDefault("carname", "") + " " + p.getOrDefault("cartype", "")
                        + " " + p.getOrDefault("carno", "") + ".";
                sendSms(p.getOrDefault("usermobileno", ""), msg.replaceAll("\\s+", " "), p);
                return obj("ErrorCode", "000", "ErrorMessage", "Done");
            }
            default:
                return null;
        }
    }

    /** The placeholder of a car (or category) or driver picture that the seed names; null for any other. */
    private byte[] image(String path) {
        String[] dirAndName = path.split("/", -1);
        if (dirAndName.length != 2) return null;
        if (dirAndName[0].equals("carimage") && (find(cars, "carimagename", dirAndName[1]) != null || find(rates, "image", dirAndName[1]) != null)) {
            return carImage;
        }
        return dirAndName[0].equals("driverimages") && find(cars, "driverimage", dirAndName[1]) != null ? driverImage : null;
    }

    private void sendSms(String mobile, String message, Map<String, String> request) {
        Map<String, String> m = new LinkedHashMap<>(request);
        m.put("mobile", mobile);
        m.put("message", message);
        smsLog.add(Collections.unmodifiableMap(m));
        System.out.println("[sms] to " + mobile + ": " + message);
    }

    private static Map<String, Object> userinfo(Map<String, String> u) {
        return pick(u, "userid", "username", "usermobileno", "useremail", "userpassword", "walletamount");
    }

    private List<Object> carsNear(Map<String, String> p) {
        List<Object> list = new ArrayList<>();
        double lat, lng, max;
        try {
            lat = Double.parseDouble(p.get("latitude"));
            lng = Double.parseDouble(p.get("longitude"));
            max = Double.parseDouble(p.getOrDefault("mindistance", "10"));
        } catch (RuntimeException e) {
            return list;
        }
        List<Map<String, Object>> near = new ArrayList<>();
        for (Map<String, String> c : rows(cars, "city", p.get("city"))) {
            double km = metres(lat, lng, num(c.get("currentlatitude")), num(c.get("currentlongitude"))) / 1000;
            if (km <= max) {
                Map<String, Object> m = pick(c, "carid", "carname", "cartype", "carcolor", "carno", "currentlatitude", "currentlongitude",
                        "driverid", "drivername", "driverimage", "drivermobileno", "firebasetoken", "subcategory");
                m.put("distance", (int) Math.round(km));
                near.add(m);
            }
        }
        near.sort(Comparator.comparingInt(m -> (Integer) m.get("distance")));
        list.addAll(near);
        return list;
    }

    private static List<Object> subcategories(List<Map<String, String>> table, String city) {
        LinkedHashSet<String> subs = new LinkedHashSet<>();
        for (Map<String, String> r : rows(table, "city", city)) subs.add(r.get("subcategory"));
        List<Object> list = new ArrayList<>();
        for (String s : subs) list.add(obj("subcategory", s));
        return list;
    }

    private String placeOrder(Map<String, String> p) {
        Map<String, String> o = new LinkedHashMap<>(p);
        String id = String.valueOf(nextOrderId++);
        o.put("orderid", id);
        o.put("status", "0".equals(p.get("assignstatus")) ? "pending" : "accept");
        o.put("canceltype", "");
        o.put("reason", "");
        o.put("startstatus", "");
        double amount = p.getOrDefault("amount", "").isEmpty() ? 0 : num(p.get("amount"));
        Map<String, String> promo = find(promocodes, "promocodeid", p.get("promocodeid"));
        double off = promo == null ? 0 : Math.min(amount, num(promo.get("promocoders")));
        o.put("promocode", fmt(off));
        o.put("wallet", "0");
        o.put("cash", fmt(amount - off));
        orders.add(o);
        return id;
    }

    private Map<String, Object> orderinfo(Map<String, String> o) {
        Map<String, String> u = find(users, "userid", o.get("userid"));
        Map<String, String> d = find(cars, "driverid", o.get("driverid"));
        Map<String, String> c = find(cars, "carid", o.get("carid"));
        Map<String, String> pkg = "Rental".equals(o.get("category")) ? find(packages, "packageid", o.get("packageid"))
                : "Outstation".equals(o.get("category")) ? find(outstation, "packageid", o.get("packageid")) : null;
        Map<String, String> rate = null;
        for (Map<String, String> r : rows(rates, "city", o.get("city"))) {
            if (r.get("category").equals(o.get("category"))) rate = r;
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("orderid", o.get("orderid"));
        m.put("userid", o.get("userid"));
        m.put("pickupaddress", val(o, "pickaddress"));
        for (String k : new String[]{"dropaddress", "startlatitude", "startlongitude", "endlatitude", "endlongitude", "distance", "minute"}) {
            m.put(k, val(o, k));
        }
        m.put("amount", val(o, "amount"));
        m.put("orderdatetime", val(o, "orderdatetime"));
        m.put("username", val(u, "username"));
        m.put("usermobileno", val(u, "usermobileno"));
        m.put("useremail", val(u, "useremail"));
        m.put("firebasetoken", val(u, "firebasetoken"));
        m.put("packageid", val(o, "packageid"));
        m.put("driverid", val(o, "driverid"));
        m.put("drivername", val(d, "drivername"));
        m.put("driverimage", val(d, "driverimage"));
        m.put("drivermobileno", val(d, "drivermobileno"));
        m.put("driverfirebasetoken", d != null ? d.get("firebasetoken") : val(o, "firebasetoken"));
        m.put("driveremail", val(d, "driveremail"));
        m.put("status", val(o, "status"));
        m.put("carimagename", c != null ? c.get("carimagename") : val(rate, "image"));
        m.put("category", val(o, "category"));
        m.put("subcategory", c != null && !c.get("subcategory").isEmpty() ? c.get("subcategory") : val(pkg, "subcategory"));
        m.put("carname1", val(c, "carname"));
        m.put("carcolor", val(c, "carcolor"));
        m.put("carno", val(c, "carno"));
        m.put("carid", val(o, "carid"));
        for (String k : new String[]{"departtime", "otp", "startstatus", "canceltype", "cash", "promocode", "wallet"}) {
            m.put(k, val(o, k));
        }
        return m;
    }

    // ---- Google web APIs ----

    private Object directions(Map<String, String> p) {
        // Only "lat,lng" pairs are read for origin and destination; where Google's API would look
        // up an address or place given as text, this answers INVALID_REQUEST with no routes.
        double[] a = latLng(p.get("origin")), b = latLng(p.get("destination"));
        if (a == null || b == null) return obj("routes", List.of(), "status", "INVALID_REQUEST");
        // Each route has one leg with only a distance and a duration, no steps or polyline, rather
        // than Google's route along roads. For example, points 10 km apart give 13000 m, shown as
        // "13.0 km", and 13000 / 6.944 gives 1872 s, shown as "31 mins".
        int metres = (int) Math.round(metres(a[0], a[1], b[0], b[1]) * ROAD_FACTOR);
        int seconds = (int) Math.round(metres / CITY_SPEED_MPS);
        Map<String, Object> distance = obj("text", String.format("%.1f km", metres / 1000.0), "value", metres);
        // A duration under 90 seconds reads "1 mins" here, where Google writes "1 min".
        Map<String, Object> duration = obj("text", Math.max(1, Math.round(seconds / 60.0)) + " mins", "value", seconds);
        Map<String, Object> leg = obj("distance", distance, "duration", duration);
        return obj("routes", List.of(obj("legs", List.of(leg))), "status", "OK");
    }

    private Object geocode(Map<String, String> p) {
        List<Object> results = new ArrayList<>();
        double[] at = latLng(p.get("latlng"));
        // A parsable latlng wins over any address and gets the single seeded place nearest to it,
        // however far away, with that place's own address, whereas Google's API describes the
        // address at the point itself and can give several results.
        if (at != null) {
            Map<String, String> nearest = null;
            double best = Double.MAX_VALUE;
            for (Map<String, String> pl : places) {
                double d = metres(at[0], at[1], num(pl.get("lat")), num(pl.get("lng")));
                if (d < best) {
                    best = d;
                    nearest = pl;
                }
            }
            if (nearest != null) results.add(place(nearest));
        } else if (p.containsKey("address")) {
            String text = p.get("address").trim().toLowerCase();
            for (Map<String, String> pl : places) {
                // Forward lookup is a case-insensitive substring match of the whole trimmed text
                // on name or address, and every matching place is returned in seed order, where
                // Google's API geocodes the text as an address; blank text matches nothing.
                if (!text.isEmpty() && (pl.get("name").toLowerCase().contains(text) || pl.get("address").toLowerCase().contains(text))) {
                    results.add(place(pl));
                }
            }
        }
        // With neither a parsable latlng nor an address the answer is ZERO_RESULTS, where Google's
        // API answers INVALID_REQUEST for a missing query.
        return obj("results", results, "status", results.isEmpty() ? "ZERO_RESULTS" : "OK");
    }

    private static Map<String, Object> place(Map<String, String> pl) {
        // The name field is extra: Google's geocode results carry none, so against the real
        // service PlaceAutocompleteFragment names a place by its address.
        return obj("formatted_address", pl.get("address"), "name", pl.get("name"),
                "geometry", obj("location", obj("lat", num(pl.get("lat")), "lng", num(pl.get("lng")))));
    }

    private static double[] latLng(String s) {
        if (s == null) return null;
        String[] parts = s.split(",");
        try {
            return parts.length == 2 ? new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Great-circle distance in metres. */
    private static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    // ---- tables and JSON ----

    private static List<Map<String, String>> table(Path seed, String file) throws IOException {
        List<Map<String, String>> rows = new CopyOnWriteArrayList<>();
        List<String> lines = Files.readAllLines(seed.resolve(file), StandardCharsets.UTF_8);
        String[] head = lines.get(0).split("\t", -1);
        for (String line : lines.subList(1, lines.size())) {
            if (line.isBlank()) continue;
            String[] cells = line.split("\t", -1);
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 0; i < head.length; i++) row.put(head[i], i < cells.length ? cells[i].trim() : "");
            rows.add(row);
        }
        return rows;
    }

    private static Map<String, String> find(List<Map<String, String>> table, String key, String value) {
        if (value == null || value.isEmpty()) return null;
        for (Map<String, String> r : table) if (value.equals(r.get(key))) return r;
        return null;
    }

    private static List<Map<String, String>> rows(List<Map<String, String>> table, String key, String value) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> r : table) if (value != null && value.equalsIgnoreCase(r.get(key))) out.add(r);
        return out;
    }

    private static List<Map<String, String>> copies(List<Map<String, String>> table) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> r : table) out.add(Collections.unmodifiableMap(new LinkedHashMap<>(r)));
        return Collections.unmodifiableList(out);
    }

    private static String val(Map<String, String> row, String key) {
        return row == null ? "" : row.getOrDefault(key, "");
    }

    private static double num(String s) {
        return Double.parseDouble(s.trim());
    }

    private static String fmt(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
    }

    private static Map<String, Object> pick(Map<String, String> row, String... keys) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : keys) m.put(k, val(row, k));
        return m;
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static String json(Object o) {
        StringBuilder sb = new StringBuilder();
        if (o instanceof Map) {
            sb.append('{');
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                if (sb.length() > 1) sb.append(',');
                sb.append(quote(String.valueOf(e.getKey()))).append(':').append(json(e.getValue()));
            }
            return sb.append('}').toString();
        }
        if (o instanceof List) {
            sb.append('[');
            for (Object v : (List<?>) o) {
                if (sb.length() > 1) sb.append(',');
                sb.append(json(v));
            }
            return sb.append(']').toString();
        }
        return o instanceof Number ? o.toString() : quote(String.valueOf(o));
    }

    private static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            switch (ch) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch));
                    else sb.append(ch);
            }
        }
        return sb.append('"').toString();
    }
}
