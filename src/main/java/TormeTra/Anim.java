package TormeTra;

import DorraTro.AnimGISPath;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

/**
 * One movement of an item: the item goes along the path from the start time to the end time.
 */
public class Anim implements AnimRecordItem {

	/* Kinds of path written before the points, so that read builds the same class of path */
	private static final int NO_PATH = -1;
	private static final int PATH = 0;
	private static final int GIS_PATH = 1;

	protected AnimPath path;
	protected double startTime;
	protected double endTime;
	protected AnimItem parent;

	/**
	 * Creates an empty anim to be filled by read.
	 */
	public Anim() {
	}

	public Anim(AnimPath path, double startTime, double duration) {
		this.path = path;
		this.startTime = startTime;
		this.endTime = startTime + duration;
	}

	public double getStartTime() {
		return startTime;
	}

	public double getEndTime() {
		return endTime;
	}

	public AnimPath getPath() {
		return path;
	}

	public AnimItem getParent() {
		return parent;
	}

	public void setParent(AnimItem parent) {
		this.parent = parent;
	}

	/**
	 * Debug: draws the line of the path, for a GIS path at the screen places of its points.
	 */
	public void draw(Graphics2D g) {
		if (path == null) {
			return;
		}
		g.setColor(Color.red);
		Point2D previous = null;
		for (Point2D point : path.getPoints()) {
			if (path instanceof AnimGISPath gisPath) {
				point = gisPath.transformToScreen(point);
			}
			if (previous != null) {
				g.drawLine((int) previous.getX(), (int) previous.getY(), (int) point.getX(), (int) point.getY());
			}
			previous = point;
		}
	}

	@Override
	public String toString() {
		return "Anim [" + startTime + " - " + endTime + ", to " + (path == null ? null : path.lastPoint()) + "]";
	}

	/**
	 * Starts with the record ID, which the reader takes before it calls read (see AnimItem.read);
	 * then the times, the kind of path and its points.
	 */
	@Override
	public void write(DataOutputStream hlpOutStream) throws IOException {
		hlpOutStream.writeInt(getRecordID());
		hlpOutStream.writeDouble(startTime);
		hlpOutStream.writeDouble(endTime);

		if (path == null) {
			hlpOutStream.writeInt(NO_PATH);
			return;
		}
		hlpOutStream.writeInt(path instanceof AnimGISPath ? GIS_PATH : PATH);
		ArrayList<Point2D> points = path.getPoints();
		hlpOutStream.writeInt(points.size());
		for (Point2D point : points) {
			hlpOutStream.writeDouble(point.getX());
			hlpOutStream.writeDouble(point.getY());
		}
	}

	/**
	 * Reads what write wrote after the record ID.
	 */
	@Override
	public void read(RandomAccessFile file) throws IOException {
		startTime = file.readDouble();
		endTime = file.readDouble();

		int kind = file.readInt();
		if (kind == NO_PATH) {
			path = null;
		} else {
			path = (kind == GIS_PATH) ? new AnimGISPath() : new AnimPath();
			int n = file.readInt();
			for (int i = 0; i < n; i++) {
				double x = file.readDouble();
				double y = file.readDouble();
				path.addPoint(new Point2D.Double(x, y));
			}
		}

		if (Flags.DEBUG_BFILE) {
			System.out.println("anim: " + this);
		}
	}

	@Override
	public int getRecordID() {
		return RecordType.ANIM.ordinal();
	}
}
