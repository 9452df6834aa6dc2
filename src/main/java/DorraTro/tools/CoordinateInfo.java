package DorraTro.tools;

/**
 * GPS point with an info text, e.g. the words that follow the pair in parsed text.
 */
public class CoordinateInfo extends Coordinates {
    private String info;

    /**
     * @param lat latitude
     * @param lon longitude
     * @param info text of the point
     */
    public CoordinateInfo(double lat, double lon, String info) {
        super(lat, lon);
        this.info = info;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
