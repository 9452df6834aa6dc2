package TormeTra;

import java.awt.geom.Point2D;
import java.util.ArrayList;

/**
 * Path of an anim: a list of points, along which the position is interpolated by length. A path
 * made from two points by {@link #AnimPath(double, double, double, double)} keeps them in
 * firstPoint and secondPoint and has no point list (points is null) until another point is added.
 */
public class AnimPath {

	protected ArrayList<Point2D> points;
	protected Point2D firstPoint;
	protected Point2D secondPoint;

	/**
	 * Creates an empty path; points are added through addPoint.
	 */
	public AnimPath() {
		points = new ArrayList<Point2D>();
	}

	public AnimPath(ArrayList<Point2D> points) {
		this.points = new ArrayList<Point2D>(points);
	}

	public AnimPath(Point2D[] points) {
		this();
		for (Point2D point : points) {
			addPoint(point);
		}
	}

	public AnimPath(Point2D.Double[] points) {
		this((Point2D[]) points);
	}

	/**
	 * @param points rows of {x, y}
	 */
	public AnimPath(double[][] points) {
		this();
		for (double[] point : points) {
			addPoint(new Point2D.Double(point[0], point[1]));
		}
	}

	/**
	 * A straight path from (x1, y1) to (x2, y2), kept as the first and second point.
	 */
	public AnimPath(double x1, double y1, double x2, double y2) {
		firstPoint = new Point2D.Double(x1, y1);
		secondPoint = new Point2D.Double(x2, y2);
	}

	/**
	 * Appends a point. A two-point path gets its point list here, starting with its two points.
	 */
	public void addPoint(Point2D point) {
		if (points == null) {
			points = getPoints();
		}
		points.add(point);
	}

	/**
	 * The points of either form of the path; the list itself when the path has one.
	 */
	ArrayList<Point2D> getPoints() {
		if (points != null) {
			return points;
		}
		ArrayList<Point2D> two = new ArrayList<Point2D>();
		two.add(firstPoint);
		two.add(secondPoint);
		return two;
	}

	/**
	 * Returns the position after the given share of the path's length. Shares up to 0 give the
	 * first point, shares from 1 the last one. NaN (from a zero-length anim at its own time) gives
	 * the last point: the move is done. For example, on (0,0) (10,0) (10,30) the share 0.5 gives
	 * (10,10).
	 *
	 * @param elapsedShare share of the path travelled, normally 0 .. 1
	 * @return the position, null for a path with no points
	 */
	public Point2D getPosition(double elapsedShare) {
		ArrayList<Point2D> list = getPoints();
		if (list.isEmpty()) {
			return null;
		}
		Point2D first = list.get(0);
		Point2D last = list.get(list.size() - 1);

		if (Double.isNaN(elapsedShare) || elapsedShare >= 1) {
			return new Point2D.Double(last.getX(), last.getY());
		}
		if (elapsedShare <= 0) {
			return new Point2D.Double(first.getX(), first.getY());
		}

		double length = 0;
		for (int i = 1; i < list.size(); i++) {
			length += list.get(i - 1).distance(list.get(i));
		}

		// the distance still to go along the segments
		double rest = elapsedShare * length;
		for (int i = 1; i < list.size(); i++) {
			Point2D a = list.get(i - 1);
			Point2D b = list.get(i);
			double segment = a.distance(b);
			if (segment > 0 && rest <= segment) {
				double t = rest / segment;
				return new Point2D.Double(a.getX() + (b.getX() - a.getX()) * t, a.getY() + (b.getY() - a.getY()) * t);
			}
			rest -= segment;
		}
		// reached only by rounding at the end, or on a path of zero length (all points the same)
		return new Point2D.Double(last.getX(), last.getY());
	}

	/**
	 * @return the last point of the path, null for a path with no points
	 */
	public Point2D lastPoint() {
		if (points == null) {
			return secondPoint;
		}
		if (points.isEmpty()) {
			return null;
		}
		return points.get(points.size() - 1);
	}
}
