/*
 * Records five 320 by 240 frames with ScreenRecord into an MP4 file. It checks that the file
 * starts with an ftyp box, that isRunning turns false on stop, and that a second stop is accepted.
 * A second test checks that deepCopy of a subimage keeps the subimage's size and starts at its
 * first pixel.
 */
package DorraTro.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ScreenRecordTest {

    @TempDir
    Path tmp;

    @Test
    void recordsFramesIntoMp4AndStopsTwiceSafely() throws Exception {
        File f = tmp.resolve("zaznam.mp4").toFile();
        ScreenRecord rec = new ScreenRecord();
        rec.start(1f, 10, f);
        assertTrue(rec.isRunning());
        for (int i = 0; i < 5; i++) {
            BufferedImage img = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(Color.red);
            // The red square moves 40 px per frame, so consecutive frames differ.
            g.fillRect(i * 40, 50, 40, 40);
            // the animator's way and the direct way
            rec.setCurrentImg(img);
            rec.addFrame(img);
            Thread.sleep(100);
        }
        rec.stopRecording();
        assertFalse(rec.isRunning());
        rec.stopRecording(); // as the exit hook does after a stop

        byte[] mp4 = Files.readAllBytes(f.toPath());
        assertTrue(mp4.length > 1000);
        // In an MP4 file, bytes 4 to 7 hold the type of the first box, which is ftyp.
        assertEquals("ftyp", new String(mp4, 4, 4, "US-ASCII"));
    }

    @Test
    void copyOfSubimageKeepsItsSize() {
        BufferedImage img = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        img.setRGB(10, 20, 0xff0000);
        // The subimage starts at 10,20, so its pixel 0,0 is the red one. The copy must be 100 by
        // 50, not the parent's 320 by 240.
        BufferedImage copy = ScreenRecord.deepCopy(img.getSubimage(10, 20, 100, 50));
        assertEquals(100, copy.getWidth());
        assertEquals(50, copy.getHeight());
        // Only the RGB bits are compared, because getRGB adds a full alpha byte for this image
        // type.
        assertEquals(0xff0000, copy.getRGB(0, 0) & 0xffffff);
    }
}
