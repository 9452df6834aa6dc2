package DorraTro.map;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

/**
 * Trieda reprezentuje jednu mapovu vrstvu (podklad alebo dodatocnu vrstvu)
 * nacitanu zo suboru vrstiev: nazov;link;typ;licencia;link licencie.
 * Typ je WMTS (link s ${z}, ${x}, ${y}) alebo WMS (link, ku ktoremu sa prida ohranicenie).
 */
public class Layer {
    private String name;
    private String link;
    private String mapType;
    private String licence;
    private String licenceLink;

    // nahlad vrstvy v menu
    private BufferedImage bfImg = null;
    private Color textColor = Color.black;

    // miesto v menu
    private Rectangle r = null;
    private boolean active = false;
    private boolean hover = false;

    /**
     * @param name nazov vrstvy
     * @param link link dlazdic
     * @param mapType WMTS alebo WMS
     * @param licence text licencie
     * @param licenceLink link licencie
     */
    public Layer(String name, String link, String mapType, String licence, String licenceLink) {
        this.name = name;
        this.link = link;
        this.mapType = mapType;
        this.licence = licence;
        this.licenceLink = licenceLink;
    }

    public String getName() {
        return name;
    }

    public String getLink() {
        return link;
    }

    public String getMapType() {
        return mapType;
    }

    public String getLicence() {
        return licence;
    }

    /**
     * Priecinok cache vrstvy: nazov bez ':' a '/'
     * @return nazov priecinka
     */
    public String getDir() {
        return name.replace(":", "").replace("/", "");
    }

    /**
     * Vracia nahlad vrstvy do menu
     * @return
     */
    public BufferedImage getBfImg() {
        return bfImg;
    }

    /**
     * Nastavi nahlad vrstvy; nazov sa na nom pise bielou ak je tmavy, inak ciernou
     * @param img
     */
    public void setImg(BufferedImage img) {
        long sum = 0;
        for (int x = 0; x < img.getWidth(); x++) {
            for (int y = 0; y < img.getHeight(); y++) {
                Color c = new Color(img.getRGB(x, y));
                sum += (c.getRed() * 299 + c.getGreen() * 587 + c.getBlue() * 114) / 1000;
            }
        }
        textColor = sum / (img.getWidth() * img.getHeight()) < 128 ? Color.white : Color.black;
        bfImg = img;
    }

    /**
     * Vracia farbu nazvu vrstvy na jej nahlade
     * @return
     */
    public Color getTextColor() {
        return textColor;
    }

    public Rectangle getR() {
        return r;
    }

    public void setR(Rectangle r) {
        this.r = r;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isHover() {
        return hover;
    }

    public void setHover(boolean hover) {
        this.hover = hover;
    }
}
