/*
 * Tests OSMTools, which keeps its map in static fields. OSM_coords maps node ids to Coordinates.
 * OSM_loaded and OSM_LOADING_FILE track the load state, and TEST_ROUTES holds the routes read from
 * the testNodes folder. processOsmFile parses an .osm file together with the routes.
 * saveOsmFileToCache writes a binary cache named by the file's SHA-256 on a separate thread, and
 * openBinFile reads it back. The state is static and the folders sit under the working directory,
 * so each test deletes only the files and folders it created.
 */
package DorraTro.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OSMToolsTest {

    @TempDir
    Path tmp;

    /** A tiny extract: two whole nodes, one without lat (dropped), and a way that is no node. */
    private File osmFile() throws Exception {
        Path osm = tmp.resolve("mapa.osm");
        Files.writeString(osm, "<?xml version='1.0' encoding='UTF-8'?>\n<osm version=\"0.6\">\n"
            + " <node id=\"101\" lat=\"48.1486\" lon=\"17.1077\" version=\"1\"/>\n"
            + " <node id=\"102\" lat=\"48.7164\" lon=\"21.2611\">\n  <tag k=\"name\" v=\"Kosice\"/>\n </node>\n"
            + " <node id=\"103\" lon=\"19.0\"/>\n"
            + " <way id=\"5\">\n  <nd ref=\"101\"/>\n  <nd ref=\"102\"/>\n </way>\n</osm>\n");
        return osm.toFile();
    }

    @Test
    void processOsmFileReadsNodesAndRoutes() throws Exception {
        // loadTestNodes reads the fixed folder testNodes/ under the working directory
        File dir = new File("testNodes");
        // mkdir returns false if the folder already exists, so made records whether this test must
        // remove it.
        boolean made = dir.mkdir();
        File nodes = new File(dir, "osmtoolstest.nodes");
        // Spaces around ids and blank lines are allowed. The route keeps 103 even though that node
        // has no coordinates, as the road asserts below show.
        Files.writeString(nodes.toPath(), "101\n 102 \n\n103\n");
        File osm = osmFile();
        try {
            OSMTools.processOsmFile(osm);
        } finally {
            nodes.delete();
            if (made) { dir.delete(); }
        }
        assertTrue(OSMTools.OSM_loaded);
        // Only 101 and 102 have both lat and lon, so two nodes remain.
        assertEquals(2, OSMTools.OSM_coords.size());
        Coordinates c = OSMTools.OSM_coords.get(102L);
        assertEquals(48.7164, c.getLat());
        assertEquals(21.2611, c.getLon());
        assertEquals(102L, c.getNodeId());

        List<Long> forward = List.of(101L, 102L, 103L);
        List<Long> backward = List.of(103L, 102L, 101L);
        boolean seenForward = false, seenBackward = false;
        // The single route comes back either forward or reversed. Sixty draws make it very likely
        // that both directions turn up if either one can be drawn.
        for (int i = 0; i < 60; i++) {
            ArrayList<Long> road = OSMTools.getRandomRoad();
            assertTrue(road.equals(forward) || road.equals(backward), road.toString());
            seenForward |= road.equals(forward);
            seenBackward |= road.equals(backward);
        }
        assertTrue(seenForward && seenBackward);

        byte[] sha = MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(osm.toPath()));
        // getFileHash must equal the upper-case hex SHA-256 of the file's bytes.
        assertEquals(HexFormat.of().withUpperCase().formatHex(sha), OSMTools.getFileHash(osm));
    }

    @Test
    void cacheRoundTripGivesTheSameNodes() throws Exception {
        File osm = osmFile();
        OSMTools.processOsmFile(osm);
        HashMap<Long, Coordinates> parsed = new HashMap<>(OSMTools.OSM_coords);
        String hash = OSMTools.getFileHash(osm);
        // the cache lives in osm/cache/ under the working directory
        File osmDir = new File("osm");
        // made is true only if osm did not exist before, and only then does the cleanup remove
        // osm/cache and osm.
        boolean made = !osmDir.exists();
        File cached = new File("osm/cache/" + hash + ".osmDat");
        // Removes any stale cache file, so the length check waits for this test's write.
        cached.delete();
        // a cache hit loads the test routes too
        File dir = new File("testNodes");
        boolean madeNodes = dir.mkdir();
        File nodes = new File(dir, "osmtoolstest.nodes");
        Files.writeString(nodes.toPath(), "101\n102\n");
        // Cleared, so the route found later can only come from the cache load.
        OSMTools.TEST_ROUTES = null;
        try {
            OSMTools.saveOsmFileToCache(hash, osm);
            // written by a thread: a count, then id, lat and lon of each node
            long end = System.currentTimeMillis() + 5000;
            // The cache holds 4 bytes for the count and 24 per node for an 8-byte id, lat and lon,
            // so two nodes give 52 bytes. The loop polls for up to five seconds.
            while (cached.length() != 4 + 24 * parsed.size() && System.currentTimeMillis() < end) {
                Thread.sleep(10);
            }
            assertEquals(4 + 24 * parsed.size(), cached.length());
            // Both are cleared, so the asserts after openBinFile can only pass on data read from
            // the cache.
            OSMTools.OSM_coords = null;
            OSMTools.OSM_loaded = false;
            OSMTools.openBinFile(hash);
        } finally {
            nodes.delete();
            if (madeNodes) { dir.delete(); }
            cached.delete();
            if (made) { new File("osm/cache").delete(); osmDir.delete(); }
        }
        assertTrue(OSMTools.OSM_loaded);
        assertFalse(OSMTools.OSM_LOADING_FILE);
        // This test's route file lists only 101 and 102, so the road has two ids.
        assertEquals(2, OSMTools.getRandomRoad().size());
        assertEquals(parsed.keySet(), OSMTools.OSM_coords.keySet());
        for (Coordinates c : parsed.values()) {
            Coordinates read = OSMTools.OSM_coords.get(c.getNodeId());
            assertEquals(c.getLat(), read.getLat());
            assertEquals(c.getLon(), read.getLon());
            assertEquals(c.getNodeId(), read.getNodeId());
        }
    }

    @Test
    void cancelledChooserEndsTheLoading() throws Exception {
        // no cache for this hash, so the file chooser opens; it is closed unanswered
        Thread closer = new Thread(() -> {
            for (int i = 0; i < 200; i++) {
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog && w.isShowing()) { SwingUtilities.invokeLater(w::dispose); return; }
                }
                try { Thread.sleep(50); } catch (InterruptedException e) { return; }
            }
        });
        closer.start();
        // openBinFile is expected to return once the dialog is gone without a choice, leaving
        // OSM_LOADING_FILE false.
        OSMTools.openBinFile("bez-cache");
        closer.join();
        assertFalse(OSMTools.OSM_LOADING_FILE);
    }
}
