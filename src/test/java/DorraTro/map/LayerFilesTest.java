/*
 * Exercises the layer-file and tile-download pieces. FileTools reads and appends layer lines,
 * ImageFactory shares tiles among download threads and builds tile URLs, and Layer gives a
 * directory name and a thumbnail text colour. A layer line has semicolon-separated fields: name,
 * URL template, WMTS or WMS, licence, and a fifth field. Settings is a single shared instance, so
 * tests that change its layer location or thread count restore the old value in finally.
 */
package DorraTro.map;

import DorraTro.tools.FileTools;
import TormeTra.Settings;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

class LayerFilesTest {

    @Test
    void loadMapsReadsLayerLinesAndToleratesAMissingFile(@TempDir Path dir) throws Exception {
        File f = dir.resolve("vrstvy.txt").toFile();
        Files.writeString(f.toPath(), "OSM;http://127.0.0.1:8111/osm/${z}/${x}/${y}.png;WMTS;c OSM;http://osm.org\n"
                + "zle;riadok\n"
                + "Lesy;http://127.0.0.1:8111/wms?BBOX=;WMS; ; \n");
        ArrayList<Layer> l = FileTools.loadMaps(f.getAbsolutePath());
        // The middle line has only two fields and is dropped, so only OSM and Lesy are read, in
        // file order.
        assertEquals(2, l.size());
        assertEquals("OSM", l.get(0).getName());
        assertEquals("WMTS", l.get(0).getMapType());
        assertEquals("c OSM", l.get(0).getLicence());
        assertEquals("WMS", l.get(1).getMapType());
        // A path to a file that does not exist gives an empty list, not an exception.
        assertTrue(FileTools.loadMaps(dir.resolve("chyba.txt").toString()).isEmpty());
    }

    @Test
    void addMapAppendsToTheSecondaryFileThatIsLoaded(@TempDir Path dir) {
        Settings s = Settings.getInstance();
        File old = s.getVrstvyLocation();
        try {
            s.setVrstvyLocation(dir.resolve("vrstvy.txt").toFile());
            // The vrstvy.txt in the fresh temp folder does not exist yet. addMap creates it, and
            // loadSecondaryLayers reads that same file, finding exactly one layer.
            FileTools.addMap("Nova", "http://h/${z}/${x}/${y}.png", "WMTS");
            ArrayList<Layer> l = FileTools.loadSecondaryLayers();
            assertEquals(1, l.size());
            assertEquals("Nova", l.get(0).getName());
        } finally {
            s.setVrstvyLocation(old);
        }
    }

    @Test
    void initThreadsGivesTheRestOfTheTilesToTheLastThread() throws Exception {
        ArrayList<Layer> layers = new ArrayList<>(List.of(new Layer("x", "http://127.0.0.1:1/${z}/${x}/${y}.png", "WMTS", "", "")));
        ArrayList<MapTile> tiles = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            tiles.add(new MapTile(0, 0, i, 0, 7, layers, null));
        }
        int old = Settings.getInstance().getThreads();
        // Seven does not divide 60, so six threads take 8 tiles each and the seventh takes the
        // remaining 12.
        Settings.getInstance().setThreads(7);
        ImageFactory f = new ImageFactory();
        try {
            f.initThreads(tiles);
            // end is a private field of DownloadThread, so it is read by reflection.
            Field end = DownloadThread.class.getDeclaredField("end");
            end.setAccessible(true);
            // 60 / 7 = 8 tiles each, so the last thread takes 48 to 60
            assertEquals(60, end.get(f.getThreads().get(6)));
        } finally {
            f.resetThreads();
            Settings.getInstance().setThreads(old);
        }
    }

    @Test
    void generateUrlFillsWmtsAndAppendsWmsBoundingBox() {
        Layer wmts = new Layer("OSM", "http://h/${z}/${x}/${y}.png", "WMTS", "", "");
        // The tile key is z;x;y, which fills ${z}, ${x} and ${y} in that order.
        assertEquals("http://h/10/560/355.png", ImageFactory.generateUrl("10;560;355", wmts));

        Layer wms = new Layer("Lesy", "http://h/wms?BBOX=", "WMS", "", "");
        // For WMS the bounding box is appended after the URL, so cutting off the URL prefix leaves
        // four comma-separated numbers.
        String[] box = ImageFactory.generateUrl("10;560;355", wms).substring("http://h/wms?BBOX=".length()).split(",");
        // minLat, minLon, maxLat, maxLon of the tile
        assertEquals(47.9899, Double.parseDouble(box[0]), 1e-4);
        // Longitudes are exact. At zoom 10 a column spans 360/1024 = 0.3515625 degrees, so 560 ×
        // 0.3515625 − 180 = 16.875, and column 561 gives 17.2265625.
        assertEquals(16.875, Double.parseDouble(box[1]), 1e-9);
        assertEquals(48.2246, Double.parseDouble(box[2]), 1e-4);
        assertEquals(17.2265625, Double.parseDouble(box[3]), 1e-9);
    }

    @Test
    void layerDirAndThumbnailTextColour() {
        // For this name, getDir drops the colon and both slashes.
        assertEquals("httpsmapa", new Layer("https://mapa", "", "WMTS", "", "").getDir());

        Layer l = new Layer("Tma", "", "WMTS", "", "");
        l.setImg(new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB));
        // An all-black thumbnail gives white text, and a light fill gives black.
        assertEquals(Color.white, l.getTextColor());
        BufferedImage light = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = light.createGraphics();
        g.setColor(new Color(240, 240, 220));
        g.fillRect(0, 0, 256, 256);
        l.setImg(light);
        assertEquals(Color.black, l.getTextColor());
        // getBfImg returns the very image object passed to setImg.
        assertSame(light, l.getBfImg());
    }
}
