package DorraTro.map;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import DorraTro.gui.rightclick.RCAddPoint;
import DorraTro.tools.Coordinates;

import java.awt.Rectangle;

import org.junit.jupiter.api.Test;

class PointsManagerTest {

    private static Rectangle at(int x, int y) {
        return new Rectangle(x, y, 2, 2);
    }

    @Test
    void pressOnPointDragsItAndPressOutsidePansMap() {
        PointsManager pm = new PointsManager();
        RCAddPoint add = new RCAddPoint(pm);
        Coordinates a = new Coordinates(48.15, 17.11);
        Coordinates b = new Coordinates(48.72, 21.26);
        add.click(null, a, 0, 0);
        add.click(null, b, 0, 0);
        // screen places as draw sets them through MapManager.setCoordinatePosition
        a.setX(100);
        a.setY(100);
        b.setX(300);
        b.setY(200);

        // a press outside every point leaves the mouse to the map, even when the pan passes a point
        assertFalse(pm.click(true, at(200, 150)));
        assertFalse(pm.click(true, at(300, 200)));
        assertFalse(pm.click(false, null));

        // a press on b takes it and holds it wherever the mouse goes until release
        assertTrue(pm.click(true, at(301, 199)));
        Coordinates to = new Coordinates(49.0, 20.0);
        pm.moveCoord(to);
        pm.moveCoord(null);
        assertTrue(pm.click(true, at(600, 600)));
        assertFalse(pm.click(false, null));

        // b was replaced by the moved point: its old place is empty, the new one is taken
        to.setX(400);
        to.setY(400);
        assertFalse(pm.click(true, at(300, 200)));
        assertFalse(pm.click(false, null));
        assertTrue(pm.click(true, at(399, 401)));
        assertFalse(pm.click(false, null));
        assertTrue(pm.click(true, at(100, 100)));
    }
}
