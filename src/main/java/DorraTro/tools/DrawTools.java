package DorraTro.tools;

import TormeTra.Settings;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import javax.swing.ImageIcon;

/**
 * This class contains functions for creating and storing graphic components like alerts and loading animation
 */
public class DrawTools {
    private static DrawTools single_instance;
    private Image icon;
    private Color bckColor = new Color(0,0,0, 150);
    private int loading = 0;
    private ArrayList<Alert> alerts = new ArrayList<>();
    private long lastDraw = 0;

    /**
     * If loading throws, the error is logged and icon stays null.
     */
    DrawTools(){
        try{
            this.icon = new ImageIcon(Settings.getInstance().getImgLocation() + "/loading40.gif").getImage();
        }catch (Exception e){
            Tools.err(e.toString() + " " + Settings.getInstance().getImgLocation() + "/loading40.gif");
        }
    }


    /**
     * Singleton
     * @return single instance of DrawTools
     */
    public static DrawTools getInstance(){
        if (single_instance == null) {
            single_instance = new DrawTools();
        }
        return single_instance;
    }

    /**
     * Draw all graphic components
     * @param g Graphic 2D object of graph
     * @param width of graph
     * @param height of graph
     */
    public void draw(Graphics2D g, double width, double height) {
        // loading counts active loads, and the spinner shows while any startLoading call lacks its
        // stopLoading.
        if(this.loading > 0){
            g.setColor(this.bckColor);
            g.fillRect((int)width - 58, 0, 40, 40);
            g.drawImage(this.icon, (int)width - 58, 0, null);
        }
        if(!alerts.isEmpty()){
            drawAlerts(g);
        }

    }

    /**
     * Transform an image into a gray scale
     * @param img BufferedImage to transform
     * @return Gray scaled BufferedImage
     */
    public static BufferedImage imgToGrey(BufferedImage img) {
        // A null image is returned as null.
        if(img == null) return null;
        int width = img.getWidth();
        int height = img.getHeight();
        // Create a new grayscale image
        BufferedImage grayscaleImage = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);

        // Loop through each pixel in the image
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Get the RGB values of the pixel
                Color color = new Color(img.getRGB(x, y));

                // Calculate the grayscale value using a formula that takes into account human perception of brightness
                int red   =  (int) (color.getRed()   * 0.299);
                int green =  (int) (color.getGreen() * 0.587);
                int blue  =  (int) (color.getBlue()  * 0.114);

                // The factor is clamped inside (0, 1) so neither 1/(1 - factor) nor /factor
                // divides by zero.
                double factor = Math.max(Math.min(Settings.getInstance().getBrightness(), 0.99999),0.00001);

                // This is the minimum level for lit channels: brightness 0.5 gives 2, and 0.9
                // gives 10. It is kept to 255, a colour's highest level.
                int i = Math.min((int)(1 / (1 - factor)), 255);
                Color adjustedColor;

                // Black pixels become a flat level i instead of being scaled.
                if (red == 0 && green == 0 && blue == 0) adjustedColor = new Color(i, i, i);
                else {
                    // Faint non-zero channels are raised to i so they survive the division, while
                    // zero channels stay zero.
                    if (red > 0 && red < i) red = i;
                    if (green > 0 && green < i) green = i;
                    if (blue > 0 && blue < i) blue = i;

                    red = Math.min(red, 255);
                    green = Math.min(green, 255);
                    blue = Math.min(blue, 255);
                    // Create a new grayscale color with the calculated value
                    adjustedColor = new Color(Math.min((int)(red/factor), 255), Math.min((int)(green/factor), 255), Math.min((int)(blue/factor), 255));
                }

                // Set the grayscale pixel in the new image
                grayscaleImage.setRGB(x, y, adjustedColor.getRGB());
            }
        }
        return grayscaleImage;
    }

    /**
     * Increase the brightness of a color
     * @param color to brighten
     * @param fraction fraction to increase brightness by
     * @return Brighter color
     */
    public static Color brighten(Color color, double fraction) {

        // fraction is a share of full scale: 0.2 adds 51, so (100, 150, 240) becomes (151, 201,
        // 255). Alpha is kept.
        int red = (int) Math.round(Math.min(255, color.getRed() + 255 * fraction));
        int green = (int) Math.round(Math.min(255, color.getGreen() + 255 * fraction));
        int blue = (int) Math.round(Math.min(255, color.getBlue() + 255 * fraction));

        int alpha = color.getAlpha();

        return new Color(red, green, blue, alpha);

    }

    /**
     * Draw alerts
     * @param g Graphics2D of the graph
     */
    public void drawAlerts(Graphics2D g) {
        // This is the number of milliseconds since the previous call. It is 0 on the first call,
        // while lastDraw is still 0.
        long timeDiff = System.currentTimeMillis() - lastDraw;
        if(lastDraw == 0) timeDiff = 0;
        lastDraw = System.currentTimeMillis();
        for(Alert alert: alerts){
            alert.draw(g, timeDiff);
        }
    }

    public void addAlert(String msg, AlertType type) {
        this.alerts.add(new Alert(type, msg));
    }

    public int getLoading() {
        return loading;
    }

    public void setLoading(int loading) {
        this.loading = loading;
    }
    /**
     * Each startLoading needs one matching stopLoading, or the spinner stays on.
     */
    public static void startLoading(){
        getInstance().setLoading(getInstance().getLoading() + 1);
    }
    public static void stopLoading(){
        getInstance().setLoading(getInstance().getLoading() - 1);
    }
}
