package DorraTro.map;

import DorraTro.GISAnimator;
import DorraTro.gui.AddMapMenu;
import DorraTro.tools.FileTools;
import DorraTro.tools.Tools;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

/**
 * Trieda <code>MapMenu</code> vytvara a obsluhuje mapove podklady.
 *
 * Uchovava si:<br>
 *
 * Zoznam hlavnych map (nacitany zo suboru, inak predvolena vrstva)<br>
 * Zoznam aktivnych vrstiev (prva je hlavna mapa, dalsie su pridane vrstvy)<br>
 * Zoznam dodatocnych vrstiev (nacitany zo suboru)<br>
 *
 * Klikom na mapu v menu sa nastavi ako hlavna aktivna vrstva,
 * klikom na dodatocnu vrstvu sa prepne jej aktivita.
 */
public class MapMenu {
	private ArrayList<Layer> maps = null; // hlavne vrstvy
	private ArrayList<Layer> additionalLayers = null; // vrstvy ktore sa daju pridat

	private ArrayList<Layer> activeLayers = null; // na indexe 0 hlavna mapa, dalej pridane vrstvy

	private boolean change = false; // doslo k zmene aktivnych vrstiev
	private boolean visible = false; // menu je viditelne

	private boolean addHover = false; // hover nad tlacidlom pridania mapy

	private BufferedImage btnAdd = null;
	private AddMapMenu nMapMenu = new AddMapMenu();

	private Font font_14;
	private Font font_23;
	private Font font_25;

	private GISAnimator mAnimator;

	/** Vytvori menu map pre animator
	 * @param animator
	 */
	public MapMenu(GISAnimator animator) {
		mAnimator = animator;
		// This must run before activeLayers is built, because it fills maps and makes sure the
		// list is not empty.
		initMaps(true);
		activeLayers = new ArrayList<Layer>();
		// Index 0 always exists here, because initMaps adds a fallback layer when the file gives
		// none. With four or more main maps, the fourth one starts as the base layer.
		if (maps.size() > 3) {
			activeLayers.add(maps.get(3));
		} else {
			activeLayers.add(maps.get(0));
		}
		activeLayers.get(0).setActive(true);

		font_14 = new Font("Arial", Font.PLAIN, 14);
		font_23 = new Font("Calibri", Font.BOLD, 23);
		font_25 = new Font("Arial", Font.BOLD, 25);
	}

