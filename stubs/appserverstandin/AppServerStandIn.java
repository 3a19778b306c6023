/*
 * App server stand-in: the app's interface server can't be had, so this small HTTP server on this
 * machine answers the two calls the app makes to AppInfo.mInterfaceUrl.
 * - GET .../Login/get_splash_info lists the splash folder's files as the app reads them: splash_id
 *   (from the file name), splash_url (served by this server under /splash/), splash_type (2 for a
 *   video, 1 for a picture), and splash_duration (3 s) and splash_jump (none), which a file
 *   "NAME.properties" beside a file NAME may set with duration= and jump=.
 * - POST .../Login/upload_crash stores the multipart "file" part in the crash folder and answers
 *   200; a part it can't store is answered 500.
 *
 * Start: mvn -q exec:java -Dexec.mainClass=appserverstandin.AppServerStandIn -Dexec.args="7030 splash crash"
 * and run the app with -Dinterface.url=http://127.0.0.1:7030/xmjk/
 */
package appserverstandin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppServerStandIn {
    private static final Pattern DISPOSITION = Pattern.compile("name=\"([^\"]*)\"(?:; filename=\"([^\"]*)\")?");

    private final File splash;
    private final File crash;
    private final HttpServer server;

    public AppServerStandIn(int port, File splash, File crash) throws IOException {
        this.splash = splash;
        this.crash = crash;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.endsWith("/Login/get_splash_info")) {
                String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/splash/";
                reply(exchange, 200, splashList(base).toJSONString().getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith("/Login/upload_crash") && "POST".equals(exchange.getRequestMethod())) {
                reply(exchange, storeCrash(exchange) ? 200 : 500, "{}".getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/splash/")) {
                File file = new File(splash, new File(URLDecoder.decode(path.substring(8), "UTF-8")).getName());
                reply(exchange, file.isFile() ? 200 : 404, file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0]);
            } else {
                reply(exchange, 404, new byte[0]);
            }
        } catch (IOException | RuntimeException e) {
            reply(exchange, 500, new byte[0]);
        }
    }

    private JSONArray splashList(String base) throws IOException {
        JSONArray list = new JSONArray();
        File[] files = splash.listFiles(f -> f.isFile() && !f.getName().endsWith(".properties"));
        if (files == null) {
            return list;
        }
        Arrays.sort(files);
        for (File file : files) {
            Properties settings = new Properties();
            File sidecar = new File(splash, file.getName() + ".properties");
            if (sidecar.isFile()) {
                try (Reader in = new FileReader(sidecar)) {
                    settings.load(in);
                }
            }
            String name = file.getName().toLowerCase(Locale.ROOT);
            boolean video = name.endsWith(".mp4") || name.endsWith(".3gp") || name.endsWith(".webm") || name.endsWith(".mkv");
            JSONObject item = new JSONObject();
            item.put("splash_id", file.getName().hashCode() & 0x7fffffff);
            item.put("splash_url", base + URLEncoder.encode(file.getName(), "UTF-8").replace("+", "%20"));
            item.put("splash_type", video ? 2 : 1);
            item.put("splash_duration", Integer.parseInt(settings.getProperty("duration", "3").trim()));
            item.put("splash_jump", settings.getProperty("jump", "").trim());
            list.add(item);
        }
        return list;
    }

    /** Stores the request's multipart "file" part under its file name; false when there is none or it can't be written. */
    private boolean storeCrash(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            return false;
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        String boundary = "--" + type.substring(at + 9).replace("\"", "").trim();
        for (String part : body.split(Pattern.quote(boundary))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            if (headersEnd < 0) {
                continue;
            }
            Matcher m = DISPOSITION.matcher(part.substring(0, headersEnd));
            if (!m.find() || !"file".equals(m.group(1)) || m.group(2) == null) {
                continue;
            }
            String content = part.substring(headersEnd + 4, part.length() - 2);
            File target = new File(crash, new File(m.group(2)).getName());
            try {
                Files.write(target.toPath(), content.getBytes(StandardCharsets.ISO_8859_1));
                return true;
            } catch (IOException e) {
                return false;
            }
        }
        return false;
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws Exception {
        File crash = new File(args[2]);
        crash.mkdirs();
        AppServerStandIn server = new AppServerStandIn(Integer.parseInt(args[0]), new File(args[1]), crash);
        System.out.println("App server stand-in on 127.0.0.1:" + server.getPort());
        Thread.currentThread().join();
    }
}
