package DorraTro.tools;

import DorraTro.map.MapTile;

import java.awt.Font;
import java.awt.font.FontRenderContext;

/**
 * Map math of the web-mercator tile scheme: at zoom z the world is 2^z x 2^z tiles, tile 0, 0 at
 * the north-west corner (lon -180, lat 85.05), tiles of 256 px. An instance works at its zoom
 * level, the static forms take the level. Also small helpers for logging, text width and waiting.
 */
public class Tools {

    /** Size of a map tile in pixels */
    private static final int TILE_SIZE = 256;

    /** zoom level of the instance methods */
    private int zoom;

    public Tools() {
        this(0);
    }

    /**
     * @param zoom zoom level of the calculations
     */
    public Tools(int zoom) {
        this.zoom = zoom;
    }

    /**
     * @param zoom new zoom level of the calculations
     */
    public void setZoom(int zoom) {
        this.zoom = zoom;
    }

    /**
     * @return tile column of the longitude at the instance zoom
     */
    public int gpsToMapX(double lon) {
        return gpsToMapX(lon, zoom);
    }

    /**
     * @return tile row of the latitude at the instance zoom
     */
    public int gpsToMapY(double lat) {
        return gpsToMapY(lat, zoom);
    }

    /**
     * @return pixel of the longitude inside tile column mapX (tile px wide) at the instance zoom
     */
    public int getPixelsX(double lon, int mapX, int tile) {
        return getPixelsX(lon, mapX, tile, zoom);
    }

    /**
     * @return pixel of the latitude inside tile row mapY (tile px high) at the instance zoom
     */
    public int getPixelsY(double lat, int mapY, int tile) {
        return getPixelsY(lat, mapY, tile, zoom);
    }

    /**
     * Latitude of the screen row y, measured from the given tile at its level.
     * @param y screen y
     * @param t tile the point lies on (or any tile of the same grid)
     * @param log prints the tile, the pixel in it and the result
     * @return latitude
     */
    public double pixelsToLat(int y, MapTile t, boolean log) {
        double mapY = t.getMapY() + (y - t.getPosY()) / TILE_SIZE;
        double lat = tileToLat(mapY, t.getLevel());
        if (log) {
            log("pixelsToLat: tile " + t.getMapX() + " " + t.getMapY() + " z " + t.getLevel() + ", px " + (y - t.getPosY()) + " -> " + lat);
        }
        return lat;
    }

    /**
     * Longitude of the screen column x, measured from the given tile at its level.
     * @param x screen x
     * @param t tile the point lies on (or any tile of the same grid)
     * @return longitude
     */
    public double pixelsToLon(int x, MapTile t) {
        return tileToLon(t.getMapX() + (x - t.getPosX()) / TILE_SIZE, t.getLevel());
    }

    /**
     * North-west corner of tile x, y at the instance zoom; x+1, y+1 gives its south-east corner.
     * @return coordinates of the corner
     */
    public Coordinates XYToLatLon(int x, int y) {
        return new Coordinates(tileToLat(y, zoom), tileToLon(x, zoom));
    }

    /**
     * @return tile column of the longitude at zoom z
     */
    public static int gpsToMapX(double lon, int z) {
        return (int) Math.floor(lonToTile(lon, z));
    }

    /**
     * @return tile row of the latitude at zoom z
     */
    public static int gpsToMapY(double lat, int z) {
        return (int) Math.floor(latToTile(lat, z));
    }

    /**
     * E.g. the middle of a column gives 128 for tile 256.
     * @return pixel of the longitude inside tile column mapX (tile px wide) at zoom z
     */
    public static int getPixelsX(double lon, int mapX, int tile, int z) {
        return (int) ((lonToTile(lon, z) - mapX) * tile);
    }

    /**
     * @return pixel of the latitude inside tile row mapY (tile px high) at zoom z
     */
    public static int getPixelsY(double lat, int mapY, int tile, int z) {
        return (int) ((latToTile(lat, z) - mapY) * tile);
    }

    /** Tile column with its fraction */
    private static double lonToTile(double lon, int z) {
        return (lon + 180) / 360 * Math.pow(2, z);
    }

    /** Tile row with its fraction */
    private static double latToTile(double lat, int z) {
        double rad = Math.toRadians(lat);
        return (1 - Math.log(Math.tan(rad) + 1 / Math.cos(rad)) / Math.PI) / 2 * Math.pow(2, z);
    }

    private static double tileToLon(double mapX, int z) {
        return mapX / Math.pow(2, z) * 360 - 180;
    }

    private static double tileToLat(double mapY, int z) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * mapY / Math.pow(2, z)))));
    }

    /**
     * @return width of the text in pixels drawn with the font
     */
    public static int getStringW(Font f, String text) {
        return (int) f.getStringBounds(text, new FontRenderContext(null, true, true)).getWidth();
    }

    public static void log(String msg) {
        System.out.println(msg);
    }

    /**
     * @param ms how long the logged work took
     */
    public static void log(String msg, long ms) {
        System.out.println(msg + " (" + ms + " ms)");
    }

    public static void err(String msg) {
        System.err.println(msg);
    }

    /**
     * Waits; an interrupt ends the wait early.
     * @param ms milliseconds
     */
    public static void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }
}
