// Stand-in for the 4G card service that Check4GDetailActivity asks (an outside server), for the tests and
// the start runner: an HTTP server on 127.0.0.1 answering cards/exists, cards/show and cards/left from
// stubs/cards4g.json, for requests that carry the app key and its signature. Point Constant.HOST_4G at start().
package card4g;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class Card4GServer {
    private static String url;

    /** Starts the server once, on a free port, and returns its base URL (ending with '/'). */
    public static synchronized String start() throws Exception {
        if (url == null) {
            InputStream in = Card4GServer.class.getClassLoader().getResourceAsStream("cards4g.json");
            final JSONObject settings = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            in.close();
            final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/cards/", exchange -> answer(settings, exchange));
            // Started from a daemon thread, its own thread is a daemon too and does not keep the JVM alive.
            Thread starter = new Thread(server::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        }
        return url;
    }

    /** 401 for a wrong key or signature, 404 for an unknown card or path, else 200 with the card's JSON. */
    private static void answer(JSONObject settings, HttpExchange exchange) {
        try {
            String query = exchange.getRequestURI().getQuery();
            String iccid = query != null && query.startsWith("iccid=") ? query.substring(6) : "";
            String what = exchange.getRequestURI().getPath().substring("/cards/".length());
            String key = settings.getString("appkey");
            JSONObject card = settings.getJSONObject("cards").optJSONObject(iccid);
            int code = 404;
            JSONObject body = new JSONObject();
            if (!key.equals(exchange.getRequestHeaders().getFirst("X-Iot-Appkey"))
                    || !sha256(key + iccid + settings.getString("secret")).equals(exchange.getRequestHeaders().getFirst("X-Iot-Sign"))) {
                code = 401;
            } else if (card != null && what.equals("exists")) {
                code = 200;
                body.put("iccid", iccid);
            } else if (card != null && card.has(what)) {
                code = 200;
                body = card.getJSONObject(what);
            }
            byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(code, bytes.length);
            exchange.getResponseBody().write(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            exchange.close();
        }
    }

    private static String sha256(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }
}
