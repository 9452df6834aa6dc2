/*
 * Checks that AnimGISPath puts a coordinate on screen relative to the first tile held by
 * MapManager, so shifting that tile shifts the drawn point by the same amount. The private static
 * FIRST_TILE is set by reflection before the path is queried. It is reset to null after each test
 * because it is shared state.
 */
package DorraTro;

import DorraTro.map.MapManager;
import DorraTro.map.MapTile;
import DorraTro.tools.Coordinates;
import DorraTro.tools.Tools;

import java.awt.geom.Point2D;
import java.lang.reflect.Field;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class AnimGISPathTest {

    /**
     * Writes the private static field directly; the null target given to set is what makes this a
     * static write.
     */
    private static void setFirstTile(MapTile t) throws Exception {
        Field f = MapManager.class.getDeclaredField("FIRST_TILE");
        f.setAccessible(true);
        f.set(null, t);
    }

    @AfterEach
    void clear() throws Exception {
        setFirstTile(null);
    }

    @Test
    void transformToScreenGivesTheScreenPlaceThatFollowsTheMap() throws Exception {
        // first tile of the view: 10/558/354 drawn at -100, 20
        MapTile first = new MapTile(-100, 20, 558, 354, 10, null, null);
        setFirstTile(first);
        Coordinates c = new Coordinates(48.1486, 17.1077);
        AnimGISPath path = new AnimGISPath(new Coordinates[]{c, c});

        Point2D p = path.transformToScreen(c);
        // Expected x is the tile's screen x, plus two 256-pixel tiles from column 558 to the
        // point's column 560, plus the offset inside column 560 at zoom 10.
        assertEquals(-100 + 2 * 256 + Tools.getPixelsX(17.1077, 560, 256, 10), p.getX());
        // Y works the same way: one tile from row 354 to row 355, so 20 + 256, plus the offset
        // inside row 355.
        assertEquals(20 + 256 + Tools.getPixelsY(48.1486, 355, 256, 10), p.getY());
        // the interpolated position is the same screen place
        assertEquals(p, path.getPosition(0.5));

        // the map is dragged 30 px left and 10 px down: the item moves with it
        first.setPosX(-130);
        first.setPosY(30);
        Point2D moved = path.transformToScreen(c);
        assertEquals(p.getX() - 30, moved.getX());
        assertEquals(p.getY() + 10, moved.getY());
    }
}
