package TormeTra;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * AnimTextItem is an animated object drawn as a line of text. Its width and height are those of
 * the text in its font.
 *
 */
public class AnimTextItem extends AnimItem {

	// Measures text without a drawing surface.
	private static final Graphics2D METRICS_GRAPHICS = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();

	protected String text;
	protected Font font = new Font("Arial", Font.PLAIN, 14);
	protected Color color = Color.BLACK;

	public AnimTextItem(String text) {
		this.text = text;
	}

	/**
	 * The text's top-left corner is at the item's position: the baseline is one ascent lower.
	 */
	@Override
	protected void draw(Graphics2D g, double simTime) {
		// The graphics are shared by all drawn items, so its font is given back.
		Font oldFont = g.getFont();
		g.setFont(font);
		g.setColor(color);
		g.drawString(text, 0, getMetrics().getAscent());
		g.setFont(oldFont);
	}

	private FontMetrics getMetrics() {
		return METRICS_GRAPHICS.getFontMetrics(font);
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public Font getFont() {
		return font;
	}

	public void setFont(Font font) {
		this.font = font;
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	/**
	 * @return size of the font
	 */
	public int getSize() {
		return font.getSize();
	}

	/**
	 * Sets the size of the font, keeping its name and style.
	 */
	public void setSize(int size) {
		font = font.deriveFont((float) size);
	}

	@Override
	public double getWidth() {
		return getMetrics().stringWidth(text);
	}

	@Override
	public double getHeight() {
		return getMetrics().getHeight();
	}

	/**
	 * Returns the box at the last drawn position, shifted by the position alignment.
	 */
	@Override
	public Rectangle getBoundingBox() {
		Point2D p = alignPosition(posX, posY, getWidth(), getHeight());
		return new Rectangle((int) p.getX(), (int) p.getY(), (int) getWidth(), (int) getHeight());
	}

	@Override
	public void write(DataOutputStream hlpOutStream) throws IOException {
		super.write(hlpOutStream);

		hlpOutStream.writeUTF(text);
		hlpOutStream.writeUTF(font.getName());
		hlpOutStream.writeInt(font.getStyle());
		hlpOutStream.writeInt(font.getSize());
		hlpOutStream.writeInt(color.getRGB());
	}

	@Override
	public void read(RandomAccessFile file) throws IOException {
		super.read(file);

		text = file.readUTF();
		font = new Font(file.readUTF(), file.readInt(), file.readInt());
		color = new Color(file.readInt(), true);
	}

	@Override
	public int getRecordID() {
		return RecordType.ITEM_TEXT.ordinal();
	}
}
