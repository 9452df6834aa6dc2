/*
 * Puts a Core panel in a real Swing frame and collects every uncaught exception from any thread.
 * The phases are: adding the panel to a shown frame, layout, a typed key, and disposal. The test
 * expects the collected list to be empty at the end. A temporary layer file points the tile URL at
 * port 1 on the loopback address. The default exception handler and the Settings layer location
 * are process-wide, so both are put back in finally.
 */
package DorraTro;

import static org.junit.jupiter.api.Assertions.assertEquals;

import TormeTra.Settings;

import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CoreTest {

    @Test
    void loopsRunFromBeforeLayoutToAfterTheWindowClosesAndATypedKeyEndsNothing(@TempDir Path dir) throws Exception {
        // A copy-on-write list, because the handler may be called from other threads while the
        // test thread reads the list.
        List<Throwable> errors = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler oldHandler = Thread.getDefaultUncaughtExceptionHandler();
        File oldLayers = Settings.getInstance().getVrstvyLocation();
        Files.writeString(dir.resolve("vrstvy.txt"), "Podklad;http://127.0.0.1:1/${z}/${x}/${y}.png;WMTS; ; \n");
        Settings.getInstance().setVrstvyLocation(dir.resolve("vrstvy.txt").toFile());
        // Exceptions that escape any thread without a handler of its own are collected here
        // instead of only being printed.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> errors.add(e));
        JFrame frame = new JFrame();
        try {
            frame.setSize(400, 300);
            SwingUtilities.invokeAndWait(() -> frame.setVisible(true));
            Core core = new Core();
            // added to a shown frame, the loop starts at once, before validate sizes the panel
            SwingUtilities.invokeAndWait(() -> frame.add(core));
            // Each half-second pause lets the loops run in one phase: before validate, after
            // layout and the key, and after dispose.
            Thread.sleep(500);
            SwingUtilities.invokeAndWait(() -> {
                frame.validate();
                core.dispatchEvent(new KeyEvent(core, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, 'x'));
            });
            Thread.sleep(500);
            SwingUtilities.invokeAndWait(frame::dispose);
            Thread.sleep(500);
            assertEquals(List.of(), errors);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(oldHandler);
            Settings.getInstance().setVrstvyLocation(oldLayers);
            // Disposing again does no harm if the try block already did it, and it closes the
            // frame if an earlier step threw.
            frame.dispose();
        }
    }
}
