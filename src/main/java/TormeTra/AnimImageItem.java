package TormeTra;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

/**
 * AnimImageItem is an animated object drawn as an image. Unless a width or height is set, the
 * image's own size is used.
 *
 */
public class AnimImageItem extends AnimItem {

	// Always kept as a BufferedImage, so a recording can store it through StaticData.
	protected BufferedImage image = null;

	// -1 means the image's own width or height.
	protected int width = -1;
	protected int height = -1;

	protected boolean flippedHorizontally = false;
	protected boolean flippedVertically = false;

	public AnimImageItem() {
	}

	@Override
	protected void draw(Graphics2D g, double simTime) {
		if (image == null) {
			return;
		}

		int w = (int) getWidth();
		int h = (int) getHeight();
		// A flip swaps the destination corners, so the image is mirrored within the same box.
		int x1 = flippedHorizontally ? w : 0;
		int x2 = flippedHorizontally ? 0 : w;
		int y1 = flippedVertically ? h : 0;
		int y2 = flippedVertically ? 0 : h;
		g.drawImage(image, x1, y1, x2, y2, 0, 0, image.getWidth(), image.getHeight(), null);
	}

	/**
	 * Sets the image. An image that is not a BufferedImage is drawn once into a new one.
	 *
	 * @param img image to be drawn
	 */
	public void setImage(Image img) {
		if (img == null || img instanceof BufferedImage) {
			image = (BufferedImage) img;
			return;
		}

		// ImageIcon waits until the image is loaded, so its size is known.
		ImageIcon icon = new ImageIcon(img);
		BufferedImage converted = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = converted.createGraphics();
		g.drawImage(icon.getImage(), 0, 0, null);
		g.dispose();
		image = converted;
	}

	/**
	 * Looks in the image cache first, then on disk. A read error prints a message and keeps the
	 * old image.
	 *
	 * @param path path to the file with an image
	 */
	public void setImage(String path) {
		BufferedImage img = AppCache.getInstance().getImageCache().getImage(path);

		if (img != null) {
			setImage(img);
			return;
		}

		try {
			img = ImageIO.read(new File(path));
			setImage(img);
			AppCache.getInstance().getImageCache().cacheImage(path, img);
		} catch (IOException ex) {
			System.out.println("file not found: " + path);
		}
	}

	public BufferedImage getImage() {
		return image;
	}

	@Override
	public double getWidth() {
		if (width >= 0) {
			return width;
		}
		return image == null ? 0 : image.getWidth();
	}

	@Override
	public double getHeight() {
		if (height >= 0) {
			return height;
		}
		return image == null ? 0 : image.getHeight();
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	/**
	 * Mirrors the image left to right; a second call turns it back.
	 */
	public void flipHorizontal() {
		flippedHorizontally = !flippedHorizontally;
	}

	/**
	 * Mirrors the image top to bottom; a second call turns it back.
	 */
	public void flipVertical() {
		flippedVertically = !flippedVertically;
	}

	public boolean isFlippedHorizontally() {
		return flippedHorizontally;
	}

	public boolean isFlippedVertically() {
		return flippedVertically;
	}

	/**
	 * Returns the box at the last drawn position, shifted by the position alignment.
	 */
	@Override
	public Rectangle getBoundingBox() {
		Point2D p = alignPosition(posX, posY, getWidth(), getHeight());
		return new Rectangle((int) p.getX(), (int) p.getY(), (int) getWidth(), (int) getHeight());
	}

	/**
	 * The image itself is not written here, only its StaticData id (-1 for none): its
	 * STATIC_IMAGE record must be written before this item's record.
	 */
	@Override
	public void write(DataOutputStream hlpOutStream) throws IOException {
		super.write(hlpOutStream);

		int imageId = -1;
		if (image != null) {
			StaticData sd = StaticData.getInstance();
			imageId = sd.getImageId(image, sd.getImageHash(image, "SHA-256"));
		}
		hlpOutStream.writeInt(imageId);
		hlpOutStream.writeInt(width);
		hlpOutStream.writeInt(height);
		hlpOutStream.writeBoolean(flippedHorizontally);
		hlpOutStream.writeBoolean(flippedVertically);
	}

	@Override
	public void read(RandomAccessFile file) throws IOException {
		super.read(file);

		// An id of -1, or one whose record was not read, gives no image.
		image = StaticData.getInstance().getImage(file.readInt());
		width = file.readInt();
		height = file.readInt();
		flippedHorizontally = file.readBoolean();
		flippedVertically = file.readBoolean();
	}

	@Override
	public int getRecordID() {
		return RecordType.ITEM_IMAGE.ordinal();
	}
}
