import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import javax.imageio.ImageIO;

/**
 * Stand-in for the ad server that PortalAdSource asks (the real one is not to
 * be had). On 127.0.0.1 it answers clientRequestAd?v=&aid=&po=&cid=&w=&h= with
 * the tags PortalAdSource reads, gives a new client id when cid is -1, and
 * serves the banner it names as a flat PNG sized from w and h.
 * Run: java stubs/adserver/AdServer.java [port]   (8765 by default)
 */
public class AdServer {
    private static final AtomicInteger clients = new AtomicInteger(1000);
    private static final AtomicInteger ads = new AtomicInteger();
    static final List<String> requests = new CopyOnWriteArrayList<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/clientRequestAd", exchange -> {
            Map<String, String> query = query(exchange);
            requests.add(exchange.getRequestURI().getQuery());
            System.out.println("ad request " + exchange.getRequestURI().getQuery());
            String clientId = query.getOrDefault("cid", "-1");
            if (clientId.equals("-1"))
                clientId = String.valueOf(clients.incrementAndGet());
            int n = ads.incrementAndGet();
            String image = "http://127.0.0.1:" + port + "/banner?w=" + query.getOrDefault("w", "176")
                    + "&amp;h=" + query.getOrDefault("h", "220") + "&amp;n=" + n;
            String body = "<tns:Ad><tns:Text>Ad " + n + "</tns:Text><tns:Image>" + image + "</tns:Image>"
                    + "<tns:URL>http://localhost/ad?n=" + n + "</tns:URL><tns:Client Id>" + clientId
                    + "</tns:Client Id></tns:Ad>";
            send(exchange, "text/xml", body.getBytes("UTF-8"));
        });
        server.createContext("/banner", exchange -> {
            Map<String, String> query = query(exchange);
            int w = Integer.parseInt(query.getOrDefault("w", "176"));
            int h = Integer.parseInt(query.getOrDefault("h", "220"));
            BufferedImage banner = new BufferedImage(Math.max(1, w - 16), Math.max(1, h / 5), BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB(Integer.parseInt(query.getOrDefault("n", "0")) * 0.13f, 0.6f, 0.9f);
            for (int y = 0; y < banner.getHeight(); y++)
                for (int x = 0; x < banner.getWidth(); x++)
                    banner.setRGB(x, y, rgb);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(banner, "png", png);
            send(exchange, "image/png", png.toByteArray());
        });
        server.start();
        System.out.println("ad server on http://127.0.0.1:" + port + "/");
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    query.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
