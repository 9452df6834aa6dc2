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
import java.io.IOException;

import javax.swing.ImageIcon;

import org.jcodec.api.awt.AWTSequenceEncoder;

/**
 * Nahrává video
 *
 */
public class ScreenRecord {

  private volatile boolean running=false;
  private volatile BufferedImage currentImg;
  private ScreenRecordMenu menu;
  private Image icon = null; //"Recording" obrazek
  private long time;
  private File file;
  private Thread exitThread;
  private AWTSequenceEncoder encoder;
  private int fps;
  /** Velkost snimkov videa, dana prvym snimkom */
  private int width, height;
  private Thread recordThread;

  public ScreenRecord() {
      try {
      icon = new ImageIcon(Settings.getInstance().getImgLocation()+"/recording.png").getImage();
      } catch (Exception e) {
          Tools.err(e.toString() + " " + Settings.getInstance().getImgLocation()+"/recording.png");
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

  /**
   * Zacne nahravat do suboru f (mp4, H.264) s danym fps.
   * jcodec's sequence encoder takes no quality setting, so quality is not used.
   */
  public void start(float quality, int fps, File f) {
    try {
      encoder = AWTSequenceEncoder.createSequenceEncoder(f, fps);
    } catch (IOException e) {
      Tools.err(e.toString() + " " + f.getAbsolutePath());
      return;
    }
    this.fps = fps;
    currentImg = null; // no frame left over from an earlier recording
    width = 0;
    file = f;
    time = System.currentTimeMillis();
    running = true;
    addExitHook();
    recordThread = new Thread(this::saveThread, "Screen record");
    recordThread.start();
  }

  /**
   * Each 1000/fps ms the latest frame is encoded. If encoding falls behind, the schedule restarts
   * from now, so frames are skipped rather than queued.
   */
  private void saveThread() {
    long period = 1000 / fps;
    long next = System.currentTimeMillis();
    while (running) {
      BufferedImage img = currentImg;
      if (img != null) {
        addFrame(img);
      }
      next += period;
      long wait = next - System.currentTimeMillis();
      if (wait > 0) {
        Tools.sleep((int) wait);
      } else {
        next = System.currentTimeMillis();
      }
    }
  }

  /**
   * Zapise snimok do videa; bez spusteneho nahravania nerobi nic.
   * The encoder needs even sizes that stay the same, so the first frame's size rounded down to
   * even is kept, and a frame of another size (odd, or the window was resized) is cropped or
   * padded to it.
   */
  public synchronized void addFrame(BufferedImage img) {
    if (encoder == null) { return; }
    if (width == 0) {
      width = img.getWidth() & ~1;
      height = img.getHeight() & ~1;
    }
    if (img.getWidth() != width || img.getHeight() != height) {
      BufferedImage frame = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
      Graphics2D g = frame.createGraphics();
      g.drawImage(img, 0, 0, null);
      g.dispose();
      img = frame;
    }
    try {
      encoder.encodeImage(img);
    } catch (IOException e) {
      Tools.err(e.toString());
    }
  }

  //Hluboka kopie obrazku
    static BufferedImage deepCopy(BufferedImage bi) {
        ColorModel cm = bi.getColorModel();
        boolean isAlphaPremultiplied = cm.isAlphaPremultiplied();
        // A new raster of the image's own size (also for a subimage), so pixels are not shared.
        // The color model is reused.
        WritableRaster raster = bi.copyData(bi.getRaster().createCompatibleWritableRaster());
        return new BufferedImage(cm, raster, isAlphaPremultiplied, null);
    }

    /**
     * Zastavi nahravanie a dokonci subor. Safe to call twice and from the exit hook: the record
     * thread ends first, then the file is finished once.
     */
    public void stopRecording() {
        running = false;
        if (recordThread != null && recordThread != Thread.currentThread()) {
            try {
                recordThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        synchronized (this) {
            if (encoder == null) { return; }
            try {
                encoder.finish();
            } catch (IOException e) {
                Tools.err(e.toString());
            }
            encoder = null;
        }
        // The hook is not needed once the file is finished; it cannot be removed from within itself.
        if (Thread.currentThread() != exitThread) {
            Runtime.getRuntime().removeShutdownHook(exitThread);
        }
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
