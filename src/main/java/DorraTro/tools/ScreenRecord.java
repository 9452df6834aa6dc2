package DorraTro.tools;

import TormeTra.Settings;

import DorraTro.gui.ScreenRecordMenu;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.WritableRaster;
import java.io.File;

import javax.swing.ImageIcon;

/**
 * Nahrává video
 *
 */
public class ScreenRecord {

  private boolean running=false;
  private BufferedImage currentImg;
  private ScreenRecordMenu menu;
  private Image icon = null; //"Recording" obrazek
  private long time;
  private File file;
  private Thread exitThread;

  public ScreenRecord() {
      try {
      icon = new ImageIcon(Settings.getInstance().getImgLocation()+"\\recording.png").getImage();
      } catch (Exception e) {
          Tools.err(e.toString() + " " + Settings.getInstance().getImgLocation()+"\\recording.png");
      }
      menu = new ScreenRecordMenu(this);
  }

    public ScreenRecordMenu getMenu() {
        return menu;
    }

    public void setMenu(ScreenRecordMenu menu) {
        this.menu = menu;
    }

    public void setCurrentImg(BufferedImage currentImg) {
        // Copy, so later drawing into the caller's image does not change the stored frame.
        this.currentImg = deepCopy(currentImg); //Udělá kopii obrázku
    }

  /** Zda se zrovna něco nahrává */
  public boolean isRunning() { return running; }

  public void drawInfo(Graphics2D g) {
    if (!isRunning()) { return; } //Neni spusteno

    g.setColor(Color.black);
    // Black strip behind the icon and text, so they stay readable over the map.
    g.fillRect(0, 0, 230, 32);

    //Ikona recording.png
    g.drawImage(icon, 5, 5, null);

    //Info
    g.setColor(Color.red);
    // Whole seconds since time and whole megabytes of file, truncated: 3,500,000 bytes shows 3MB.
    // file must be set whenever recording is running.
    g.drawString(file.getName() + " " +
            (System.currentTimeMillis() - time) / 1000+"s " +
            (file.length()/1024/1024)+"MB", 30,26);
  }

  public void start(float quality, int fps, File f) {

  }

  private void saveThread() {

  }

  public void addFrame(BufferedImage img) {

  }

  //Hluboka kopie obrazku
    static BufferedImage deepCopy(BufferedImage bi) {
        ColorModel cm = bi.getColorModel();
        boolean isAlphaPremultiplied = cm.isAlphaPremultiplied();
        // copyData(null) makes a new raster, so pixels are not shared. The color model is reused.
        WritableRaster raster = bi.copyData(null);
        return new BufferedImage(cm, raster, isAlphaPremultiplied, null);
    }

    public void stopRecording() {

    }

    private void addExitHook() {
        // The hook is kept in exitThread, and stopRecording runs when the JVM shuts down.
        Runtime.getRuntime().addShutdownHook(exitThread = new Thread() {
            @Override
            public void run() {
                stopRecording();
            }
        });
    }

}
