/*
 * Keeps a path of geographic Coordinates inside the inherited animation path as Point2D values,
 * with latitude as x and longitude as y, and turns them back into Coordinates when they are read.
 * During animation getPosition takes the parent's interpolated point and maps it to the screen
 * through MapManager. The stored points therefore stay geographic, and only the returned position
 * is in screen space. The constructors and setCoords append through addPoint, which skips null
 * entries.
 */
package DorraTro;

import TormeTra.AnimPath;

import DorraTro.map.MapManager;
import DorraTro.tools.Coordinates;

import java.awt.geom.Point2D;
import java.util.ArrayList;

/**
 * Path predstavujúca cestu medzi GIS bodmi.
 *
 */
public class AnimGISPath extends AnimPath {

    public AnimGISPath() {
    }

    public AnimGISPath(ArrayList<Coordinates> points) {
        for (Coordinates point : points) {
            this.addPoint(point);
        }
    }

    public AnimGISPath(Coordinates[] points) {
        for (Coordinates point : points) {
            this.addPoint(point);
        }
    }

    /**
     * The four doubles go straight to the inherited Point2D addPoint without conversion, so x and
     * y are stored where latitude and longitude would be.
     */
    public AnimGISPath(double x, double y, double x1, double y1) {
        this.addPoint(new Point2D.Double(x, y));
        this.addPoint(new Point2D.Double(x1, y1));
    }

    public void addPoint(Coordinates c) {
        if (c != null) {
            super.addPoint(toPoint(c));
        }
    }

    private Coordinates toCoord(Point2D p) {
        return p == null ? null : new Coordinates(p.getX(), p.getY());
    }

    private Point2D toPoint(Coordinates c) {
        return c == null ? null : new Point2D.Double(c.getLat(), c.getLon());
    }

    /**
     * When the parent holds no point list, only index 1 and 2 are answered, from the parent's
     * first and second point fields; otherwise the index is passed to the list unchanged.
     */
    public Coordinates getCoordinate(int index) {
        if (points == null) {
            if (index == 1) {
                return toCoord(firstPoint);
            } else if (index == 2) {
                return toCoord(secondPoint);
            }
        }
        return toCoord(points.get(index));
    }

    /**
     * Returns null rather than an empty list when the parent holds no point list.
     */
    public ArrayList<Coordinates> getCoords() {
        ArrayList<Coordinates> coords = new ArrayList<Coordinates>();
        if (points == null) {
            return null;
        }
        for (Point2D point : points) {
            coords.add(toCoord(point));
        }
        return coords;
    }

    /**
     * Appends to the points already held; nothing is cleared first.
     */
    public void setCoords(ArrayList<Coordinates> points) {
        for (Coordinates point : points) {
            this.addPoint(point);
        }
    }

    public Point2D transformToScreen(Point2D p) {
        return MapManager.setCoordinatePosition(p);
    }

    /**
     * The result is read from c after MapManager.setCoordinatePosition has been given it, so it is
     * the x and y that call leaves in c.
     */
    public Point2D transformToScreen(Coordinates c) {
        MapManager.setCoordinatePosition(c);
        return new Point2D.Double(c.getX(), c.getY());
    }

    @Override
    public Point2D getPosition(double elapsedPercent) {
        return transformToScreen(super.getPosition(elapsedPercent));
    }

    public Coordinates lastCoord() {
        return toCoord(super.lastPoint());
    }

}
