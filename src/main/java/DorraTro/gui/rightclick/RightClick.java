/*
 * Contract for objects that add their own context-menu entries for a clicked rectangle.
 */
package DorraTro.gui.rightclick;

import java.awt.Rectangle;
import java.util.ArrayList;

public interface RightClick {
    public ArrayList<RCMenuItem> rigthClick(Rectangle r);
    
}
