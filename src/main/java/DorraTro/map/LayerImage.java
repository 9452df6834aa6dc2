/*
 * Holds one layer's image for one map tile, with a visibility flag that starts false; each stored
 * image is turned grey first when the global grey setting is on.
 */
package DorraTro.map;

import TormeTra.Settings;

import DorraTro.tools.DrawTools;

import java.awt.image.BufferedImage;

public class LayerImage 
{
    private Layer layer;
    private BufferedImage image;
    private boolean visible = false;
    private MapTile tile;

    public LayerImage(Layer layer,BufferedImage image, MapTile tile)
    {
        this.setLayer(layer);
        this.setImage(image);
        this.tile = tile;
    }

    /*
     * GETTERS AND SETTERS
     */
    public Layer getLayer() {
        return layer;
    }

    public void setLayer(Layer layer) {
        this.layer = layer;
    }

    public BufferedImage getImage() {
        return image;
    }

    public void setImage(BufferedImage image)
    {
        this.image = image;
        
        if(Settings.getInstance().isGrey())
        {
            this.image = DrawTools.imgToGrey(image);
        }
    }
    
    /**
     * Stores the image only if x, y and z match this object's tile, so a download that finishes
     * for a different tile is ignored; tile must be non-null here.
     */
    public void setImage(BufferedImage image, int x, int y, int z)
    {
        if(x == tile.getMapX() && y == tile.getMapY() && z == tile.getLevel())
        {
            this.image = image;

            if(Settings.getInstance().isGrey())
            {
                this.image = DrawTools.imgToGrey(image);
            }
        }
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
