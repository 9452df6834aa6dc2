package tileserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Stand-in for the map tile servers named in the layer files (vrstvy.txt, vrstvy2.txt): no outside
 * server is reachable, so this small HTTP server on 127.0.0.1 answers every tile request with a
 * generated 256x256 PNG that shows the tile's address. Tile rendering is not rebuilt.
 * <ul>
 * <li>WMTS-style paths ending in z/x/y (e.g. {@code /base/7/71/44.png}, the layer link
 * {@code /base/${z}/${x}/${y}.png}): an opaque land-coloured tile with its border and the
 * text "z/x/y"; a path starting with {@code /overlay/} gives a transparent tile with a few marks.</li>
 * <li>WMS requests with a BBOX parameter (the layer link ends in {@code BBOX=}, to which
 * DownloadThread.generateUrl appends the bounding box): a transparent tile with a few marks and
 * the bbox text.</li>
 * </ul>
 * Start: {@code java -cp CLASSES tileserver.TileServer PORT}
 */
public class TileServer {

    private static final int SIZE = 256;
    private static final Font FONT = new Font(Font.SANS_SERIF, Font.BOLD, 16);
    private static final Font SMALL_FONT = new Font(Font.SANS_SERIF, Font.PLAIN, 11);

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", TileServer::handle);
        // The animator fetches with several download threads at once.
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.start();
        System.out.println("Tile server on http://127.0.0.1:" + port + "/");
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            BufferedImage tile = tileFor(exchange.getRequestURI().getPath(), exchange.getRequestURI().getRawQuery());
            if (tile == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(tile, "png", png);
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream out = exchange.getResponseBody()) {
                png.writeTo(out);
            }
        } finally {
            exchange.close();
        }
    }

    /**
     * The tile for a request, or null when it names no tile.
     */
    static BufferedImage tileFor(String path, String rawQuery) {
        String bbox = parameter(rawQuery, "BBOX");
        if (bbox != null) {
            return wmsTile(bbox);
        }
        // The last three path parts are z, x and y; an extension on y is dropped.
        String[] parts = path.split("/");
        if (parts.length < 3) {
            return null;
        }
        try {
            int z = Integer.parseInt(parts[parts.length - 3]);
            int x = Integer.parseInt(parts[parts.length - 2]);
            int y = Integer.parseInt(parts[parts.length - 1].replaceFirst("\\..*$", ""));
            return path.startsWith("/overlay/") ? overlayTile(z, x, y) : baseTile(z, x, y);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String parameter(String rawQuery, String name) {
        if (rawQuery == null) {
            return null;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equalsIgnoreCase(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static BufferedImage baseTile(int z, int x, int y) {
        BufferedImage img = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = graphics(img);
        // Neighbouring tiles get slightly different shades, so the tile pattern shows.
        g.setColor((x + y) % 2 == 0 ? new Color(236, 231, 214) : new Color(228, 224, 204));
        g.fillRect(0, 0, SIZE, SIZE);
        g.setColor(new Color(170, 165, 150));
        g.drawRect(0, 0, SIZE - 1, SIZE - 1);
        centeredText(g, z + "/" + x + "/" + y, FONT, new Color(90, 85, 75));
        g.dispose();
        return img;
    }

    private static BufferedImage overlayTile(int z, int x, int y) {
        BufferedImage img = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = graphics(img);
        marks(g, new Color(200, 40, 40, 200), 0, 0);
        g.setFont(SMALL_FONT);
        g.setColor(new Color(200, 40, 40));
        g.drawString("overlay " + z + "/" + x + "/" + y, 8, 20);
        g.dispose();
        return img;
    }

    private static BufferedImage wmsTile(String bbox) {
        BufferedImage img = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = graphics(img);
        marks(g, new Color(30, 90, 200, 200), 20, 30);
        g.setFont(SMALL_FONT);
        g.setColor(new Color(30, 90, 200));
        // The four bbox numbers, two to a line.
        String[] n = bbox.split(",");
        g.drawString("WMS", 8, SIZE - 40);
        g.drawString(n.length == 4 ? n[0] + ", " + n[1] : bbox, 8, SIZE - 26);
        if (n.length == 4) {
            g.drawString(n[2] + ", " + n[3], 8, SIZE - 12);
        }
        g.dispose();
        return img;
    }

    /**
     * A few marks: two rings and a cross, shifted by (dx, dy) so two overlays stacked on one tile
     * both show.
     */
    private static void marks(Graphics2D g, Color c, int dx, int dy) {
        g.setColor(c);
        g.setStroke(new BasicStroke(3));
        g.drawOval(40 + dx, 50 + dy, 30, 30);
        g.drawOval(170 + dx, 150 + dy, 24, 24);
        g.drawLine(180 + dx, 50 + dy, 210 + dx, 80 + dy);
        g.drawLine(210 + dx, 50 + dy, 180 + dx, 80 + dy);
    }

    private static void centeredText(Graphics2D g, String text, Font font, Color c) {
        g.setFont(font);
        g.setColor(c);
        int w = g.getFontMetrics().stringWidth(text);
        g.drawString(text, (SIZE - w) / 2, SIZE / 2 + font.getSize() / 2);
    }

    private static Graphics2D graphics(BufferedImage img) {
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        return g;
    }
}
