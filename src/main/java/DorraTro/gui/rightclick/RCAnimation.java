/*
 * Context-menu entry that toggles whether an animated item is followed; its label is picked once,
 * at construction, from the item's follow state at that moment.
 */
package DorraTro.gui.rightclick;

import TormeTra.AnimItem;

import DorraTro.tools.Coordinates;

import java.awt.Rectangle;

public class RCAnimation extends RCMenuItem {
    private AnimItem anim;
    
    public RCAnimation(AnimItem anim) {
        super(null,anim.isFollowed()?"Zrušiť sledovanie":"Sledovať");
        this.anim = anim;
    }
    
    @Override
    public void click(Rectangle r, Coordinates c, int x, int y) {
        anim.setFollowed(!anim.isFollowed());
        
        
    }
    
}
