/*
 * Stand-in, for tests, for the two outside services the SDK names: WeChat's sign-in API
 * (/sns/oauth2/access_token and /sns/oauth2/refresh_token) and the IP lookup service
 * (/service/getIpInfo.php). It serves them over HTTP on 127.0.0.1 and a free port.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class StandInServer {

    private final String appId;
    private final String secret;
    private final String openid = UUID.randomUUID().toString();
    private final Set<String> codes = new HashSet<String>();
    private final Set<String> refreshTokens = new HashSet<String>();
    private final AtomicInteger requests = new AtomicInteger();
    private final HttpServer server;

    public StandInServer(String appId, String secret) throws IOException {
        this.appId = appId;
        this.secret = secret;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** http://127.0.0.1:port */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** A code that WeChat hands the app on a granted sign-in; it is good once. */
    public synchronized String newCode() {
        // Codes never expire here, while WeChat's codes also lapse five minutes after issue if
        // unused.
        String code = UUID.randomUUID().toString();
        codes.add(code);
        return code;
    }

    public String openid() {
        return openid;
    }

    public int requestCount() {
        return requests.get();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        requests.incrementAndGet();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String path = exchange.getRequestURI().getPath();
        try {
            JSONObject body;
            if (path.equals("/sns/oauth2/access_token")) {
                body = accessToken(query);
            } else if (path.equals("/sns/oauth2/refresh_token")) {
                body = refreshToken(query);
            } else if (path.equals("/service/getIpInfo.php")) {
                body = new JSONObject().put("code", 0).put("data",
                        new JSONObject().put("ip", exchange.getRemoteAddress().getAddress().getHostAddress()));
            } else {
                send(exchange, 404, "not found");
                return;
            }
            send(exchange, 200, body.toString());
        } catch (JSONException e) {
            send(exchange, 500, e.toString());
        }
    }

    private synchronized JSONObject accessToken(Map<String, String> query) throws JSONException {
        if (!appId.equals(query.get("appid"))) return error(40013, "invalid appid");
        if (!secret.equals(query.get("secret"))) return error(40125, "invalid appsecret");
        if (!"authorization_code".equals(query.get("grant_type"))) return error(40002, "invalid grant_type");
        if (!codes.remove(query.get("code"))) return error(40029, "invalid code");
        String refreshToken = UUID.randomUUID().toString();
        // Refresh tokens stay valid for as long as the server runs, through any number of
        // refreshes, whereas WeChat's refresh_token lapses after 30 days.
        refreshTokens.add(refreshToken);
        return token(refreshToken);
    }

    private synchronized JSONObject refreshToken(Map<String, String> query) throws JSONException {
        if (!appId.equals(query.get("appid"))) return error(40013, "invalid appid");
        if (!"refresh_token".equals(query.get("grant_type"))) return error(40002, "invalid grant_type");
        String refreshToken = query.get("refresh_token");
        if (!refreshTokens.contains(refreshToken)) return error(40030, "invalid refresh_token");
        return token(refreshToken);
    }

    private JSONObject token(String refreshToken) throws JSONException {
        return new JSONObject()
                .put("access_token", UUID.randomUUID().toString())
                .put("expires_in", 7200)
                .put("refresh_token", refreshToken)
                .put("openid", openid)
                .put("scope", "snsapi_userinfo");
    }

    private static JSONObject error(int errcode, String errmsg) throws JSONException {
        return new JSONObject().put("errcode", errcode).put("errmsg", errmsg);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<String, String>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
