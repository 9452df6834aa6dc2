package TormeTra;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * AnimShapeItem is an animated object drawn as one of the AnimShape symbols, or as a custom
 * Shape when one is set. Either is drawn within the item's width and height.
 *
 */
public class AnimShapeItem extends AnimItem {

	protected AnimShape animShape;
	protected Shape shape = null;
	protected boolean fill = true;
	protected Color color = Color.BLACK;
	protected int size = 10;
	protected double width = 10;
	protected double height = 10;

	public AnimShapeItem(AnimShape animShape) {
		this.animShape = animShape;
	}

	@Override
	protected void draw(Graphics2D g, double simTime) {
		Shape s;
		boolean filled = fill;
		if (shape != null) {
			// The custom shape's bounds are scaled onto 0,0 .. width,height.
			Rectangle2D b = shape.getBounds2D();
			AffineTransform t = new AffineTransform();
			t.scale(b.getWidth() == 0 ? 1 : width / b.getWidth(), b.getHeight() == 0 ? 1 : height / b.getHeight());
			t.translate(-b.getX(), -b.getY());
			s = t.createTransformedShape(shape);
		} else {
			s = createShape(animShape, width, height);
			if (s == null) {
				return;
			}
			filled = fill && !animShape.name().endsWith("_EMPTY");
		}

		g.setColor(color);
		if (filled) {
			g.fill(s);
		} else {
			g.setStroke(new BasicStroke(2f));
			g.draw(s);
		}
	}

	/**
	 * Returns the outline of the symbol within 0,0 .. w,h; null for NONE.
	 */
	protected static Shape createShape(AnimShape animShape, double w, double h) {
		switch (animShape) {
			case RECTANGLE:
			case RECTANGLE_EMPTY:
				return new Rectangle2D.Double(0, 0, w, h);
			case SQUARE:
			case SQUARE_EMPTY:
				// The side is the smaller of width and height, centred in the box.
				double side = Math.min(w, h);
				return new Rectangle2D.Double((w - side) / 2.0, (h - side) / 2.0, side, side);
			case CIRCLE:
			case CIRCLE_EMPTY:
				return new Ellipse2D.Double(0, 0, w, h);
			case TRIANGLE:
			case TRIANGLE_EMPTY:
				return polygon(new double[][]{{w / 2.0, 0}, {w, h}, {0, h}});
			case HEXAGON:
			case HEXAGON_EMPTY:
				return regularPolygon(6, 0, w, h, 1);
			case PENTAGON:
			case PENTAGON_EMPTY:
				return regularPolygon(5, -90, w, h, 1);
			case STAR:
			case STAR_EMPTY:
				// Ten corners, every second one on an inner circle of 0.4 of the radius.
				return regularPolygon(10, -90, w, h, 0.4);
			case CROSS:
			case CROSS_EMPTY:
				// A plus sign whose arms are a third of the box thick.
				double x1 = w / 3.0, x2 = 2 * w / 3.0, y1 = h / 3.0, y2 = 2 * h / 3.0;
				return polygon(new double[][]{{x1, 0}, {x2, 0}, {x2, y1}, {w, y1}, {w, y2}, {x2, y2},
					{x2, h}, {x1, h}, {x1, y2}, {0, y2}, {0, y1}, {x1, y1}});
			default:
				return null;
		}
	}

	private static Shape polygon(double[][] points) {
		Path2D.Double p = new Path2D.Double();
		p.moveTo(points[0][0], points[0][1]);
		for (int i = 1; i < points.length; i++) {
			p.lineTo(points[i][0], points[i][1]);
		}
		p.closePath();
		return p;
	}

	/**
	 * Corners on the ellipse inscribed in the box, starting at startAngle degrees; every second
	 * corner lies at innerRatio of the radius.
	 */
	private static Shape regularPolygon(int corners, double startAngle, double w, double h, double innerRatio) {
		double[][] points = new double[corners][];
		for (int i = 0; i < corners; i++) {
			double a = Math.toRadians(startAngle + i * 360.0 / corners);
			double r = (i % 2 == 1) ? innerRatio : 1;
			points[i] = new double[]{w / 2.0 + r * Math.cos(a) * w / 2.0, h / 2.0 + r * Math.sin(a) * h / 2.0};
		}
		return polygon(points);
	}