	/** Vykresluje cele menu na screene map a pozadie ak je menu aktivne
	 * @param g
	 */
	public void drawMenu(Graphics2D g) {
		// Layer names and licence are drawn always, the menu itself only while it is open.
		g.setColor(Color.red);
		for (int i = 0; i < activeLayers.size(); i++) {
			g.drawString(activeLayers.get(i).getName(), 20, 100 + i * 20);
		}

		// The licence of the base layer goes in the bottom-right corner, padded by 30 px, on a
		// strip of the bottom 20 px. For example, text 200 px wide gives a strip 230 px wide
		// starting at width-230.
		if (activeLayers.size() > 0 && !activeLayers.get(0).getLicence().isEmpty()) {
			g.setColor(new Color(255, 255, 255, 160));
			g.fillRect(mAnimator.getWidth() - (g.getFontMetrics().stringWidth(activeLayers.get(0).getLicence()) + 30), mAnimator.getHeight() - 20,
					g.getFontMetrics().stringWidth(activeLayers.get(0).getLicence()) + 30, 20);
			g.setFont(font_14);
			g.setColor(Color.black);
			g.drawString(activeLayers.get(0).getLicence(), mAnimator.getWidth() - (g.getFontMetrics().stringWidth(activeLayers.get(0).getLicence()) + 30) + 2,
					mAnimator.getHeight() - 5);
		}

		if (!visible) {
			return;
		}

		// zacinam kreslit menu s podkladmi
		g.setColor(new Color(70, 70, 70, 220));
		g.fillRect(0, 0, mAnimator.getWidth(), mAnimator.getHeight());

		int x = 30;
		int y = 80;
		int tmpW = 220;
		int tmpH = 110;

		// vykreslujeme podklady
		// ------------------------------
		g.setColor(Color.white);
		g.setFont(font_25);
		g.drawString("Podkladové vrstvy", 35, 60);

		// Card grid: each card is 220x110, and x steps by 235 (15 px gap). A row wraps once x
		// exceeds width-220. For example, at width 1000 the columns are 30, 265, 500 and 735, and
		// the next card moves to y+120. initMaps and click repeat this layout, so the drawn cards
		// line up with their hit rectangles.
		for (int i = 0; i < maps.size(); i++) {
			// border
			g.setColor(new Color(200, 200, 200));
			g.fillRect(x, y, tmpW + 2, tmpH + 2);
			g.setColor(Color.black);
			g.fillRect(x + 1, y + 1, tmpW, tmpH);

			int mapTxtW = Tools.getStringW(font_23, maps.get(i).getName());
			int ofTxtX = mapTxtW / 2;
			// vykreslenie pozadia podla mapy
			if (maps.get(i).getBfImg() != null && maps.get(i).getBfImg().getWidth() >= tmpW && maps.get(i).getBfImg().getHeight() >= tmpH) {
				g.drawImage(maps.get(i).getBfImg().getSubimage(0, 0, tmpW, tmpH), x + 1, y + 1, nMapMenu);

				g.setColor(new Color(0, 0, 0, 30));
				g.fillRect(x + 1, y + 1, tmpW, tmpH);
			} else {
				g.setColor(new Color(0, 0, 0, 30));
				g.fillRect(x + 1, y + 1, tmpW, tmpH);
			}

			// oznaceny rect
			if (maps.get(i).isActive()) {
				g.setColor(Color.green);
				g.drawRect(x, y, tmpW + 2, tmpH + 2);
				g.drawRect(x + 1, y + 1, tmpW, tmpH);
			}

			// hover nad menu
			if (maps.get(i).isHover()) {
				g.setColor(Color.white);
				g.setStroke(new BasicStroke(2));
				g.drawRect(x - 1, y - 2, tmpW + 4, tmpH + 4);
				g.setStroke(new BasicStroke(1));
			}

			g.setFont(font_23);
			if (maps.get(i).getBfImg() != null) {
				g.setColor(maps.get(i).getTextColor());
				g.drawString(maps.get(i).getName(), x + tmpW / 2 - ofTxtX, y + tmpH / 2 + 5);
			} else {
				g.setColor(Color.black);
				g.drawString(maps.get(i).getName(), x + tmpW / 2 - ofTxtX, y + tmpH / 2 + 5);
			}

			// nastavenie dalšej pozicie
			x += tmpW + 15;
			if (x > mAnimator.getWidth() - tmpW) {
				x = 30;
				y += tmpH + 10;
			}

		}

		// vykreslujeme pridavanie mapy
		// ------------------------------
		g.setColor(Color.white);
		g.setFont(font_25);
		// The heading sits 210 px below the add-button row, which is 40 px above the additional
		// cards that initMaps places at y+250.
		g.drawString("Dodatočné vrstvy", 35, y + 210);

		// The add button takes the grid slot right after the last main map, using the x and y left
		// by the loop.
		g.setColor(Color.gray);
		g.fillRect(x, y, tmpW, tmpH);
		g.setColor(Color.white);
		g.drawRect(x, y, tmpW + 2, tmpH + 2);

		if (addHover) {
			g.setStroke(new BasicStroke(2));
			g.drawRect(x - 1, y - 2, tmpW + 4, tmpH + 4);
			g.setStroke(new BasicStroke(1));
		}

		// vykreslenie dalsich vrstiev s moznostou nastavenia
		for (int i = 0; i < additionalLayers.size(); i++) {
			g.setColor(Color.black);
			Rectangle rr = additionalLayers.get(i).getR();
			g.fill(rr);

			g.setColor(Color.white);
			g.drawString(additionalLayers.get(i).getName(), (int) (rr.getX() + 20), (int) (rr.getY() + 20));

			if (additionalLayers.get(i).isActive()) {
				g.setColor(Color.green);
				g.setStroke(new BasicStroke(2));
				g.drawRect((int) rr.getX() + 1, (int) rr.getY() + 1, (int) rr.getWidth(), (int) rr.getHeight());
				g.setStroke(new BasicStroke(1));
			}

			if (additionalLayers.get(i).isHover()) {
				g.setColor(Color.white);
				g.setStroke(new BasicStroke(2));
				g.drawRect((int) rr.getX() + 1, (int) rr.getY() + 1, (int) rr.getWidth(), (int) rr.getHeight());
				g.setStroke(new BasicStroke(1));
			}
		}

		// po pridani vrstvy
		// ------------------------------------------------
		if (nMapMenu.isMapAdded()) {
			maps.add(new Layer(nMapMenu.getMapName().getText(), nMapMenu.getLink().getText(), nMapMenu.getMapType(), "", ""));
			initMaps(false);
			nMapMenu.setMapAdded(false); // odpise sa ze pridal po prekresleni
		}

		// draw errors ----------------------------------------
		g.setFont(null);
		drawErr(g);
	}

