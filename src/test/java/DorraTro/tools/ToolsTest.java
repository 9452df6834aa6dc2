/*
 * Tests the map helpers: how GPS longitude and latitude map to tile numbers at a zoom level, and
 * which corners a tile number stands for. It also checks that a screen pixel turns into a GPS
 * point and back within one pixel. The static forms take the zoom level as an argument, while a
 * Tools instance keeps the level given to its constructor. Two further tests cover the grey
 * conversion of an image under the shared brightness setting, and an alert that is drawn at first
 * and is gone later.
 */
package DorraTro.tools;

import DorraTro.map.MapTile;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class ToolsTest {

    @Test
    void gpsToTileNumbersOfBratislava() {
        // 48.1486 N 17.1077 E lies in tile 10/560/355 (rows 355..356 span 48.22..47.99 N)
        assertEquals(560, Tools.gpsToMapX(17.1077, 10));
        assertEquals(355, Tools.gpsToMapY(48.1486, 10));
        Tools t = new Tools(10);
        assertEquals(560, t.gpsToMapX(17.1077));
        // The instance form built for level 10 must give the same column and row as the static
        // form called with level 10.
        assertEquals(355, t.gpsToMapY(48.1486));
        // at level 1 meridian 0 and the equator split the world into 2 x 2 tiles
        assertEquals(0, Tools.gpsToMapX(-180, 1));
        assertEquals(1, Tools.gpsToMapX(0, 1));
        // Latitude 1 lies in the northern row 0, while the equator itself falls into row 1, so a
        // boundary latitude counts toward the row south of it.
        assertEquals(0, Tools.gpsToMapY(1, 1));
        assertEquals(1, Tools.gpsToMapY(0, 1));
    }

    @Test
    void tileCornersAreNorthWestAndSouthEast() {
        Tools t = new Tools(10);
        Coordinates nw = t.XYToLatLon(560, 355);
        Coordinates se = t.XYToLatLon(561, 356);
        // The north-west longitude of column 560 is 560 / 1024 * 360 - 180 = 16.875; the
        // south-east corner is the north-west corner of column 561 and row 356, giving 17.2265625.
        assertEquals(16.875, nw.getLon(), 1e-9);
        assertEquals(17.2265625, se.getLon(), 1e-9);
        assertEquals(48.2246, nw.getLat(), 1e-4);
        assertEquals(47.9899, se.getLat(), 1e-4);
        // At level 0 the single tile's top edge is the Web Mercator limit of about 85.0511 degrees
        // north, not the pole.
        assertEquals(85.0511, new Tools(0).XYToLatLon(0, 0).getLat(), 1e-4);
    }

    @Test
    void pixelsToGpsAndBackWithinAPixel() {
        int z = 15;
        double lat = 48.1486, lon = 17.1077;
        int mapX = Tools.gpsToMapX(lon, z), mapY = Tools.gpsToMapY(lat, z);
        // a tile of the grid two tiles left and one above the point's tile, drawn at 40, -30
        MapTile tile = new MapTile(40, -30, mapX - 2, mapY - 1, z, null, null);
        // The point's tile sits two tiles right of and one tile below the drawn tile, so its
        // screen x is the tile origin 40, plus 2 * 256, plus the point's pixel offset inside its
        // own tile.
        int x = 40 + 2 * 256 + Tools.getPixelsX(lon, mapX, 256, z);
        int y = -30 + 256 + Tools.getPixelsY(lat, mapY, 256, z);

        Tools tools = new Tools(z);
        // This is the width of one pixel in degrees at level 15, 360 / 32768 / 256, which is about
        // 4.3e-5; it serves as the tolerance for both coordinates.
        double pxDeg = 360 / Math.pow(2, z) / 256;
        assertEquals(lon, tools.pixelsToLon(x, tile), pxDeg);
        assertEquals(lat, tools.pixelsToLat(y, tile, false), pxDeg);
        // the logging form gives the same latitude
        assertEquals(tools.pixelsToLat(y, tile, false), tools.pixelsToLat(y, tile, true));
        // and the pixel found again is the same one
        double back = tools.pixelsToLat(y, tile, false);
        // The tiny nudge and the one-pixel tolerance absorb rounding at a pixel edge when the
        // latitude is mapped back.
        assertEquals(Tools.getPixelsY(lat, mapY, 256, z), Tools.getPixelsY(back + 1e-9, mapY, 256, z), 1);
    }

    @Test
    void greyImageOfABlackPixelAtFullBrightness() {
        BufferedImage img = new BufferedImage(2, 1, BufferedImage.TYPE_INT_RGB);
        img.setRGB(1, 0, 0x808080);
        // Settings is a shared singleton, so the brightness is saved here and restored in finally
        // to keep other tests unaffected.
        TormeTra.Settings s = TormeTra.Settings.getInstance();
        double old = s.getBrightness();
        s.setBrightness(1);
        try {
            BufferedImage grey = DrawTools.imgToGrey(img);
            // At brightness 1 the black pixel at (0, 0) must come out as opaque white.
            assertEquals(0xFFFFFFFF, grey.getRGB(0, 0));
        } finally {
            s.setBrightness(old);
        }
    }

    @Test
    void alertShowsAFewSecondsThenIsGone() {
        Alert a = new Alert(AlertType.INFO, "Súradnice skopírované");
        BufferedImage img = new BufferedImage(300, 60, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        a.draw(g, 0);
        // At time 0 the alert paints over the black background at (15, 15); drawn at time 5000 it
        // leaves that pixel black.
        assertNotEquals(Color.black.getRGB(), img.getRGB(15, 15));

        BufferedImage later = new BufferedImage(300, 60, BufferedImage.TYPE_INT_RGB);
        a.draw(later.createGraphics(), 5000);
        assertEquals(Color.black.getRGB(), later.getRGB(15, 15));
    }
}
