package DorraTro.map;

import DorraTro.GISAnimator;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * Vrstva ktorá sa nachádza nad vrstvou mapových dlaždíc.
 */
public class MapOverlay {
	private BufferedImage oImage;
	private boolean update = false; 
	
	// posun vrstvy
	private int bufferX = 0;
	private int bufferY = 0;
	
	// pocet vykresleni
	private int drawCount = 0;

    private final GISAnimator mAnimator;
	
	/** Vytvori vrstvu podla velkosti animatora
	 */
	public MapOverlay(GISAnimator gispanel) {
		// The size is taken once from the animator, at least 1x1 as the panel is not laid out
		// yet (a 0x0 image throws); a resize needs resetLayer.
		oImage = new BufferedImage(Math.max(gispanel.getWidth(), 1), Math.max(gispanel.getHeight(), 1), BufferedImage.TYPE_INT_ARGB);
		mAnimator = gispanel;
	}
	
	/** Resetuje vrstvu podla velkosti panela
	 */
	public void resetLayer() {
		// A new transparent image drops all drawn content, and offsets and the draw count go back
		// to zero.
		oImage = new BufferedImage(mAnimator.getWidth(), mAnimator.getHeight(), BufferedImage.TYPE_INT_ARGB);
		setBufferX(0);
		setBufferY(0);
		setDrawCount(0);
	}
	
	/** Renderuje vrstvu na g
	 * @param g
	 */
	public void render(Graphics2D g) {
		// The offset lets the overlay move with panning without redrawing its pixels.
		g.drawImage(oImage, getBufferX(), getBufferY(), null);
	}
	
	///////////////////// getter setter
	
	/** Vracia obrazok vrstvy
	 * @return
	 */
	public BufferedImage getoImage() {
		return oImage;
	}

	/** Nastavi obrazok vrstvy
	 * @param oImage
	 */
	public void setoImage(BufferedImage oImage) {
		this.oImage = oImage;
	}

	/** Vracia true ak sa ma vrstva aktualizovat
	 * @return
	 */
	public boolean isUpdate() {
		return update;
	}

	/** Pri true resetuje vrstvu, false sa nastavi iba ak uz bolo nieco vykreslene
	 * @param update
	 */
	public void setUpdate(boolean update) {
		// true always reallocates a blank image. false is accepted only after at least one draw,
		// so a pending update survives until something is drawn.
		if (update) {
			resetLayer();
			this.update = update;
		} else if (drawCount > 0) {
			this.update = update;
		}
	}

	/** Vracia o kolko pixelov je vrstva posunuta dolava
	 * @return
	 */
	public int getBufferX() {
		return bufferX;
	}

	/** Nastavuje o kolko pixelov je vrstva posunuta dolava
	 * @param bufferX
	 */
	public void setBufferX(int bufferX) {
		this.bufferX = bufferX;
	}

	/** Vracia o kolko pixelov je vrstva hore posunuta
	 * @return
	 */
	public int getBufferY() {
		return bufferY;
	}

	/** Nastavuje o kolko pixelov je vrstva hore posunuta
	 * @param bufferY
	 */
	public void setBufferY(int bufferY) {
		this.bufferY = bufferY;
	}

	/** Vracia pocet vykresleni
	 * @return
	 */
	public int getDrawCount() {
		return drawCount;
	}

	/** Nastavuje pocet vykresleni
	 * @param drawCount
	 */
	public void setDrawCount(int drawCount) {
		this.drawCount = drawCount;
	}
	
	
}
