/*
 * Context-menu entry that opens the map layer settings menu, reached through the animator's map
 * manager; the clicked coordinates are not used.
 */
package DorraTro.gui.rightclick;

import DorraTro.GISAnimator;
import DorraTro.tools.Coordinates;

import java.awt.Rectangle;

public class RCLayersMenu extends RCMenuItem {

    private GISAnimator animator;

    public RCLayersMenu(GISAnimator animator) {
        super(null, "Nastavenie vrstiev");
        this.animator = animator;
    }

    @Override
    public void click(Rectangle r, Coordinates c, int x, int y) {
        animator.getMapManager().getMapMenu().show();
    }

}
