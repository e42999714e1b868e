/*
 * Stand-in for the property-management REST API that the app talks to (that server can't be had
 * here). A small in-process HTTP server on 127.0.0.1: it keeps what the app posts in memory and
 * computes each answer from that state and from the seed files in stubs/data/.
 * Each area of the API registers its paths from its own *Routes class (see ROUTES).
 */
package com.garberen.stub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {
    /** The header that carries a resident's session token. */
    public static final String TOKEN_HEADER = "X-Mobile-Doorman-Token";
    /** The system property that gives the port; 0 or unset picks a free one. */
    public static final String PORT_SETTING = "stub.port";

    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    /** One area's paths. */
    public interface Routes {
        void register(StubServer server);
    }

    /** The areas of the API that the stand-in answers. */
    private static final Routes[] ROUTES = {
            new AccountRoutes(),
            new CardsRoutes(),
            new ShellRoutes(),
            new LoginRoutes(),
            new MessagesRoutes(),
            new EventsRoutes(),
            new DealsRoutes(),
            new FormsRoutes(),
            new ReservationsRoutes(),
            new PetsRoutes(),
    };

    public static final class Request {
        public String method;
        public String path;
        public final Map<String, String> pathParams = new HashMap<>();
        public final Map<String, String> query = new LinkedHashMap<>();
        public final Map<String, String> form = new LinkedHashMap<>();
        public byte[] body = new byte[0];
        public Map<String, List<String>> headers;
        /** The signed-in resident, or null when the path needs no token. */
        public JsonObject user;

        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey() != null && e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
                    return e.getValue().get(0);
                }
            }
            return null;
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The JSON body, or the form fields as a JSON object. */
        public JsonObject json() {
            String text = bodyText().trim();
            if (text.startsWith("{")) {
                return JsonParser.parseString(text).getAsJsonObject();
            }
            JsonObject o = new JsonObject();
            form.forEach(o::addProperty);
            return o;
        }

        public String param(String name) {
            return pathParams.get(name);
        }
    }

    /** An answer with a status other than 200, or a body that is not JSON. */
    public static final class Reply {
        public final int status;
        public final String contentType;
        public final byte[] body;

        public Reply(int status, String contentType, String body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body.getBytes(StandardCharsets.UTF_8);
        }

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply error(int status, String message) {
            JsonObject o = new JsonObject();
            o.addProperty("success", false);
            o.addProperty("message", message);
            return new Reply(status, "application/json", o.toString());
        }

        public static Reply html(String html) {
            return new Reply(200, "text/html; charset=utf-8", html);
        }
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final List<String> names;
        final boolean needsToken;
        final Handler handler;

        Route(String method, Pattern pattern, List<String> names, boolean needsToken, Handler handler) {
            this.method = method;
            this.pattern = pattern;
            this.names = names;
            this.needsToken = needsToken;
            this.handler = handler;
        }
    }

    public final Gson gson = new Gson();
    public final StubState state;
    private final List<Route> routes = new ArrayList<>();
    private final List<String> log = new ArrayList<>();
    private HttpServer http;

    public StubServer() {
        state = new StubState(gson);
        for (Routes r : ROUTES) {
            r.register(this);
        }
    }

    /** A path that needs a valid token; {name} stands for one path segment. */
    public void route(String method, String path, Handler handler) {
        add(method, path, true, handler);
    }

    /** A path that anyone may call (sign-in). */
    public void open(String method, String path, Handler handler) {
        add(method, path, false, handler);
    }

    private void add(String method, String path, boolean needsToken, Handler handler) {
        List<String> names = new ArrayList<>();
        Matcher m = Pattern.compile("\\{([a-z_]+)\\}").matcher(path);
        StringBuffer regex = new StringBuffer();
        int last = 0;
        while (m.find()) {
            regex.append(Pattern.quote(path.substring(last, m.start()))).append("([^/]+)");
            names.add(m.group(1));
            last = m.end();
        }
        regex.append(Pattern.quote(path.substring(last)));
        routes.add(new Route(method, Pattern.compile("/?" + regex + "/?"), names, needsToken, handler));
    }

    public StubServer start() throws IOException {
        return start(Integer.getInteger(PORT_SETTING, 0));
    }

    public StubServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.createContext("/", this::serve);
        http.start();
        return this;
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The API base that the app's endpoint setting takes. */
    public String endpoint() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** The calls received so far, as "METHOD path". */
    public synchronized List<String> calls() {
        return new ArrayList<>(log);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = dispatch(exchange);
        } catch (Exception e) {
            reply = Reply.error(500, String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply dispatch(HttpExchange exchange) throws Exception {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        String rawPath = exchange.getRequestURI().getRawPath();
        request.path = rawPath.startsWith("/api/") ? rawPath.substring(4) : rawPath;
        request.headers = exchange.getRequestHeaders();
        request.body = readAll(exchange.getRequestBody());
        parseQuery(exchange.getRequestURI().getRawQuery(), request.query);
        String type = request.header("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseQuery(request.bodyText(), request.form);
        }
        synchronized (this) {
            log.add(request.method + " " + request.path);
        }
        for (Route route : routes) {
            if (!route.method.equals(request.method)) {
                continue;
            }
            Matcher m = route.pattern.matcher(request.path);
            if (!m.matches()) {
                continue;
            }
            for (int i = 0; i < route.names.size(); i++) {
                request.pathParams.put(route.names.get(i), URLDecoder.decode(m.group(i + 1), "UTF-8"));
            }
            if (route.needsToken) {
                request.user = state.userForToken(request.header(TOKEN_HEADER));
                if (request.user == null) {
                    return Reply.error(401, "Unauthorized");
                }
            }
            // The answer is written out under the lock too, as it may hold records of the state.
            synchronized (state) {
                Object result = route.handler.handle(request);
                if (result instanceof Reply) {
                    return (Reply) result;
                }
                JsonElement json = result instanceof JsonElement ? (JsonElement) result : gson.toJsonTree(result);
                return new Reply(200, "application/json", json.toString());
            }
        }
        return Reply.error(404, "No route for " + request.method + " " + request.path);
    }

    private static void parseQuery(String raw, Map<String, String> into) throws IOException {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Reads a seed file of stubs/data/ from the class path. */
    public static JsonObject seed(String name) {
        InputStream in = StubServer.class.getResourceAsStream("/" + name);
        if (in == null) {
            throw new IllegalStateException("missing seed file " + name);
        }
        return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** Starts the stand-in on the port of -Dstub.port (or a free one) until the process ends. */
    public static void main(String[] args) throws Exception {
        StubServer server = new StubServer().start();
        System.out.println("Stand-in API server on " + server.endpoint());
    }
}
