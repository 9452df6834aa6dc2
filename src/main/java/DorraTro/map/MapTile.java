package DorraTro.map;

import TormeTra.Flags;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

/**
 * Trieda reprezentuje jednu mapovu dlazdicu
 * Vykresluje ju do animacie
 */
public class MapTile {
	// world position
	private double posX;
	private double posY;

	// map address
	private int mapX;
	private int mapY;
	private int oldMapX = 0;
	private int oldMapY = 0;
	private int level;

	// setting dlazdice
	private boolean subImages = false;
	private boolean loadedText = false;
	private boolean ignoreForce = false;
	private boolean loadedImage = false;
	private boolean imgChange = false;
	
	private BufferedImage bfimg = null;
	private ArrayList<LayerImage> layers;
	private ArrayList<BufferedImage> tempSubImages;
	
	private ArrayList<Layer> origLayers;
	
	private ImageCache imageCache = null;

	
	/**
	 * Vytvori dlazdicu na danej world pozicii s mapovou adresou
	 * a skusi nacitat jej obrazok z cache
	 * @param posX
	 * @param posY
	 * @param mapX
	 * @param mapY
	 * @param level
	 * @param origLayers
	 * @param imageCache
	 */
	public MapTile(double posX, double posY, int mapX, int mapY, int level, ArrayList<Layer> origLayers, ImageCache imageCache) {
		// Kept so reset() can rebuild the per-layer images.
		this.origLayers = origLayers;
		this.imageCache = imageCache;

		initLayers(origLayers);

		setPosX(posX);
		setPosY(posY);
		setMapX(mapX);
		setMapY(mapY);
		setLevel(level);

		initImg();
	}

	private void initLayers(ArrayList<Layer> l) {
		// A null list leaves layers unchanged, and layers is null at first construction.
		if (l == null) {
			return;
		}
		setLayers(new ArrayList<LayerImage>());
		for (int i = 0; i < l.size(); i++) {
			getLayers().add(new LayerImage(l.get(i), null, this));
		}
	}

	private void initImg() {
		if (imageCache == null) {
			return;
		}

		// The cache is keyed by tile address, zoom level and base layer.
		BufferedImage image = imageCache.getImageFromCache(mapX, mapY, level, getMap());
		if (image == null) {
			return;
		}

		layers.get(0).setImage(image);
		paintLayer(0);

		// Marks that the image came from the cache.
		ignoreForce = true;
	}

	public void reset() {
		initLayers(origLayers);
		initImg();
	}

    /**
     * Presunie dlazdicu o 10 dlazdic doprava
     * @param width
     */
	public void replaceLeft(int width) {
		// Tiles form a 10-column by 6-row pool that is recycled. A tile leaving on the left jumps
		// 10 widths right. For example, with width 256, posX -300 becomes 2260 and mapX 5 becomes
		// 15.
		posX = posX + 10 * width;
		mapX = mapX + 10;
		resetTile();
	}

    /**
     * Presunie dlazdicu o 10 dlazdic dolava
     * @param width
     */
    public void replaceRight(int width) {
		posX = posX - 10 * width;
		mapX = mapX - 10;
		resetTile();
	}

    /**
     * Presunie dlazdicu o 6 dlazdic dole
     * @param width
     */
    public void replaceUp(int width) {
		// The same recycling applies to rows, with a 6-row pool.
		posY = posY + 6 * width;
		mapY = mapY + 6;
		resetTile();
	}

    /**
     * Presunie dlazdicu o 6 dlazdic hore
     * @param width
     */
    public void replaceDown(int width) {
		posY = posY - 6 * width;
		mapY = mapY - 6;
		resetTile();
	}

    /**
     * Vymaze obrazky dlazdice a nacita ich z cache
     */
    private void resetTile() {
		// Quarters and layer images are cleared before the cache lookup. A cache miss therefore
		// leaves bfimg null, and the tile renders black.
		resetSubImages();
		resetLayers();
		setImageFromCache();
	}

