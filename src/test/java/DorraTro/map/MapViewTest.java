/*
 * Checks how MapTile stacks layer images and how the map view behaves after a drag. The first two
 * tests use a tile alone. In one, an overlay is painted over a copy of the base image, so removing
 * the overlay brings the base back. In the other, a tile without an image draws four 128-pixel
 * quarters instead. The last test builds a GISAnimator from a temporary layer file, drags its
 * MapManager and lets it coast. It then draws the map menu and looks for the licence strip.
 */
package DorraTro.map;

import DorraTro.GISAnimator;
import OSPABA.Simulation;
import TormeTra.Settings;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

class MapViewTest {

    /**
     * Makes a w by h image filled with one colour. It is used both as layer content and as a
     * canvas whose untouched pixels are known.
     */
    private static BufferedImage filled(int w, int h, Color c) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(c);
        g.fillRect(0, 0, w, h);
        g.dispose();
        return img;
    }

    @Test
    void overlayIsDrawnOverACopyOfTheBaseAndRemovingItClearsIt() {
        Layer base = new Layer("base", "", "WMTS", "", "");
        Layer over = new Layer("over", "", "WMTS", "", "");
        MapTile t = new MapTile(0, 0, 1, 1, 7, new ArrayList<>(List.of(base, over)), null);
        t.getLayers().get(0).setImage(filled(256, 256, Color.red));
        t.paintLayer(0);
        // The overlay is only 20 by 20, so pixel 5,5 lies inside it and must show blue.
        t.getLayers().get(1).setImage(filled(20, 20, Color.blue));
        t.paintLayer(1);
        assertEquals(Color.blue.getRGB(), t.getBfimg().getRGB(5, 5));
        // The base layer's own image is still red, so painting layer 1 drew on a separate combined
        // image.
        assertEquals(Color.red.getRGB(), t.getLayers().get(0).getImage().getRGB(5, 5));
        t.removeLayer("over");
        // With the overlay removed, the tile image shows the red base again.
        assertEquals(Color.red.getRGB(), t.getBfimg().getRGB(5, 5));
    }

    @Test
    void tileWithoutImageDrawsItsTemporaryQuarters() {
        MapTile t = new MapTile(0, 0, 1, 1, 7, new ArrayList<>(List.of(new Layer("b", "", "WMTS", "", ""))), null);
        BufferedImage q = filled(128, 128, Color.green);
        // The same green image is used for all four quarters, so pixel 200,200 in the lower-right
        // quarter must be green.
        t.setTempSubImages(new ArrayList<>(List.of(q, q, q, q)));
        BufferedImage out = filled(256, 256, Color.white);
        t.render(out.createGraphics());
        assertEquals(Color.green.getRGB(), out.getRGB(200, 200));
    }

    /** A GISAnimator whose layer file names a port where nothing listens. */
    private static GISAnimator animator(Path dir) throws Exception {
        Files.writeString(dir.resolve("vrstvy.txt"), "Podklad;http://127.0.0.1:1/${z}/${x}/${y}.png;WMTS;c Licencia;http://l\n");
        // Settings is global; the caller restores the previous location.
        Settings.getInstance().setVrstvyLocation(dir.resolve("vrstvy.txt").toFile());
        GISAnimator gis = new GISAnimator(new Simulation());
        gis.setSize(800, 600);
        return gis;
    }

    @Test
    void releasedDragCoastsAndLicenceShowsOnTheMap(@TempDir Path dir) throws Exception {
        File old = Settings.getInstance().getVrstvyLocation();
        try {
            GISAnimator gis = animator(dir);
            MapManager mm = gis.getMapManager();
            Buffer b = new Buffer(mm);
            // Two pressed updates 20 px apart make the drag. The released updates, with a null
            // rectangle, let the map keep moving on its own.
            mm.update(true, new Rectangle(500, 300, 1, 1));
            mm.update(true, new Rectangle(480, 300, 1, 1));
            mm.update(false, null);
            for (int i = 0; i < 60; i++) {
                Thread.sleep(10);
                mm.update(false, null);
            }
            // 20 px of drag and about 13 times the last 20 px step of coasting
            assertTrue(b.getBufferX() < -200, "moved " + b.getBufferX());

            BufferedImage out = filled(800, 600, Color.gray);
            mm.getMapMenu().drawMenu(out.createGraphics());
            int drawn = 0;
            // Counts the pixels that differ from the grey background along row 590, on the right
            // side of the 800 by 600 canvas. More than 50 means the licence strip was drawn there.
            for (int x = 500; x < 800; x++) {
                drawn += out.getRGB(x, 590) != Color.gray.getRGB() ? 1 : 0;
            }
            assertTrue(drawn > 50, "licence strip pixels " + drawn);
        } finally {
            // Restored even when an assert fails, because Settings is shared with later tests.
            Settings.getInstance().setVrstvyLocation(old);
        }
    }
}
