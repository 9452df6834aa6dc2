/*
 * Saves settings through the SettingsMenu save button and reads them back with
 * Settings.loadSettings. It then writes a file by hand to check that a value that cannot be parsed
 * keeps the old setting, while the valid keys still apply. Settings is a shared singleton, so the
 * values set here stay visible to other tests.
 */
package DorraTro.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import TormeTra.Settings;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SettingsMenuTest {

    @TempDir
    Path tmp;

    @Test
    void menuSaveLoadsBackAndBadNumberIsSkipped() throws Exception {
        // Settings.save writes the file loadSettings() reads; any file already there is put back afterwards
        Path saved = Paths.get("settings.ini");
        byte[] original = Files.exists(saved) ? Files.readAllBytes(saved) : null;
        Settings s = Settings.getInstance();
        try {
            s.setCacheUrl(tmp.resolve("cache").toString());
            s.setThreads(7);
            s.setMaxFps(33);
            s.setLightMode(false);
            SettingsMenu menu = s.getMenu();
            // The menu is refreshed from the values just set, so the save click writes 7 threads,
            // 33 fps, dark mode and the cache path.
            menu.refresh();
            menu.saveButton.doClick();

            // Every value is overwritten first, so the asserts can only pass if loadSettings
            // really read them from the file.
            s.setThreads(1);
            s.setMaxFps(1);
            s.setLightMode(true);
            Settings.loadSettings();
            assertEquals(7, s.getThreads());
            assertEquals(33, s.getMaxFps());
            assertFalse(s.isLightMode());
            // The cache path comes back in absolute form, so it is compared with the absolute form
            // of the path that was set.
            assertEquals(tmp.resolve("cache").toAbsolutePath().toString(), s.getCacheUrl());

            // The threads value abc does not parse and leaves 7 in place, while max_fps=44 still
            // replaces 33.
            Files.writeString(saved, "threads=abc\nmax_fps=44\n");
            Settings.loadSettings();
            assertEquals(7, s.getThreads());
            assertEquals(44, s.getMaxFps());
        } finally {
            if (original != null) {
                Files.write(saved, original);
            } else {
                Files.deleteIfExists(saved);
            }
        }
    }
}