	private void drawErr(Graphics2D g) {
		g.setColor(Color.red);
		if (!FileTools.LAYERS_LOADED) {
			g.drawString("Hlavné vrstvy neboli načítané! ", 20, 40);
		}
		if (!FileTools.S_LAYERS_LOADED) {
			g.drawString("Vedľajšie vrstvy neboli načítané! ", 20, 60);
		}

	}

	// predvolena vrstva ak sa nenacitali ziadne hlavne mapy
	private void initDefaultLayer() {
		maps.add(new Layer("MapyCZ", "https://mapserver.mapy.cz/turist-m/${z}-${x}-${y}", "WMTS", "c Prispievatelia OpenStreetMap", "https://www.openstreetmap.org/copyright"));
	}

	/**
	 * When file is true, both lists are reloaded from files. When false, the lists are kept and
	 * only thumbnails and rectangles are recomputed, so additionalLayers must already be set.
	 */
	private void initMaps(boolean file) {
		// nacitaju sa hlavne mapy
		if (file) {
			maps = FileTools.loadMainLayers();
		}

		if (file) {
			// nacitaju sa dalsie vrstvy
			additionalLayers = FileTools.loadSecondaryLayers();
		}

		int tmpW = 220;
		int tmpH = 110;
		int x = 30;
		int y = 80;

		// This keeps maps non-empty, so the constructor and the get(0) below can rely on index 0.
		if (maps.isEmpty()) {
			initDefaultLayer();
		}

		for (int i = 0; i < maps.size(); i++) {
			// create image
			ImageFactory.setMapImg(maps.get(i));

			// set menu dimensions
			maps.get(i).setR(new Rectangle(x, y, 220, 110));

			// nastavenie dalšej pozicie
			// ------------------------------
			x += tmpW + 15;
			if (x > mAnimator.getWidth() - tmpW) {
				x = 30;
				y += tmpH + 10;
			}
		}

		// create ine vrstvy
		// --------------------------
		y += 250;
		x = 30;

		for (int i = 0; i < additionalLayers.size(); i++) {
			// set menu dimensions
			additionalLayers.get(i).setR(new Rectangle(x, y, 220, 110));

			// nastavenie dalšej pozicie
			// ------------------------------
			x += tmpW + 15;
			if (x > mAnimator.getWidth() - tmpW) {
				x = 30;
				y += tmpH + 10;
			}

		}
	}

	/** Spracuje klik mysou v menu a vyberie mapu
	 * @param mouse
	 */
	public void click(Rectangle mouse) {
		if (!visible) {
			return;
		}
		if (mouse == null) {
			return;
		}

		int tmpW = 220;
		int tmpH = 110;
		int x = 30;
		int y = 80;
		// x and y follow the same steps as drawMenu, so after the loop they point to the
		// add-button slot.
		for (int i = 0; i < maps.size(); i++) {
			if (maps.get(i).getR() == null) {
				// A map without a rectangle is skipped, but it still advances the grid position.
				continue; // menu sa nemuselo stihnut vytvorit
			}
			if (maps.get(i).getR().intersects(mouse)) {
				// Only one main map is marked active. The chosen map replaces index 0 of
				// activeLayers and keeps the secondary layers. The menu then closes and reports a
				// change.
				for (int j = 0; j < maps.size(); j++) {
					maps.get(j).setActive(false);
				}
				maps.get(i).setActive(true);
				activeLayers.set(0, maps.get(i)); // nastavenie hlavnej mapy
				change = true;
				visible = false;
			}

			// nastavenie dalšej pozicie
			// ------------------------------
			x += tmpW + 15;
			if (x > mAnimator.getWidth() - tmpW) {
				x = 30;
				y += tmpH + 10;
			}
		}

		// klikol na pridanie mapy
		Rectangle add = new Rectangle(x, y, 220, 210);
		if (add.intersects(mouse)) {
			// Each click creates a new dialog, and drawMenu then polls that instance for an added
			// map.
			nMapMenu = new AddMapMenu();
			nMapMenu.showMenu();
		}

		// klik na inu vrstvu
		for (int i = 0; i < additionalLayers.size(); i++) {
			if (additionalLayers.get(i).getR().intersects(mouse)) {
				toggleSecondaryLayer(additionalLayers.get(i));
			}
		}
	}

