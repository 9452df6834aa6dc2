/*
 * Two lookups for tile images: one on disk under the cache folder from the settings, and one in
 * memory keyed by path. cacheImage keeps the first image stored for a path and ignores any later
 * ones.
 */
package DorraTro.map;

import TormeTra.Settings;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;

import javax.imageio.ImageIO;

public class ImageCache {

    /**
     * Nothing is ever removed from this map; the 10 only sets its starting capacity.
     */
    private HashMap<String, BufferedImage> memoryCache = new HashMap<>(10);

    /**
     * Returns null when caching is off or the file is absent or unreadable. The path is
     * cacheUrl/layerDir/z-x-y.png.
     */
    public BufferedImage getImageFromCache(int x, int y, int z, Layer layer) {
        BufferedImage image = null;

        if (!Settings.getInstance().isCaching()) {
            return null;
        }

        File imageFile = new File(Settings.getInstance().getCacheUrl() + "/" + layer.getDir() + "/" + z + "-" + x + "-" + y + ".png");
        if (!imageFile.exists()) {
            return null;
        }
        try {
            image = ImageIO.read(imageFile);

        } catch (Exception e) {
            return null;
        }
        return image;
    }

    public BufferedImage getImage(String path) {
        return memoryCache.get(path);
    }

    public void cacheImage(String path, BufferedImage image) {
        // First entry wins, but a stored null does not count, so a later call for that path
        // replaces it.
        if(memoryCache.get(path) != null){
            return;
        }
        memoryCache.put(path, image);
    }

    public int xyzToId() {
        return 0;
    }
}
