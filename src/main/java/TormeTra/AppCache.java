package TormeTra;

import DorraTro.map.ImageCache;

/**
 * Singleton holding the caches shared by the whole application.
 */
public class AppCache {

	private static AppCache instance = null;

	private ImageCache imageCache = new ImageCache();

	private AppCache() {
	}

	public static AppCache getInstance() {
		if (instance == null) {
			instance = new AppCache();
		}
		return instance;
	}

	/**
	 * @return the one image cache of the application
	 */
	public ImageCache getImageCache() {
		return imageCache;
	}
}