	/** Skusa najst a nastavit hover map
	 * @param mouse
	 */
	public void hover(Rectangle mouse) {
		if (!visible) {
			return;
		}
		if (mouse == null) {
			return;
		}

		for (int i = 0; i < maps.size(); i++) {
			if (maps.get(i).getR() == null) {
				// A missing rectangle ends the whole pass, so additional layers and the add button
				// are not updated.
				return;
			}
			if (maps.get(i).getR().intersects(mouse)) {
				maps.get(i).setHover(true);
			} else if (maps.get(i).isHover()) {
				maps.get(i).setHover(false);
			}
		}

		// ak robim hover na nastavenie dalsich vrstiev
		for (int i = 0; i < additionalLayers.size(); i++) {
			if (additionalLayers.get(i).getR() == null) {
				return;
			}
			if (additionalLayers.get(i).getR().intersects(mouse)) {
				additionalLayers.get(i).setHover(true);
			} else if (additionalLayers.get(i).isHover()) {
				additionalLayers.get(i).setHover(false);
			}
		}

		// hover na tlacidlo pridania podkladov: slot za poslednou mapou v mriezke ako v drawMenu
		int cols = Math.max(1, (mAnimator.getWidth() - 250) / 235 + 1);
		Rectangle add = new Rectangle(30 + maps.size() % cols * 235, 80 + maps.size() / cols * 120, 220, 210);
		addHover = add.intersects(mouse);
	}

	/** Prepina viditelnost menu mapy
	 */
	public void show() {
		// Each call toggles visibility. It does not only open the menu.
		visible = !visible;
	}

	/** Vracia zoznam aktivnych mapovych vrstiev
	 * @return
	 */
	public ArrayList<Layer> getActiveLayers() {
		return activeLayers;
	}

	/** Nastavi hlavnu aktivnu vrstvu
	 * @param activeLayer
	 */
	public void setActiveLayer(Layer activeLayer) {
		// activeLayers always holds at least the base layer from the constructor, so set(0) has a
		// slot to replace.
		activeLayers.set(0, activeLayer);
	}

	/** Vracia true ak menu zmenilo aktivne vrstvy
	 * @return
	 */
	public boolean isChange() {
		return change;
	}

	/** Nastavuje priznak zmeny
	 * @param change
	 */
	public void setChange(boolean change) {
		this.change = change;
	}

	/** Vracia true ak je menu map viditelne na ploche
	 * @return
	 */
	public boolean isVisible() {
		return visible;
	}

	/** Nastavuje viditelnost menu
	 * @param visible
	 */
	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	// prepne druhoradu vrstvu: prida ju do aktivnych alebo ju z nich odstrani
	private void toggleSecondaryLayer(Layer layer) {
		// Activation appends to the end, so later layers follow earlier ones. A change is reported
		// either way.
		layer.setActive(!layer.isActive());
		if (layer.isActive()) {
			activeLayers.add(layer);
		} else {
			removeSecondaryLayer(layer);
		}

		change = true;
	}

	// odstrani vrstvu z aktivnych vrstiev
	private void removeSecondaryLayer(Layer layer) {
		// Starting at 1 keeps the base map even if it shares the name. Layers are matched by name.
		for (int i = 1; i < activeLayers.size(); i++) {
			if (activeLayers.get(i).getName().equals(layer.getName())) {
				activeLayers.remove(i--);
			}
		}

		change = true;
	}

}
