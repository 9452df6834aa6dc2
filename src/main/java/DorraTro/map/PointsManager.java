package DorraTro.map;

import DorraTro.gui.PointsMenu;
import DorraTro.tools.Coordinates;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.ArrayList;

/**
 * Spravca vlastnych (kontrolnych) bodov na mape. Body su ulozene v suradniciach, kazdy snimok sa
 * im prepocita poloha na obrazovke, takze pri posune a priblizeni mapy ostavaju na svojom mieste.
 * Stlacenim mysi na bod sa bod chyti a tahanim sa presuva.
 */
public class PointsManager {

    /** Priemer bodu v pixeloch */
    private static final int SIZE = 14;

    private ArrayList<Coordinates> points = new ArrayList<>();
    /** Index tahaneho bodu, -1 ak sa ziadny netaha */
    private int dragged = -1;
    /** Stav mysi z predosleho volania click, aby sa bod chytal len pri stlaceni */
    private boolean wasDown = false;
    private PointsMenu gui;

    /**
     * Prida bod na koniec zoznamu.
     */
    public void addPoint(Coordinates c) {
        points.add(c);
    }

    /**
     * Vykresli body na ich aktualnu polohu na obrazovke.
     */
    public void draw(Graphics2D g) {
        for (int i = 0; i < points.size(); i++) {
            Coordinates c = points.get(i);
            // Sets the screen x/y that click tests against on the next update.
            MapManager.setCoordinatePosition(c);
            int x = c.getX() - SIZE / 2;
            int y = c.getY() - SIZE / 2;
            g.setColor(i == dragged ? Color.orange : Color.red);
            g.fillOval(x, y, SIZE, SIZE);
            g.setColor(Color.black);
            g.drawOval(x, y, SIZE, SIZE);
            g.drawString(String.valueOf(i + 1), x + SIZE + 2, y + SIZE);
        }
    }

    /**
     * Only the press itself (mouse up before, down now) can take a point, so a map drag that
     * passes over a point does not pick it up. The point stays taken until the mouse is released.
     *
     * @return true, ak sa prave taha bod (mapa sa vtedy nehybe)
     */
    public boolean click(boolean mouseDown, Rectangle r) {
        if (!mouseDown) {
            dragged = -1;
        } else if (!wasDown) {
            for (int i = points.size() - 1; i >= 0 && dragged < 0; i--) {
                Coordinates c = points.get(i);
                Rectangle bounds = new Rectangle(c.getX() - SIZE / 2, c.getY() - SIZE / 2, SIZE, SIZE);
                if (bounds.intersects(r)) {
                    dragged = i;
                }
            }
        }
        wasDown = mouseDown;
        return dragged >= 0;
    }

    /**
     * Presunie tahany bod na nove suradnice; null (mimo mapy) sa ignoruje.
     */
    public void moveCoord(Coordinates c) {
        if (c == null || dragged < 0) {
            return;
        }
        points.set(dragged, c);
        getGui().setPoint(dragged, c);
    }

    /**
     * @return okno so zoznamom bodov
     */
    public PointsMenu getGui() {
        // Created on first use, so a map without custom points opens no window.
        if (gui == null) {
            gui = new PointsMenu();
        }
        return gui;
    }
}