    /**
     * Vymaze obrazky vsetkych vrstiev
     */
    private void resetLayers() {
		for (int i = 0; i < layers.size(); i++) {
			layers.get(i).setImage(null);
		}
	}

    /**
     * Nastavi obrazok dlazdice z cache
     */
    public void setImageFromCache() {
		// On a miss, ignoreForce stays false and bfimg stays null until an image is set from
		// elsewhere.
		ignoreForce = false;
		bfimg = null;

		BufferedImage image = imageCache.getImageFromCache(mapX, mapY, level, getMap());
		if (image == null) {
			return;
		}

		layers.get(0).setImage(image);
		paintLayer(0);

		ignoreForce = true;
	}

    /**
     * Vymazava subimage
     */
    public void resetSubImages() {
		subImages = false;
		tempSubImages = null;
	}

    /**
     * Vracia kolekciu subimage
     * @return
     */
    public ArrayList<BufferedImage> getTempSubImages() {
		return tempSubImages;
	}

	public BufferedImage getSubImage(int i) {
		if (tempSubImages == null) {
			return null;
		}
		return tempSubImages.get(i);
	}

    /**
     * Nastavi docasne podobrazky, ak dlazdica este nema obrazok
     * @param tempSubImages
     */
    public void setTempSubImages(ArrayList<BufferedImage> tempSubImages) {
		// Temporary quarters are accepted only while the tile has no image of its own.
		if (bfimg != null) {
			return;
		}
		setSubImage(true);
		this.tempSubImages = tempSubImages;
	}

    /**
     * Vykresluje MapTile na plochu
     * @param g
     */
    public void render(Graphics2D g) {
		// A tile without an image or temporary quarters is filled black before the off-screen test,
		// so this also happens off screen.
		if (bfimg == null && !subImages) {
			g.setColor(Color.BLACK);
			g.fillRect((int) posX, (int) posY, 256, 256);
			return;
		}

		// Culling assumes 256 px tiles on a 1920x1080 surface.
		if (posX < -256 || posY < -256 || posX > 1920 || posY > 1080) {
			return;
		}

		// Until the full image is loaded, four 128 px quarters are drawn: top-left, top-right,
		// bottom-left, bottom-right. The list must hold four entries, or get throws.
		if (!loadedImage && subImages) {
			if (getSubImage(0) != null) {
				g.drawImage(tempSubImages.get(0), (int) getPosX(), (int) getPosY(), null);
			}
			if (getSubImage(1) != null) {
				g.drawImage(tempSubImages.get(1), (int) getPosX() + 128, (int) getPosY(), null);
			}
			if (getSubImage(2) != null) {
				g.drawImage(tempSubImages.get(2), (int) getPosX(), (int) getPosY() + 128, null);
			}
			if (getSubImage(3) != null) {
				g.drawImage(tempSubImages.get(3), (int) getPosX() + 128, (int) getPosY() + 128, null);
			}
		} else {
			g.drawImage(bfimg, (int) getPosX(), (int) getPosY(), null);
		}

		// ladiace informacie
		if (!Flags.DEBUG_MAP) {
			return;
		}

		g.setColor(Color.BLACK);
		g.drawString(mapX + " " + mapY, (int) posX, (int) posY);
		g.drawRect((int) posX, (int) posY, 256, 256);

		g.drawString("ok", (int) posX + 90, (int) posY);
		g.drawString(String.valueOf(ignoreForce), (int) posX + 130, (int) posY);
		g.drawString(String.valueOf(loadedImage), (int) posX + 170, (int) posY);
		g.drawString(String.valueOf(bfimg == null), (int) posX + 170, (int) posY - 50);
		g.drawString(String.valueOf(subImages), (int) posX + 170, (int) posY - 80);
	}
	
	/////////////////////// setter getters
	
	public void setSubImage(boolean subImages) {
		this.subImages = subImages;
	}

	public void switchMap(ArrayList<Layer> l) {
		initLayers(l);
		setImageFromCache();
	}

