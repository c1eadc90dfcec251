/*
 * stubs/crm-server: a small working replacement of the CRM server the app talks to (the real
 * one cannot be had). It answers the app's `api/<Name>/` calls over HTTP with the JSON the
 * client parses, from data kept in memory and seeded from crm-data.json. Tests start it
 * in-process on a free loopback port; alone it runs with the port as its one parameter.
 */
package crmserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class CrmServer {
    private final HttpServer http;
    public final Store store;

    private CrmServer(HttpServer http, Store store) {
        this.http = http;
        this.store = store;
    }

    /** Starts a server on the loopback port given (0 = a free one) with the seeded data. */
    public static CrmServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        CrmServer server = new CrmServer(http, Store.seeded());
        http.createContext("/", server::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The address the app's MainURL setting takes. */
    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] out;
        String type = "application/json; charset=utf-8";
        try {
            Request request = Request.of(exchange);
            String[] parts = request.path.split("/");
            if (parts.length >= 3 && parts[1].equals("images")) {
                out = store.image(parts[2]);
                if (out == null) {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
                type = out.length > 1 && out[0] == (byte) 0xFF && out[1] == (byte) 0xD8 ? "image/jpeg" : "image/png";
            } else {
                JSONObject answer;
                if (parts.length >= 3 && parts[1].equals("api")) {
                    answer = dispatch(parts[2], request);
                } else {
                    answer = Json.status("NotFound", "المسار غير موجود", "Unknown path");
                }
                out = answer.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            out = ("{\"status\":\"Error\",\"message_ar\":\"خطأ في الخادم\",\"message_en\":"
                    + JSONObject.quote("Server error: " + e) + "}").getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** `api/Visits/` is answered by VisitsApi, and so on. */
    private JSONObject dispatch(String name, Request request) throws Exception {
        Api api;
        try {
            api = (Api) Class.forName("crmserver." + name + "Api").getDeclaredConstructor().newInstance();
        } catch (ClassNotFoundException e) {
            return Json.status("NotFound", "المسار غير موجود", "Unknown path api/" + name + "/");
        }
        synchronized (store) {
            return api.handle(request, store);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        CrmServer server = start(port);
        System.out.println("crm-server listening on " + server.url());
    }

    /** One path's calls, told apart by their parameters as the client sends them. */
    public interface Api {
        JSONObject handle(Request request, Store store) throws Exception;
    }

    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params = new HashMap<>();
        public final byte[] body;
        /** http://host:port/ as the client reached this server, for URLs handed back. */
        public final String base;

        private Request(String method, String path, byte[] body, String base) {
            this.method = method;
            this.path = path;
            this.body = body;
            this.base = base;
        }

        static Request of(HttpExchange exchange) throws IOException {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                in.transferTo(bytes);
            }
            String host = exchange.getRequestHeaders().getFirst("Host");
            Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getRawPath(),
                    bytes.toByteArray(), "http://" + (host != null ? host : "127.0.0.1") + "/");
            String query = exchange.getRequestURI().getRawQuery();
            if (query != null) {
                for (String pair : query.split("&")) {
                    int eq = pair.indexOf('=');
                    String key = eq < 0 ? pair : pair.substring(0, eq);
                    String value = eq < 0 ? "" : pair.substring(eq + 1);
                    request.params.put(decode(key), decode(value));
                }
            }
            return request;
        }

        private static String decode(String text) {
            try {
                return URLDecoder.decode(text, "UTF-8");
            } catch (Exception e) {
                return text;
            }
        }

        public boolean has(String key) {
            return params.containsKey(key);
        }

        public String get(String key) {
            String value = params.get(key);
            return value == null ? "" : value;
        }

        public int getInt(String key) {
            try {
                return (int) Double.parseDouble(get(key));
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        public double getDouble(String key) {
            try {
                return Double.parseDouble(get(key));
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        public boolean hasBody() {
            return body.length > 0;
        }

        public JSONObject json() throws Exception {
            return new JSONObject(new String(body, StandardCharsets.UTF_8));
        }
    }
}
