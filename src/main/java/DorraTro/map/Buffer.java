/*
 * Off-screen image of the rendered map that is redrawn only when needed and drawn at an offset
 * while panning. render records the window size and draws the image at the current offset, filling
 * the strip it leaves uncovered with the background colour. move shifts that offset, and update
 * redraws the whole map into a fresh image at the recorded size and sets the offset back to 0, 0.
 * The constructor registers the buffer with the MapManager.
 */
package DorraTro.map;

import TormeTra.Settings;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class Buffer {

    private BufferedImage oImage;
    private boolean update = false;
    private int bufferX = 0;
    private int bufferY = 0;
    private int drawCount = 0;
    private Graphics2D graphics = null;
    private final MapManager map;
    /**
     * Black by default and white in light mode; it fills the area that the shifted image no longer
     * covers.
     */
    private Color bckColor = new Color(0,0,0);
    private int mWidth = 0;
    private int mHeight = 0;
    
    public Buffer(MapManager map) {
        if(Settings.getInstance().isLightMode()){
            bckColor = Color.WHITE;
        }
        
        // 1x1 until the first render gives the size; a 0x0 image throws.
        oImage = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
        graphics = (Graphics2D) oImage.getGraphics();
        this.map = map;
        map.setBuffer(this);
    }

    public void resetLayer() {
        // Uses the size recorded by the last render call, and resets the offset to 0, 0 and the
        // draw count to 0.
        oImage = new BufferedImage(mWidth, mHeight, BufferedImage.TYPE_INT_RGB);
        graphics = (Graphics2D) oImage.getGraphics();
        setBufferX(0);
        setBufferY(0);
        drawCount = 0;

    }

    public boolean update(boolean forceUpdate) {
        // Redraws only when forced or when the map reports a tile change. The return value tells
        // whether it redrew. Before the first render there is no size yet, so tile changes wait.
        if (mWidth == 0 || (!forceUpdate && !map.tileChange())) {
            return false;
        }
        resetLayer();
        map.render(graphics);
        drawCount++;
        return true;
    }

    /**
     * The window size recorded here is the size the next resetLayer will use for the image.
     */
    public void render(Graphics2D g, double width, double height) {
        mWidth = (int) width;
        mHeight = (int) height;
        
        clearAroundBuffer(g);
        g.drawImage(oImage, getBufferX(), getBufferY(), null);
    }

    /**
     * Example: with a width of 800 and bufferX of -50, the filled strip starts at x 750 and is 50
     * wide; with bufferX of 50 it covers x 0 to 49.
     */
    public void clearAroundBuffer(Graphics2D g) {
        if (getBufferX() == 0 && getBufferY() == 0) {
            return;
        }
        g.setColor(bckColor);
        if(getBufferX() > 0){
            g.fillRect(0, 0, getBufferX(), mHeight);
        }else if(getBufferX() < 0){
            g.fillRect(mWidth+getBufferX(), 0, mWidth - (mWidth + getBufferX()), mHeight); 
        }
        if(getBufferY() > 0){
            g.fillRect(0, 0, mWidth, getBufferY());
        }else if(getBufferY() < 0){
            g.fillRect(0, (mHeight+getBufferY()), mWidth, (mHeight - (mHeight + getBufferY())));
        }
    }

    public BufferedImage getoImage() {
        return oImage;
    }

    public void setoImage(BufferedImage oImage) {
        this.oImage = oImage;
    }

    public boolean isUpdate() {
        return update;
    }

    public void setUpdate(boolean update) {
        // Setting the flag to true creates a fresh blank image straight away; setting it to false
        // only takes effect once at least one redraw has happened.
        if (update) {
            resetLayer();
            this.update = update;
        } else {
            if (drawCount > 0) {
                this.update = update;
            }
        }
    }

    public int getBufferX() {
        return bufferX;
    }

    public void setBufferX(int bufferX) {
        this.bufferX = bufferX;
    }

    public int getBufferY() {
        return bufferY;
    }

    public void setBufferY(int bufferY) {
        this.bufferY = bufferY;
    }

    /**
     * The offset moves against the given amounts, so move(10, 0) draws the image 10 pixels further
     * left.
     */
    public void move(int x, int y) {
        this.bufferX -= x;
        this.bufferY -= y;
        
        
    }

    public Graphics2D getGraphics() {
        return graphics;
    }
}
