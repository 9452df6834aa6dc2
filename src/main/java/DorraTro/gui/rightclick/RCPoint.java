/*
 * Blank menu row: only background and hover overlay draw; clicks do nothing.
 */
package DorraTro.gui.rightclick;

import DorraTro.tools.Coordinates;

import java.awt.Rectangle;

public class RCPoint extends RCMenuItem {
    public RCPoint(Coordinates c){
        
    }
    
    @Override
    public void click(Rectangle r, Coordinates c, int x, int y) {
        
    }
}
