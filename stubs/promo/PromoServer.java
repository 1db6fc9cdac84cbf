// Stand-in for the cross-promotion server ArbMoreOnline talks to (ads.php and images/NAME.jpg).
// A plain ad service on the JDK HTTP server: ads.php answers the apps of the posted type "ty"
// from its data file (apps.txt) as "versionCode...;" then "nameEn,nameAr,package,color,;" a row;
// images/NAME.jpg is a solid placeholder JPEG in the app's colour, NAME being the package after
// its second dot. The app keeps its URL: point the JVM at this server with
// http.proxyHost=127.0.0.1 and http.proxyPort=<port>.
// Run: java -cp <classes> promo.PromoServer [port] [dataFile]
package promo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public class PromoServer {
    private final HttpServer server;
    private final String versionCode;
    private final List<String[]> apps = new ArrayList<>();
    /** How many times ads.php was asked. */
    public final AtomicInteger adsRequests = new AtomicInteger();

    public PromoServer(String dataFile, int port) throws IOException {
        List<String> lines = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8))
            if (!line.trim().isEmpty() && !line.startsWith("#")) lines.add(line.trim());
        versionCode = lines.get(0);
        for (String line : lines.subList(1, lines.size())) apps.add(line.split("\\|"));

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/ads.php", this::ads);
        server.createContext("/images/", this::image);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void ads(HttpExchange ex) throws IOException {
        adsRequests.incrementAndGet();
        String type = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getOrDefault("ty", "");
        StringBuilder text = new StringBuilder(versionCode).append(";");
        for (String[] app : apps)
            if (app[0].equals(type))
                text.append(app[1]).append(',').append(app[2]).append(',').append(app[3]).append(',')
                        .append(Integer.parseInt(app[4], 16)).append(",;");
        send(ex, 200, "text/plain; charset=utf-8", text.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void image(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1).replaceFirst("\\.jpg$", "");
        for (String[] app : apps) {
            String pkg = app[3];
            if (pkg.substring(pkg.indexOf('.', pkg.indexOf('.') + 1) + 1).equals(name)) {
                BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
                java.awt.Graphics g = img.getGraphics();
                g.setColor(new Color(Integer.parseInt(app[4], 16)));
                g.fillRect(0, 0, 64, 64);
                g.dispose();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(img, "jpg", out);
                send(ex, 200, "image/jpeg", out.toByteArray());
                return;
            }
        }
        send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> form(String body) {
        Map<String, String> map = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
        PromoServer server = new PromoServer(args.length > 1 ? args[1] : "stubs/promo/apps.txt", port);
        System.out.println("Promo stand-in on 127.0.0.1:" + server.getPort()
                + " (run the app with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + server.getPort() + ")");
    }
}
