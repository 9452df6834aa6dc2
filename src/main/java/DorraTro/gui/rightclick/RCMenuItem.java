/*
 * Base context-menu row that holds text, an optional icon, colours and a 200x20 pixel size, and
 * draws itself at whatever top-left corner the menu passes in. RightClickMenu stacks rows
 * vertically: it hands each row its own top-left corner for draw, hover and intersects, then adds
 * that row's height to reach the next row. Subclasses override click to act, because the base
 * click does nothing. hover sets a flag that the next draw reads, so the highlight shows one frame
 * after the mouse moves.
 */
package DorraTro.gui.rightclick;

import DorraTro.tools.Coordinates;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

public class RCMenuItem {
    
    protected BufferedImage img;
    protected String text;
    protected Color backgroundColor = Color.white;
    protected Color foregroundColor = Color.black;
    protected Color hoverColor = new Color(25,25,25,150);
    protected Font f  = new Font( "Arial", Font.BOLD,17 );
    /**
     * Written by hover() and read by drawHover(); RightClickMenu only calls hover() while visible,
     * so the flag keeps its last value while the menu is hidden.
     */
    protected boolean hover = false;
    
    /**
     * Row size in pixels, used for the background and hover fills, for hit testing, and by the
     * menu to step down to the next row.
     */
    protected int width = 200;
    protected int height = 20;
    
    public RCMenuItem() {
    }
    
    public RCMenuItem(BufferedImage img, String text){
        this.img = img;
        this.text = text;
    }
    /**
     * Replaces the default white background, black text and translucent dark grey hover colour.
     */
    public RCMenuItem(BufferedImage img, String text, Color backgroundColor, Color foregroundColor, Color hoverColor){
        this.img = img;
        this.text = text;
        this.backgroundColor = backgroundColor;
        this.foregroundColor = foregroundColor;
        this.hoverColor = hoverColor;
    }
    
    public void drawBackGround(Graphics2D g, int x, int y){
        g.setColor(backgroundColor);
        g.fillRect(x, y, width, height);
    }
    
    public void drawText(Graphics2D g, int x, int y){
        if(text == null || text.isEmpty()){
            return;
        }
        g.setFont(f);
        g.setColor(foregroundColor);
        // drawString places text by its baseline, so the baseline sits 16 pixels below the row's
        // top inside the 20-pixel row.
        g.drawString(text, x,y + 16); 
    }
    
    public void drawIcon(Graphics2D g, int x, int y){
        if(img == null){return;}
        // drawImage takes the top-left corner, so the icon starts at the row's top edge.
        g.drawImage(img, null, x, y);
    }
    
    public void drawHover(Graphics2D g, int x, int y){
        if(!hover){return;}
        g.setColor(hoverColor);
        g.fillRect(x, y, width, height);
    }
        
    /**
     * The order is background, then icon and text on top of it, and the translucent hover colour
     * last so that it tints the whole row, text included.
     */
    public void draw(Graphics2D g, int x, int y){
        drawBackGround(g, x, y);
        drawIcon(g, x, y);
        drawText(g, x, y);
        drawHover(g, x, y);
    }
    
    public void click(Rectangle r, Coordinates c, int x, int y){
        
    }
    /**
     * Example: a row at (0, 200) covers x 0 to 199 and y 200 to 219, so a 1x1 click rectangle at
     * (50, 215) hits it and one at (50, 220) does not.
     */
    public boolean intersects(Rectangle r, int x, int y){
        if(r.intersects(new Rectangle(x, y, width, height))){
            return true;
        }
        return false;
    }
    
    public void hover(Rectangle r, int x, int y){
        if(intersects(r,x,y)){
            hover = true;
        }else{
            hover = false;
        }
    }

    public BufferedImage getImg() {
        return img;
    }

    public void setImg(BufferedImage img) {
        this.img = img;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Color getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(Color backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public Color getForegroundColor() {
        return foregroundColor;
    }

    public void setForegroundColor(Color foregroundColor) {
        this.foregroundColor = foregroundColor;
    }

    public Color getHoverColor() {
        return hoverColor;
    }

    public void setHoverColor(Color hoverColor) {
        this.hoverColor = hoverColor;
    }

    public Font getF() {
        return f;
    }

    public void setF(Font f) {
        this.f = f;
    }

    public boolean isHover() {
        return hover;
    }

    public void setHover(boolean hover) {
        this.hover = hover;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    
    
}