	/**
	 * The image is set directly and the change is flagged. A null image falls back to the cache.
	 */
	public void reset(int x, int y, int mapX, int mapY, int z, BufferedImage img) {
		posX = x;
		posY = y;
		this.mapX = mapX;
		this.mapY = mapY;
		this.bfimg = img;
		this.level = z;
		imgChange = true;

		if (img == null) {
			setImageFromCache();
		}
	}


	/**
	 * Vrati aktualnu 'x' poziciu dlazdice v mape
	 * @return
	 */
	public double getPosX() {
		return posX;
	}

	/**
	 * Nastavi novu 'x' poziciu dlazdice
	 * @param posX
	 */
	public void setPosX(double posX) {
		this.posX = posX;
	}

	/**
	 * Vrati aktualnu 'y' poziciu dlazdice v mape
	 * @return
	 */
	public double getPosY() {
		return posY;
	}

	/**
	 * Nastavi novu 'y' poziciu dlazdice
	 * @param posY
	 */
	public void setPosY(double posY) {
		this.posY = posY;
	}

	/**
	 * Vrati mapovu adresu dlazdice na 'x'
	 * @return
	 */
	public int getMapX() {
		return mapX;
	}

	/**
	 * Nastavi mapovu adresu dlazdice na 'x'
	 * @param mapX
	 */
	public void setMapX(int mapX) {
		this.mapX = mapX;
	}

	/**
	 * Vrati mapovu adresu dlazdice na 'y'
	 * @return
	 */
	public int getMapY() {
		return mapY;
	}

	/**
	 * Nastavi mapovu adresu dlazdice na 'y'
	 * @param mapY
	 */
	public void setMapY(int mapY) {
		this.mapY = mapY;
	}

	/**
	 * Vrati level mapovej dlazdice
	 * @return
	 */
	public int getLevel() {
		return level;
	}
	
	/**
	 * Nastavi level mapovej dlazdice
	 * @param level
	 */
	public void setLevel(int level) {
		this.level = level;
	}
	
	/**
	 * Vracia mapove podklady
	 * @return
	 */
	public Layer getMap() {
		// The base map is the layer at index 0.
		if (getLayers() == null) {
			return null;
		}
		return getLayers().get(0).getLayer();
	}

	/**
	 * Prida mapove podklady
	 * @param map
	 */
	public void setMap(Layer map) {
		getLayers().add(new LayerImage(map, null, this));
	}

	/**
	 * Vracia true ak sa vykresluju podobrazky
	 * @return
	 */
	public boolean isSubImages() {
		return subImages;
	}

	/**
	 * Nastavi ci sa vykresluju podobrazky
	 * @param subImages
	 */
	public void setSubImages(boolean subImages) {
		this.subImages = subImages;
	}

	/**
	 * Vracia true ak je nacitana textura mapy
	 * @return
	 */
	public boolean isLoadedText() {
		return loadedText;
	}

	/**
	 * Nastavuje true ze je nacitana textura mapy
	 * @param loadedText
	 */
	public void setLoadedText(boolean loadedText) {
		this.loadedText = loadedText;
	}

	/**
	 * Vracia true ak bol obrazok nacitany z cache
	 * @return
	 */
	public boolean isIgnoreForce() {
		return ignoreForce;
	}

	/**
	 * nastavi ignoreForce
	 * @param ignoreForce
	 */
	public void setIgnoreForce(boolean ignoreForce) {
		this.ignoreForce = ignoreForce;
	}

	/**
	 * nastavi obrazok v dlazdici
	 * @param img
	 */
	public void setImg(BufferedImage img) {
		bfimg = img;
	}

	/**
	 * vracia obrazok dlazdice
	 * @return
	 */
	public BufferedImage getBfimg() {
		return bfimg;
	}

	/**
	 * nastavi obrazok dlazdice
	 * @param bfimg
	 */
	public void setBfimg(BufferedImage bfimg) {
		this.bfimg = bfimg;
	}

