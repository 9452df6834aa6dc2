package DorraTro;

import OSPABA.Simulation;

import TormeTra.Animator;
import TormeTra.ReplayManager;
import TormeTra.Settings;

import DorraTro.gui.rightclick.RCAddPoint;
import DorraTro.gui.rightclick.RCCopyCoords;
import DorraTro.gui.rightclick.RCLayersMenu;
import DorraTro.map.Buffer;
import DorraTro.map.MapManager;
import DorraTro.map.PointsManager;
import DorraTro.tools.Coordinates;
import DorraTro.tools.DrawTools;
import DorraTro.tools.ScreenRecord;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.util.Date;

/**
 * Animator that draws the map buffer, replay, control points, menus and overlays, and passes mouse
 * input to them in priority order.
 */
public class GISAnimator extends Animator {

    private Settings settings = null;
    /**
     * Buffer, na ktorom sa kreslí.
     */
    private BufferedImage platno;
    /**
     * Grafická instancia.
     */
    private Graphics2D grafika;
    /**
     * Premenná kontrolujúca Threadový update komponentu.
     */
    private Object thread;
    private double fps;
    private MapManager mapManager = null;
    /**
     * Posledná instancia posunu kolieska myši.
     */
    private long lastWheelUpdate = 0;
    private ReplayManager ac;
    /**
     * Buffer mapového prostredia.
     */
    private Buffer buffer = null;
    private Font fpsFont = new Font("Segoe UI", Font.BOLD, 18);
    /**
     * Správca kontrolných bodov.
     */
    private PointsManager cpm;
    private ScreenRecord screenRecord;
    private int frameCount;
    private long startTime;

    public GISAnimator(Simulation simulation) {
        super(simulation);
        settings = Settings.loadSettings();
        mapManager = new MapManager(this);
        ac = getReplayManager();
        buffer = new Buffer(mapManager);
        // Must exist before the right-click items, since RCAddPoint is bound to it.
        cpm = new PointsManager();
        initDragAndDrop();
        mRightClickMenu.registerItem(new RCAddPoint(getCpm()));
        mRightClickMenu.registerItem(new RCCopyCoords());
        mRightClickMenu.registerItem(new RCLayersMenu(this));

    }

    @Override
    protected void renderToPanel() {
        super.renderToPanel();
    }

    private boolean design = false;
    private boolean render = false;
    private int tick = 0;

    @Override
    protected void draw() {
        // Draw order is z-order: the map first, then replay, control points, children, menus and
        // overlays, with anims painted last.
        reinit();
        Graphics2D grafika = bufferGraphics;
        if (buffer.update(false)) {
            render = true;
        }
        buffer.render(grafika, getWidth(), getHeight());
        grafika.setFont(defaultFont);
        ac.draw(grafika, getWidth(), getHeight());
        cpm.draw(grafika);
        paintC(grafika);

        mapManager.getMapMenu().drawMenu(grafika);
        tick++;
        updateFPS();
        drawFps(grafika);
        drawMapInfo(grafika);
        DrawTools.getInstance().draw(grafika, getWidth(), getHeight());
        mRightClickMenu.render(grafika);
        drawAnims();
        screenRecord(grafika);
        if (tick % 100 == 0) {
            render = true;
        }
    }

    @Override
    protected void update() {
        super.update();
        render = mouseDown;
        if (mouseDown || mapManager.getMapMenu().isVisible() || ac.isActive()) {
            render = true;
        }

        // Replay gets the mouse first; the legend is asked only when replay does not take it, and
        // if either takes it the control points and map skip this tick.
        if (ac.isActive() && (ac.update(mouseDown, mouseDown ? getMouseRect() : null, internalSimTime) || ac.getLegend().update(mouseDown, mouseDown ? getMouseRect() : null))) {
            return;
        }
        // A control point hit by the press moves to the pointer's map coordinates and the map does
        // not get the mouse.
        if (cpm.click(mouseDown, mouseDown ? getMouseRect() : null)) {
            Rectangle r = getMouseRect();
            Coordinates newPoint = getMapManager().getCoords((int) r.getX(), (int) r.getY());
            cpm.moveCoord(newPoint);
            return;
        }
        mapManager.update(mouseDown, mouseDown ? getMouseRect() : null);
    }

    /**
     * Overridden with no action, so base-class map movement does nothing here.
     */
    @Override
    protected void mapMove(int x, int y) {
    }

