package DorraTro.tools;

/**
 * GPS point (latitude, longitude) with its place on the screen, set by MapManager from the
 * current map view. It may carry an elevation and the id of an OSM node or a line value.
 */
public class Coordinates {
    private double lat;
    private double lon;
    /** screen position, Integer.MIN_VALUE in x marks a point outside the displayed map */
    private int x;
    private int y;
    private double elevation = 0;
    private long nodeId = 0;

    /**
     * @param lat latitude
     * @param lon longitude
     */
    public Coordinates(double lat, double lon) {
        this.lat = lat;
        this.lon = lon;
    }

    /**
     * @param lat latitude
     * @param lon longitude
     * @param nodeId id of the OSM node (or the value read after the pair)
     */
    public Coordinates(double lat, double lon, long nodeId) {
        this(lat, lon);
        this.nodeId = nodeId;
    }

    /**
     * Point given by its screen position only.
     * @param x screen x
     * @param y screen y
     */
    public Coordinates(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    /**
     * Equal points give the same text, e.g. "48.1486, 17.1077".
     * @return latitude and longitude as text
     */
    public String getStringCoords() {
        return lat + ", " + lon;
    }

    public double getElevation() {
        return elevation;
    }

    public void setElevation(double elevation) {
        this.elevation = elevation;
    }

    public long getNodeId() {
        return nodeId;
    }

    public void setNodeId(long nodeId) {
        this.nodeId = nodeId;
    }
}
