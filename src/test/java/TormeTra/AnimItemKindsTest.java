/*
 * Tests the three kinds of animated item, the shape, the image and the text. Each is drawn at time
 * 0 into an 80x80 transparent canvas and its pixels are checked against its colour and its
 * bounding box. The tests also check that converting one kind into another keeps the anim list,
 * the label and the size settings, and that the animator's registry ends up holding only the
 * newest item. Finally, the tests write each kind to a binary file and read it back in the same
 * order, so every field survives and every byte is consumed.
 */
package TormeTra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AnimItemKindsTest {

	@TempDir
	Path tmp;

	private static BufferedImage draw(AnimItem item, int x, int y) {
		// Only the item's position changes here; each caller sets colour and size first, so the
		// canvas shows exactly those settings.
		item.setPosition(x, y);
		BufferedImage canvas = new BufferedImage(80, 80, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = canvas.createGraphics();
		Font font = g.getFont();
		item.drawItem(g, 0);
		// This fails if drawItem leaves its own font set on the Graphics that other items are
		// drawn with afterwards.
		assertEquals(font, g.getFont(), "the shared graphics keep their font");
		g.dispose();
		return canvas;
	}

	/** Left half blue, right half green. */
	private static BufferedImage twoColours(int w) {
		// Both rows get the same colours, so after scaling the image every row has a blue left
		// half and a green right half.
		BufferedImage img = new BufferedImage(w, 2, BufferedImage.TYPE_INT_ARGB);
		for (int x = 0; x < w; x++) {
			img.setRGB(x, 0, x < w / 2 ? 0xff0000ff : 0xff00ff00);
			img.setRGB(x, 1, x < w / 2 ? 0xff0000ff : 0xff00ff00);
		}
		return img;
	}

	@Test
	void eachKindDrawsAtItsSizeAndColour() {
		AnimShapeItem shape = new AnimShapeItem(AnimShape.RECTANGLE);
		shape.setColor(Color.RED);
		shape.setSize(20);
		BufferedImage c = draw(shape, 10, 10);
		// A 20x20 rectangle placed at (10, 10) covers pixels 10..29, so (15, 15) is red and (35,
		// 35) stays transparent, which reads as 0.
		assertEquals(0xffff0000, c.getRGB(15, 15));
		assertEquals(0, c.getRGB(35, 35));
		assertEquals(new Rectangle(10, 10, 20, 20), shape.getBoundingBox());

		// Scaled to 40x20 and mirrored, centred on its position.
		AnimImageItem image = new AnimImageItem();
		image.setImage(twoColours(4));
		image.setWidth(40);
		image.setHeight(20);
		// After the horizontal flip the green right half is drawn on the left, and the blue half
		// on the right.
		image.flipHorizontal();
		image.setPositionAlignment(AnimItem.PositionAlignment.CENTER);
		c = draw(image, 40, 40);
		// Centred on (40, 40), the 40x20 image spans x 20..59 and y 30..49. So (25, 40) is green,
		// (55, 40) is blue, and (40, 55), below the image, stays empty.
		assertEquals(0xff00ff00, c.getRGB(25, 40));
		assertEquals(0xff0000ff, c.getRGB(55, 40));
		assertEquals(0, c.getRGB(40, 55));
		assertEquals(new Rectangle(20, 30, 40, 20), image.getBoundingBox());

		AnimTextItem text = new AnimTextItem("MM");
		text.setColor(Color.BLUE);
		text.setSize(30);
		c = draw(text, 5, 5);
		Rectangle box = text.getBoundingBox();
		// Every painted pixel must lie inside the box, but only exactly blue pixels are counted
		// toward the total.
		int blue = 0;
		for (int x = 0; x < 80; x++) {
			for (int y = 0; y < 80; y++) {
				if (c.getRGB(x, y) != 0) {
					assertTrue(box.contains(x, y), "text pixel outside its box at " + x + "," + y);
					blue += c.getRGB(x, y) == 0xff0000ff ? 1 : 0;
				}
			}
		}
		assertTrue(blue > 50);
		// With size 30, the two-letter text must be wider than 30 pixels and at least 30 pixels
		// tall.
		assertTrue(box.width > 30 && box.height >= 30);
	}

	@Test
	void everyAnimShapeIsDrawnWithinItsBox() {
		for (AnimShape s : AnimShape.values()) {
			AnimShapeItem item = new AnimShapeItem(s);
			item.setColor(Color.RED);
			item.setSize(40);
			BufferedImage c = draw(item, 20, 20);
			int inside = 0;
			for (int x = 0; x < 80; x++) {
				for (int y = 0; y < 80; y++) {
					if (c.getRGB(x, y) != 0) {
						// For size 40 at (20, 20) the box spans 20..59, and the two extra pixels
						// on each side leave room for outlines that reach past the edge.
						assertTrue(x >= 18 && x <= 61 && y >= 18 && y <= 61, s + " outside its box");
						inside++;
					}
				}
			}
			// NONE must draw nothing at all; every other shape must paint more than 20 pixels.
			if (s == AnimShape.NONE) {
				assertEquals(0, inside);
			} else {
				assertTrue(inside > 20, s + " not drawn");
				// Shapes whose name ends in _EMPTY are outlines, so their centre (40, 40) stays
				// transparent, while filled shapes paint it.
				boolean empty = s.name().endsWith("_EMPTY");
				assertEquals(!empty, c.getRGB(40, 40) != 0, s + " centre");
			}
		}
	}

	@Test
	void transformSwapsTheKindAndKeepsAnimsAndSettings() {
		Animator animator = new Animator(new OSPABA.Simulation());
		AnimShapeItem shape = new AnimShapeItem(AnimShape.STAR_EMPTY);
		shape.setPosition(5, 5);
		shape.setColor(Color.GREEN);
		shape.setWidth(30.0);
		shape.setHeight(12.0);
		shape.setLabel("L");
		// Registering the original shape lets the test check afterwards which of the converted
		// items the animator still holds.
		animator.register(shape);

		// Converting a shape to a shape yields an item of the same kind, colour, width and height.
		AnimShapeItem again = shape.transformToShape();
		assertEquals(AnimShape.STAR_EMPTY, again.getAnimShape());
		assertEquals(Color.GREEN, again.getColor());
		assertEquals(30.0, again.getWidth());
		assertEquals(12.0, again.getHeight());

		BufferedImage img = twoColours(6);
		AnimImageItem image = again.transformToImage(img);
		assertSame(img, image.getImage());
		// The converted item shares the very same anim list object, not a copy, so moves already
		// planned carry over.
		assertSame(shape.getAnims(), image.getAnims());
		assertEquals("L", image.getLabel());
		image.flipVertical();
		image.setWidth(9);

		// Converting an image to an image keeps the vertical flip, the horizontal flip and the
		// width of 9.
		AnimImageItem image2 = image.transformToImage();
		assertTrue(image2.isFlippedVertically());
		assertFalse(image2.isFlippedHorizontally());
		assertEquals(9.0, image2.getWidth());

		// The text takes its colour from the argument and its size of 20 from the font.
		AnimTextItem text = image2.transformToText("hi", Color.BLUE, new Font("Dialog", Font.BOLD, 20));
		AnimTextItem text2 = text.transformToText();
		assertEquals("hi", text2.getText());
		assertEquals(20, text2.getSize());
		assertEquals(Color.BLUE, text2.getColor());
		assertSame(shape.getAnims(), text2.getAnims());
		// After each conversion the animator holds only the newest item; the shape and the image
		// it replaced are gone from it.
		assertTrue(animator.getAnimItems().contains(text2));
		assertFalse(animator.getAnimItems().contains(shape));
		assertFalse(animator.getAnimItems().contains(image));
	}

	@Test
	void eachKindIsRebuiltFromItsRecord() throws Exception {
		AnimShapeItem shape = new AnimShapeItem(AnimShape.HEXAGON);
		shape.setShape(new Ellipse2D.Double(1, 2, 30, 10));
		shape.setColor(new Color(10, 20, 30, 40));
		shape.setFill(false);
		shape.setWidth(25.5);
		AnimTextItem text = new AnimTextItem("Ahoj");
		text.setFont(new Font("Dialog", Font.ITALIC, 17));
		text.setColor(Color.MAGENTA);
		BufferedImage img = twoColours(14);
		// The shape's outline is replaced by an ellipse, so the test can check that a custom shape
		// survives the round trip and not just its kind.
		img.setRGB(3, 1, 0xff123456); // unique content, so StaticData writes the record here
		AnimImageItem image = new AnimImageItem();
		image.setImage(img);
		image.setHeight(7);
		image.flipHorizontal();
		image.setPosition(3, 4);

		File f = tmp.resolve("items.bin").toFile();
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(f))) {
			shape.write(out);
			text.write(out);
			// The pixel data goes out as its own record before the image item, so it has to be
			// read back at the same place in the stream.
			StaticData.getInstance().writeImage(out, img);
			image.write(out);
		}

		AnimShapeItem shape2 = new AnimShapeItem(AnimShape.NONE);
		AnimTextItem text2 = new AnimTextItem("");
		AnimImageItem image2 = new AnimImageItem();
		try (RandomAccessFile in = new RandomAccessFile(f, "r")) {
			shape2.read(in);
			text2.read(in);
			// The caller reads the record type itself before calling readImage, which then reads
			// the rest of that record.
			assertEquals(RecordType.STATIC_IMAGE.ordinal(), in.readInt());
			StaticData.getInstance().readImage(in, false);
			image2.read(in);
			// The file pointer must reach the end, so the reads consume exactly what the writes
			// produced.
			assertEquals(in.length(), in.getFilePointer());
		}

		assertEquals(AnimShape.HEXAGON, shape2.getAnimShape());
		// The read shape is compared by its bounds.
		assertEquals(new Ellipse2D.Double(1, 2, 30, 10).getBounds2D(), shape2.getShape().getBounds2D());
		assertEquals(new Color(10, 20, 30, 40), shape2.getColor());
		assertFalse(shape2.isFill());
		assertEquals(25.5, shape2.getWidth());
		assertEquals("Ahoj", text2.getText());
		assertEquals(new Font("Dialog", Font.ITALIC, 17), text2.getFont());
		assertEquals(Color.MAGENTA, text2.getColor());
		assertEquals(0xff123456, image2.getImage().getRGB(3, 1));
		// Only the height was set, so the width of 14 comes from the image itself.
		assertEquals(14.0, image2.getWidth());
		assertEquals(7.0, image2.getHeight());
		assertTrue(image2.isFlippedHorizontally());
		// The single anim is the one setPosition(3, 4) added before writing.
		assertEquals(1, image2.getAnimsCount());
		assertNotEquals(shape.getRecordID(), image.getRecordID());
	}
}