	/**
	 * vracia true ak je dlazdica so vsetkymi vrstvami
	 * @return
	 */
	public boolean isLoadedImage() {
		return loadedImage;
	}

	/**
	 * nastavuje true ak je dlazdica so vsetkymi vrstvami
	 * @param loadedImage
	 */
	public void setLoadedImage(boolean loadedImage) {
		this.loadedImage = loadedImage;
	}

	/**
	 * vracia staru hodnotu x aby som vedel kam sa prehupla
	 * @return
	 */
	public int getOldMapX() {
		return oldMapX;
	}

	/**
	 * nastavuje staru hodnotu x aby som vedel kam sa prehupla
	 * @param oldMapX
	 */
	public void setOldMapX(int oldMapX) {
		this.oldMapX = oldMapX;
	}

	/**
	 * vracia staru hodnotu y aby som vedel kam sa prehupla
	 * @return
	 */
	public int getOldMapY() {
		return oldMapY;
	}

	/**
	 * nastavuje staru hodnotu y aby som vedel kam sa prehupla
	 * @param oldMapY
	 */
	public void setOldMapY(int oldMapY) {
		this.oldMapY = oldMapY;
	}

	//////////////////////////////////// vrstvy a stack //////////////////

	/**
	 * 0 - normalne mapa
	 * @param index
	 */
	public void paintLayer(int index) {
		// Index 0 makes bfimg a copy of layer 0's image. Higher indexes draw their layer over
		// bfimg, so the base image itself stays clean.
		if (index == 0) {
			bfimg = layers.get(index).getImage() == null ? null : DownloadThread.imgToRGB(layers.get(index).getImage());
		}
		// The null check runs before the bounds check, so without a base image nothing is painted.
		if (bfimg == null) {
			return; // mapova dlazdica nemoze byt null
		}

		if (layers.size() <= index) {
			return; // index je vacsi ako pocet vrstiev
		}

		Graphics2D g = (Graphics2D) bfimg.getGraphics();
		g.drawImage(layers.get(index).getImage(), 0, 0, null);
		g.dispose();

		// The visible mark tells removeLayer whether it must recomposite.
		layers.get(index).setVisible(true);
		setImgChange(true);
	}

	/**
	 * prekresli vsetky vrstvy na kopiu obrazka zakladnej vrstvy
	 */
	public void repaintLayers() {
		// Layers from index 1 are redrawn over a copy of the base in list order, so later layers
		// end up on top.
		if (layers.get(0).getImage() == null) {
			return;
		}
		bfimg = DownloadThread.imgToRGB(layers.get(0).getImage());
		if (getLayers().size() == 1) {
			return;
		}
		Graphics2D g = (Graphics2D) bfimg.getGraphics();
		// draw all layers
		for (int i = 1; i < getLayers().size(); i++) {
			g.drawImage(layers.get(i).getImage(), 0, 0, null);
		}
		g.dispose();
	}

	/**
	 * pridava vrstvu do dlazdice
	 * @param lay
	 */
	public void addLayer(LayerImage lay) {
		getLayers().add(lay);
	}

	/**
	 * odstrani vrstvu s danym menom (okrem zakladnej)
	 * @param name
	 */
	public void removeLayer(String name) {
		// The base at index 0 is never removed. Layers are matched by name, and a repaint happens
		// only if the removed layer had been painted.
		for (int i = 1; i < getLayers().size(); i++) {
			if (getLayers().get(i).getLayer().getName().equals(name)) {
				boolean vis = getLayers().get(i).isVisible();
				getLayers().remove(i--);
				if (vis) {
					repaintLayers();
				}
			}
		}
	}

	public ArrayList<LayerImage> getLayers() {
		return layers;
	}

	public void setLayers(ArrayList<LayerImage> layers) {
		this.layers = layers;
	}

	public boolean isImgChange() {
		return imgChange;
	}

	public void setImgChange(boolean imgChange) {
		this.imgChange = imgChange;
	}
}
