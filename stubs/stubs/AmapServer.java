// Working replacement for AMap's web service (https://dualstack-arestapi.amap.com and restsdk.amap.com, /v3/...),
// reached through the hosts and trust-store settings (HTTPS on the given port; plain HTTP on port 80, which the
// SDK uses for an app targeting an API before 28). It answers in AMap's public web-service JSON, computed
// from the request over a small data file of places (stubs/amap-places.json): geocode (address → place),
// reverse geocode (point → nearest place), POI text and around search, and walking, driving and transit routes
// built from the two points (straight-line distance; walk 1.2 m/s, drive 10 m/s, bus 6 m/s).
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

public class AmapServer {
    /** Each request's path and parameters, for a run to show what the SDK asked. */
    public final List<String> log = new CopyOnWriteArrayList<>();
    private final HttpsServer server;
    private final HttpServer plain;
    private final JSONArray places;

    public AmapServer(String host, int port, String keystore, String placesFile) throws Exception {
        places = new JSONArray(new String(Files.readAllBytes(Paths.get(placesFile)), StandardCharsets.UTF_8));
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(host), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(StubsKeystore.tls(keystore)));
        server.createContext("/", this::handle);
        server.start();
        plain = HttpServer.create(new InetSocketAddress(InetAddress.getByName(host), 80), 0);
        plain.createContext("/", this::handle);
        plain.start();
    }

    public void stop() {
        server.stop(0);
        plain.stop(0);
    }

    private void handle(HttpExchange ex) throws java.io.IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String encoding = ex.getRequestHeaders().getFirst("Content-Encoding");
        if (encoding != null && encoding.contains("gzip")) {
            try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(body))) {
                body = in.readAllBytes();
            }
        }
        Map<String, String> params = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        for (String form : new String[] {query == null ? "" : query, new String(body, StandardCharsets.UTF_8)}) {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String path = ex.getRequestURI().getPath();
        log.add(path + " " + params);
        String answer;
        try {
            answer = answer(path, params).toString();
        } catch (Exception e) {
            answer = "{\"status\":\"0\",\"info\":\"INVALID_PARAMS\",\"infocode\":\"20000\"}";
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(200, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private JSONObject answer(String path, Map<String, String> p) throws Exception {
        JSONObject ok = new JSONObject().put("status", "1").put("info", "OK").put("infocode", "10000");
        if (path.endsWith("/geocode/geo")) {
            JSONArray geocodes = new JSONArray();
            for (int i = 0; i < places.length(); i++) {
                JSONObject place = places.getJSONObject(i);
                String address = p.getOrDefault("address", "");
                // Unlike AMap, which parses any address, an address geocodes here only when it
                // contains a listed place's address or name, so one query can give several
                // geocodes, and level is always 门牌号.
                if (inCity(place, p.get("city")) && !address.isEmpty()
                        && (address.contains(place.getString("address")) || address.contains(place.getString("name")))) {
                    geocodes.put(new JSONObject().put("formatted_address", full(place)).put("province", place.getString("province"))
                            .put("city", place.getString("city")).put("citycode", place.getString("citycode"))
                            .put("district", place.getString("district")).put("adcode", place.getString("adcode"))
                            .put("location", location(place)).put("level", "门牌号"));
                }
            }
            return ok.put("count", String.valueOf(geocodes.length())).put("geocodes", geocodes);
        }
        if (path.endsWith("/geocode/regeo")) {
            double[] at = point(p.get("location"));
            JSONObject near = null;
            for (int i = 0; i < places.length(); i++) {
                JSONObject place = places.getJSONObject(i);
                // Unlike AMap, which resolves the exact point, regeo here names only the nearest
                // listed place and ignores extensions, so no pois or roads come back.
                if (near == null || distance(at, place) < distance(at, near)) near = place;
            }
            if (near == null || distance(at, near) > Double.parseDouble(p.getOrDefault("radius", "1000"))) { // AMap's empty address
                JSONObject none = new JSONObject();
                for (String k : new String[] {"province", "city", "citycode", "district", "adcode", "township"}) none.put(k, new JSONArray());
                return ok.put("regeocode", new JSONObject().put("formatted_address", new JSONArray()).put("addressComponent", none));
            }
            return ok.put("regeocode", new JSONObject().put("formatted_address", full(near))
                    .put("addressComponent", new JSONObject().put("province", near.getString("province"))
                            .put("city", near.getString("city")).put("citycode", near.getString("citycode"))
                            .put("district", near.getString("district")).put("adcode", near.getString("adcode"))
                            .put("township", near.getString("township"))
                            .put("building", new JSONObject().put("name", near.getString("name")).put("type", near.getString("type")))
                            .put("neighborhood", new JSONObject().put("name", new JSONArray()).put("type", new JSONArray()))
                            .put("streetNumber", new JSONObject().put("street", near.getString("address")).put("number", "")
                                    .put("location", location(near)).put("direction", "").put("distance", String.valueOf((int) distance(at, near))))));
        }
        if (path.endsWith("/place/text") || path.endsWith("/place/around")) {
            boolean around = path.endsWith("/place/around");
            double[] center = around ? point(p.get("location")) : null;
            int radius = around ? Integer.parseInt(p.getOrDefault("radius", "3000")) : 0;
            String keywords = p.getOrDefault("keywords", "");
            JSONArray pois = new JSONArray();
            for (int i = 0; i < places.length(); i++) {
                JSONObject place = places.getJSONObject(i);
                // Keywords match as a substring of the name or type, so empty keywords match every
                // place; unlike AMap, page and offset are ignored and all matches come back at
                // once.
                boolean match = place.getString("name").contains(keywords) || place.getString("type").contains(keywords);
                boolean where = around ? distance(center, place) <= radius : inCity(place, p.get("city"));
                if (match && where) {
                    JSONObject poi = new JSONObject().put("id", place.getString("id")).put("name", place.getString("name"))
                            .put("type", place.getString("type")).put("address", place.getString("address"))
                            .put("location", location(place)).put("tel", place.getString("tel"))
                            .put("pname", place.getString("province")).put("cityname", place.getString("city"))
                            .put("adname", place.getString("district")).put("citycode", place.getString("citycode"))
                            .put("adcode", place.getString("adcode"));
                    if (around) poi.put("distance", String.valueOf((int) distance(center, place)));
                    pois.put(poi);
                }
            }
            return ok.put("count", String.valueOf(pois.length())).put("pois", pois)
                    .put("suggestion", new JSONObject().put("keywords", new JSONArray()).put("cities", new JSONArray()));
        }
        if (path.contains("/direction/")) {
            String origin = p.get("origin");
            String destination = p.get("destination");
            double meters = distance(point(origin), point(destination));
            boolean transit = path.contains("/transit/");
            // Every route is one straight step whatever strategy is asked: for 1200 m, walking
            // takes 1000 s, transit 200 s and driving 120 s.
            int seconds = (int) (meters / (path.endsWith("/walking") ? 1.2 : transit ? 6 : 10));
            JSONObject step = new JSONObject().put("instruction", "沿直线行进" + (int) meters + "米").put("orientation", "")
                    .put("road", "").put("distance", String.valueOf((int) meters)).put("duration", String.valueOf(seconds))
                    .put("polyline", origin + ";" + destination).put("action", new JSONArray()).put("assistant_action", new JSONArray())
                    .put("tolls", "0").put("toll_distance", "0").put("toll_road", new JSONArray());
            JSONObject route = new JSONObject().put("origin", origin).put("destination", destination);
            if (transit) {
                JSONObject bus = new JSONObject().put("name", "直达巴士(起点--终点)").put("id", "BUS001").put("type", "普通公交线路")
                        .put("distance", String.valueOf((int) meters)).put("duration", String.valueOf(seconds))
                        .put("polyline", origin + ";" + destination).put("via_num", "0").put("via_stops", new JSONArray())
                        .put("departure_stop", new JSONObject().put("name", "起点站").put("id", "S1").put("location", origin))
                        .put("arrival_stop", new JSONObject().put("name", "终点站").put("id", "S2").put("location", destination));
                JSONObject segment = new JSONObject().put("bus", new JSONObject().put("buslines", new JSONArray().put(bus)))
                        .put("walking", new JSONArray()).put("entrance", new JSONArray()).put("exit", new JSONArray())
                        .put("railway", new JSONArray()).put("taxi", new JSONArray());
                // Transit always offers one direct bus at a fixed cost of 2, unlike AMap's search
                // over real lines.
                route.put("distance", String.valueOf((int) meters)).put("taxi_cost", "0").put("transits", new JSONArray().put(
                        new JSONObject().put("cost", "2").put("duration", String.valueOf(seconds)).put("nightflag", "0")
                                .put("walking_distance", "0").put("distance", String.valueOf((int) meters)).put("missed", "0")
                                .put("segments", new JSONArray().put(segment))));
            } else {
                route.put("paths", new JSONArray().put(new JSONObject().put("distance", String.valueOf((int) meters))
                        .put("duration", String.valueOf(seconds)).put("strategy", "距离最短").put("tolls", "0")
                        .put("toll_distance", "0").put("steps", new JSONArray().put(step))));
            }
            return ok.put("count", "1").put("route", route);
        }
        return new JSONObject().put("status", "0").put("info", "UNKNOWN_PATH").put("infocode", "20003");
    }

    private static boolean inCity(JSONObject place, String city) throws Exception {
        return city == null || city.isEmpty() || place.getString("city").startsWith(city) || city.startsWith(place.getString("city"))
                || city.equals(place.getString("citycode")) || city.equals(place.getString("adcode"));
    }

    private static String full(JSONObject place) throws Exception {
        return place.getString("province") + (place.getString("city").equals(place.getString("province")) ? "" : place.getString("city"))
                + place.getString("district") + place.getString("address");
    }

    private static String location(JSONObject place) throws Exception {
        return String.format("%.6f,%.6f", place.getDouble("lng"), place.getDouble("lat"));
    }

    private static double[] point(String lngLat) {
        String[] parts = lngLat.split(",");
        return new double[] {Double.parseDouble(parts[0]), Double.parseDouble(parts[1])};
    }

    private static double distance(double[] at, JSONObject place) throws Exception {
        return distance(at, new double[] {place.getDouble("lng"), place.getDouble("lat")});
    }

    /** Great-circle distance in meters between two lng,lat points. */
    private static double distance(double[] a, double[] b) {
        double rad = Math.PI / 180;
        double h = Math.pow(Math.sin((b[1] - a[1]) * rad / 2), 2)
                + Math.cos(a[1] * rad) * Math.cos(b[1] * rad) * Math.pow(Math.sin((b[0] - a[0]) * rad / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }
}
