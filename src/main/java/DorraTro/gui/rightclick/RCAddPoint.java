/*
 * Context-menu entry that adds the clicked map coordinates as a user point, first to the points
 * manager and then to that manager's GUI.
 */
package DorraTro.gui.rightclick;

import DorraTro.map.PointsManager;
import DorraTro.tools.Coordinates;

import java.awt.Rectangle;

public class RCAddPoint extends RCMenuItem {
    private PointsManager manager;
    
    
    public RCAddPoint(PointsManager manager) {
        super(null,"Pridať vlastný bod");
        this.manager = manager;
    }
    @Override
    public void click(Rectangle r, Coordinates c, int x, int y) {
        manager.addPoint(c);
        manager.getGui().addPoint(c);
        
        
    }
    
}