	public AnimShape getAnimShape() {
		return animShape;
	}

	public void setAnimShape(AnimShape animShape) {
		this.animShape = animShape;
	}

	public Shape getShape() {
		return shape;
	}

	/**
	 * Sets a custom shape drawn instead of the AnimShape; null goes back to the AnimShape.
	 */
	public void setShape(Shape shape) {
		this.shape = shape;
	}

	public boolean isFill() {
		return fill;
	}

	public void setFill(boolean fill) {
		this.fill = fill;
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public int getSize() {
		return size;
	}

	/**
	 * Sets both the width and the height to the size.
	 */
	public void setSize(int size) {
		this.size = size;
		width = size;
		height = size;
	}

	@Override
	public double getWidth() {
		return width;
	}

	@Override
	public double getHeight() {
		return height;
	}

	public void setWidth(double width) {
		this.width = width;
	}

	public void setHeight(double height) {
		this.height = height;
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
	 * A custom shape is written as its path: winding rule, segment count, then each segment's
	 * type and coordinates.
	 */
	@Override
	public void write(DataOutputStream hlpOutStream) throws IOException {
		super.write(hlpOutStream);

		hlpOutStream.writeInt(animShape.ordinal());
		hlpOutStream.writeBoolean(fill);
		hlpOutStream.writeInt(color.getRGB());
		hlpOutStream.writeInt(size);
		hlpOutStream.writeDouble(width);
		hlpOutStream.writeDouble(height);

		hlpOutStream.writeBoolean(shape != null);
		if (shape != null) {
			int count = 0;
			for (PathIterator it = shape.getPathIterator(null); !it.isDone(); it.next()) {
				count++;
			}
			hlpOutStream.writeInt(shape.getPathIterator(null).getWindingRule());
			hlpOutStream.writeInt(count);
			double[] coords = new double[6];
			for (PathIterator it = shape.getPathIterator(null); !it.isDone(); it.next()) {
				int type = it.currentSegment(coords);
				hlpOutStream.writeInt(type);
				for (int i = 0; i < coordCount(type); i++) {
					hlpOutStream.writeDouble(coords[i]);
				}
			}
		}
	}

	@Override
	public void read(RandomAccessFile file) throws IOException {
		super.read(file);

		animShape = AnimShape.values()[file.readInt()];
		fill = file.readBoolean();
		color = new Color(file.readInt(), true);
		size = file.readInt();
		width = file.readDouble();
		height = file.readDouble();

		shape = null;
		if (file.readBoolean()) {
			Path2D.Double path = new Path2D.Double(file.readInt());
			int count = file.readInt();
			double[] c = new double[6];
			for (int s = 0; s < count; s++) {
				int type = file.readInt();
				for (int i = 0; i < coordCount(type); i++) {
					c[i] = file.readDouble();
				}
				switch (type) {
					case PathIterator.SEG_MOVETO:
						path.moveTo(c[0], c[1]);
						break;
					case PathIterator.SEG_LINETO:
						path.lineTo(c[0], c[1]);
						break;
					case PathIterator.SEG_QUADTO:
						path.quadTo(c[0], c[1], c[2], c[3]);
						break;
					case PathIterator.SEG_CUBICTO:
						path.curveTo(c[0], c[1], c[2], c[3], c[4], c[5]);
						break;
					case PathIterator.SEG_CLOSE:
						path.closePath();
						break;
				}
			}
			shape = path;
		}
	}

	private static int coordCount(int segmentType) {
		switch (segmentType) {
			case PathIterator.SEG_MOVETO:
			case PathIterator.SEG_LINETO:
				return 2;
			case PathIterator.SEG_QUADTO:
				return 4;
			case PathIterator.SEG_CUBICTO:
				return 6;
			default:
				return 0;
		}
	}

	@Override
	public int getRecordID() {
		return RecordType.ITEM_SHAPE.ordinal();
	}
}
