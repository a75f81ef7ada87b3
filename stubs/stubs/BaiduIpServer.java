// Stand-in for Baidu's IP-location web API (http://api.map.baidu.com/location/ip), a location service that is
// not rebuilt: it answers in that API's JSON with the caller's address and the city this stand-in is given.
package stubs;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class BaiduIpServer {
    private final HttpServer server;

    public BaiduIpServer(String host, int port, String city) throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(host), port), 0);
        server.createContext("/location/ip", ex -> {
            String body;
            try {
                JSONObject detail = new JSONObject().put("city", city);
                body = new JSONObject().put("status", 0)
                        .put("address", ex.getRemoteAddress().getAddress().getHostAddress())
                        .put("content", new JSONObject().put("address", city).put("address_detail", detail)).toString();
            } catch (Exception e) {
                body = "{\"status\":1}";
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json");
            ex.sendResponseHeaders(200, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }
}
