/*
 * Stand-in for the app's servers, on 127.0.0.1: the theme server (the theme folders under
 * stubs/themes/<id>/ and a themes.json built from them), the ad server (HEAD /ads/x) and the
 * crash-report server (POST /crashreport/, printed). Run it by hand with
 * `java stubs/server/themeserver/ThemeServer.java [port]` from the project's root; the tests and the
 * launcher start it in-process.
 */
package themeserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

public class ThemeServer {
    private static final File THEMES_DIR = new File("stubs/themes");

    /**
     * Every request received, as "METHOD path", with the body after a new line for a crash report.
     */
    public static final List<String> REQUESTS = Collections.synchronizedList(new ArrayList<String>());

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ThemeServer::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        start(port);
        System.out.println("Theme server stand-in listening on 127.0.0.1:" + port);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String request = method + " " + path;
        if (method.equals("POST")) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            exchange.getRequestBody().transferTo(body);
            request += "\n" + URLDecoder.decode(body.toString("utf-8"), "utf-8");
        }
        // Recorded before the answer, so a client that has its answer finds its request here.
        REQUESTS.add(request);
        System.out.println("[theme server] " + request);
        if (path.equals("/ads/x") || path.equals("/crashreport/") && method.equals("POST")) {
            send(exchange, 200, new byte[0]);
        } else if (path.equals("/batteryfun/themes/themes.json")) {
            send(exchange, 200, themesJson(exchange.getRequestHeaders().getFirst("Host")).getBytes("utf-8"));
        } else if (path.startsWith("/batteryfun/themes/")) {
            File file = new File(THEMES_DIR, path.substring("/batteryfun/themes/".length()));
            boolean inside = file.getCanonicalPath().startsWith(THEMES_DIR.getCanonicalPath() + File.separator);
            if (inside && file.isFile()) {
                send(exchange, 200, Files.readAllBytes(file.toPath()));
            } else {
                send(exchange, 404, new byte[0]);
            }
        } else {
            send(exchange, 404, new byte[0]);
        }
    }

    private static String themesJson(String host) throws IOException {
        File[] themeDirs = THEMES_DIR.listFiles(File::isDirectory);
        Arrays.sort(themeDirs);
        StringBuilder json = new StringBuilder("[");
        for (File themeDir : themeDirs) {
            Properties properties = new Properties();
            try (InputStream in = new FileInputStream(new File(themeDir, "theme.properties"))) {
                properties.load(in);
            }
            if (json.length() > 1) json.append(',');
            json.append("{\"id\":").append(quote(themeDir.getName()));
            json.append(",\"name\":").append(quote(properties.getProperty("name")));
            json.append(",\"location\":").append(quote("http://" + host + "/batteryfun/themes/" + themeDir.getName() + "/"));
            json.append('}');
        }
        return json.append(']').toString();
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        boolean head = exchange.getRequestMethod().equals("HEAD");
        exchange.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (!head) out.write(body);
        }
    }
}
