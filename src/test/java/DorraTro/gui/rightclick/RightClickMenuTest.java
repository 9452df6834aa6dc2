/*
 * Opens a RightClickMenu with a right click at an animated item, then left-clicks the row below
 * that item's follow entry. It checks that this click reaches an item supplied by a provider
 * registered on the menu. The provider is a function of the given Rectangle that returns a new
 * mutable list holding one anonymous RCMenuItem.
 */
package DorraTro.gui.rightclick;

import static org.junit.jupiter.api.Assertions.assertTrue;

import DorraTro.tools.Coordinates;
import OSPABA.Simulation;
import TormeTra.AnimShape;
import TormeTra.AnimShapeItem;
import TormeTra.Animator;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class RightClickMenuTest {

    @Test
    void itemsOfRegisteredObjectsJoinTheMenuBelowTheFollowEntry() {
        Animator animator = new Animator(new Simulation());
        AnimShapeItem item = new AnimShapeItem(AnimShape.CIRCLE);
        animator.register(item);
        item.setPosX(5);
        item.setPosY(5);
        // A one-element array, so the anonymous class can set a flag that the test reads after the
        // click.
        boolean[] clicked = {false};
        RightClickMenu menu = new RightClickMenu(animator);
        menu.register(r -> new ArrayList<>(List.of(new RCMenuItem(null, "extra") {
            @Override
            public void click(Rectangle r, Coordinates c, int x, int y) {
                clicked[0] = true;
            }
        })));

        // BUTTON3 opens the menu at 10,10. The later BUTTON1 click at y 35 picks a row by its
        // height below that top.
        menu.click(new MouseEvent(animator, MouseEvent.MOUSE_CLICKED, 0, 0, 10, 10, 1, false, MouseEvent.BUTTON3), new Rectangle(10, 10, 2, 2));
        // rows from y 10: the follow entry of the item, then the registered one
        menu.click(new MouseEvent(animator, MouseEvent.MOUSE_CLICKED, 0, 0, 15, 35, 1, false, MouseEvent.BUTTON1), new Rectangle(15, 35, 2, 2));
        assertTrue(clicked[0]);
    }
}