    /**
     * Follows an item by moving the map so the screen point x, y comes to the middle; the base
     * stays put, so the items keep their hit test. The map is moved and redrawn only when the
     * point has left the middle.
     */
    @Override
    public void setViewPositionCenter(double x, double y) {
        if ((int) x != getWidth() / 2 || (int) y != getHeight() / 2) {
            mapManager.center((int) x, (int) y);
            buffer.update(true);
        }
    }

    @Override
    public void mousePressed(MouseEvent e) {
        super.mousePressed(e);
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // Menus and replay react on click here, not on press. A click taken by the open
        // right-click menu is not passed on to the layer menu.
        render = true;
        boolean rightClickMenu = mRightClickMenu.isVisible();
        mRightClickMenu.click(e, getMouseRect());
        if (!rightClickMenu) {
            mapManager.getMapMenu().click(getMouseRect());
        }
        Rectangle r = getMouseRect();
        ac.mouseClick(r);
    }

    @Override
    public void mouseWheelMoved(MouseWheelEvent e) {
        // Wheel events within 50 ms of the last accepted one are dropped; rolling away zooms by
        // +1, toward by -1.
        if (lastWheelUpdate + 50 > new Date().getTime()) {
            return;
        }
        lastWheelUpdate = new Date().getTime();
        int zoomChange;
        if (e.getWheelRotation() < 0) {
            // Move up
            zoomChange = 1;
        } else {
            // Move down
            zoomChange = -1;
        }
        mapManager.zoom(getMouseRect(), zoomChange);
        buffer.update(true);
        mapManager.getmOverlay().setUpdate(true);
    }

    public void screenRecord(Graphics g) {
        if (screenRecord == null || !screenRecord.isRunning()) {
            return;
        }
        screenRecord.setCurrentImg(super.buffer.getSubimage(0, 0, getWidth(), getHeight()));
        screenRecord.drawInfo((Graphics2D) g);
    }

    private void drawFps(Graphics2D g) {
        g.setFont(fpsFont);
        // Light mode swaps the colors: white box with black text.
        g.setColor(Settings.getInstance().isLightMode() ? Color.white : Color.black);
        // Example: with a height of 800, the 30 px box spans 686 to 716 and the text baseline sits
        // at 706.
        g.fillRect(getWidth() - 100, getHeight() - 114, 90, 30);
        g.setColor(Settings.getInstance().isLightMode() ? Color.black : Color.white);
        g.drawString("FPS: " + (int) fps, getWidth() - 87, getHeight() - 94);
        // The default font is restored so later drawing is not bold.
        g.setFont(defaultFont);
    }

    private void drawMapInfo(Graphics2D g) {
        g.setFont(fpsFont);
        g.setColor(Settings.getInstance().isLightMode() ? Color.white : Color.black);
        g.fillRect(0, getHeight() - 114, 130, 30);
        g.setColor(Settings.getInstance().isLightMode() ? Color.black : Color.white);
        g.drawString("Približenie: " + mapManager.getPosZ(), 0, getHeight() - 94);
        g.setFont(defaultFont);
    }

    private void paintC(Graphics2D g) {
        super.paintComponents(g);
    }

    /**
     * Aktualizácia FPS
     */
    private void updateFPS() {
        frameCount++;
        long currentTime = System.nanoTime();
        long elapsedTime = currentTime - startTime;
        if (elapsedTime >= 1_000_000_000) { // 1 sekunda = (1000000000L nanosekund)
            fps = frameCount / (elapsedTime / 1_000_000_000.0);
            frameCount = 0;
            startTime = currentTime;
        }
    }

    @Override
    public void hover(Rectangle r) {
        // The menus read the current pointer, while the right-click menu and the items use the
        // rectangle passed in.
        mapManager.getMapMenu().hover(getMouseRect());
        ac.hover(getMouseRect());
        super.hover(r);
    }

    /**
     * Get the value of settings
     *
     * @return the value of settings
     */
    public Settings getSettings() {
        return settings;
    }

    /**
     * Get the value of mapManager
     *
     * @return the value of mapManager
     */
    public MapManager getMapManager() {
        return mapManager;
    }

    /**
     * Get the value of ac
     *
     * @return the value of ac
     */
    public ReplayManager getAc() {
        return ac;
    }

    /**
     * Get the value of cpm
     *
     * @return the value of cpm
     */
    public PointsManager getCpm() {
        return cpm;
    }

    /**
     * Get the value of screenRecord
     *
     * @return the value of screenRecord
     */
    public ScreenRecord getScreenRecord() {
        if (screenRecord == null) {
            screenRecord = new ScreenRecord();
        }
        return screenRecord;
    }
}
