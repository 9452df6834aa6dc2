/*
 * A Swing panel that runs its own endless loop on a thread started from addNotify. Each pass
 * updates state from the mouse, draws overlays onto the off-screen image platno and, when the
 * render flag is set, copies that image to the panel. The flag is set by mouse presses and clicks,
 * a changed buffer, an open map menu, an active replay and every 100th frame, and render() clears
 * it again. A second endless thread keeps calling hover on the map menu, replay manager and
 * right-click menu with the current pointer. The map manager, replay manager and right-click menu
 * are taken from a GISAnimator built in the constructor.
 */
package DorraTro;

import OSPABA.Simulation;

import TormeTra.ReplayManager;
import TormeTra.Settings;

import DorraTro.gui.rightclick.RightClickMenu;
import DorraTro.map.Buffer;
import DorraTro.map.MapManager;
import DorraTro.map.PointsManager;
import DorraTro.tools.Coordinates;
import DorraTro.tools.ScreenRecord;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.image.BufferedImage;
import java.util.Date;

import javax.swing.JPanel;

/**
 *
 * Výpočetné jadro mapového prostredia.
 *
 */
public class Core extends JPanel implements Runnable, MouseListener, MouseWheelListener, KeyListener {

    /**
     * Settings
     */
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
    /**
     * Stav myši.
     */
    private boolean mouseDown = false;
    /**
     * Frames per second, recomputed by updateFPS about once a second.
     */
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
    /**
     * Predvolený font.
     */
    private Font defaultFont = new Font("Segoe UI", Font.PLAIN, 14);
    private Font fpsFont = new Font("Segoe UI", Font.BOLD, 18);
    /**
     * Správca kontrolných bodov.
     */
    private PointsManager cpm;
    /**
     * Null until getScreenRecord first creates it; screenRecord() returns at once while it is null
     * or not running.
     */
    private ScreenRecord screenRecord;
    /**
     * Frames counted since startTime; both are reset whenever a new fps value is computed.
     */
    private int frameCount;
    private long startTime;

    /**
     * Field initializers such as listener run before this body, so addKeyListener(listener) gets a
     * live object. hoverThread starts only after mapManager and ac are set, because its loop uses
     * them at once.
     */
    public Core() {
        initComponents();
        addMouseListener(this);
        addMouseWheelListener(this);
        settings = Settings.loadSettings();
        // The map manager, the replay manager and the right-click menu are built against a separate
        // GISAnimator with its own new Simulation.
        GISAnimator animator = new GISAnimator(new Simulation());
        mapManager = new MapManager(animator);
        ac = animator.getReplayManager();
        rcm = new RightClickMenu(animator);
        // Buffer needs the map manager, so it is built after it.
        buffer = new Buffer(mapManager);
        cpm = new PointsManager();
        hoverThread();
        addKeyListener(this);
        // Focus is requested so the key listeners can receive events.
        requestFocus();
        requestFocusInWindow();
        addKeyListener(listener);
    }

    /**
     * When true, run returns before creating the canvas, so no loop runs.
     */
    private boolean design = false;

    /**
     * Starts the loop only once, when the panel first gets a native peer; the thread field stops a
     * second start if the panel is added again.
     */
    public void addNotify() {
        super.addNotify();
        if (thread == null) {
            thread = new Thread(this);
            ((Thread) thread).start();
        }
    }

    /**
     * Whether the current pass copies platno to the panel; it is written from the loop and from
     * the mouse listeners.
     */
    private boolean render = false;
    /**
     * Counts draw passes; every 100th pass forces a copy to the screen.
     */
    private int tick = 0;

    public void run() {
        if (design) {
            return;
        }
        // The canvas is sized once from the panel and is at least 800x800, as in Animator, since the
        // loop can start before layout has given the panel a size.
        platno = new BufferedImage(Math.max(getWidth(), 800), Math.max(getHeight(), 800),
                BufferedImage.TYPE_INT_RGB);

        initGraphics();

        // There is no sleep or wait, so the loop runs continuously on its own thread.
        while (true) { // Inifite game loop

            testKey();
            update(); // Game logic
            draw();

            if (render) {
                render(); // Rendering image to panel
            }
        }
    }

    private void testKey() {
    }

    /**
     * Update udalostí.
     */
    public void update() {
        updateFPS();
        // Render starts as the left-button state and is then forced on while a menu is open or a
        // replay is active.
        render = mouseDown;
        if (mouseDown || mapManager.getMapMenu().isVisible() || ac.isActive()) {
            render = true;
        }
        // The points manager gets the pointer only while the button is down. If it reports a hit,
        // the pointer position is converted to map coordinates, the point is moved there, and the
        // map manager does not also get this press.
        if (cpm.click(mouseDown, mouseDown ? getMouseRect() : null)) {
            Rectangle r = getMouseRect();
            Coordinates newPoint = getMapManager().getCoords((int) r.getX(), (int) r.getY());
            cpm.moveCoord(newPoint);
            return;
        }
        mapManager.update(mouseDown, mouseDown ? getMouseRect() : null);
    }

    /**
     * Kresliaca metóda.
     */
    public void draw() {
        // buffer.update(false) returns true when the buffer changed, which calls for a screen
        // copy.
        if (buffer.update(false)) {
            render = true;
        }
        grafika.setFont(defaultFont);
        cpm.draw(grafika);
        paintC(grafika);

        mapManager.getMapMenu().drawMenu(grafika);
        tick++;
        screenRecord(grafika);
        drawFps(grafika);
        drawMapInfo(grafika);
        // The right-click menu is drawn last, so it lies above everything else on the canvas.
        rcm.render(grafika);
        if (tick % 100 == 0) {
            render = true;
        }

    }

    /**
     * The whole canvas goes to the recorder, and its info is drawn onto the canvas through
     * grafika, not through g.
     */
    public void screenRecord(Graphics g) {
        if (screenRecord == null || !screenRecord.isRunning()) {
            return;
        }
        screenRecord.setCurrentImg(platno);
        screenRecord.drawInfo(grafika);
    }

    private void drawFps(Graphics2D g) {
    }

    private void drawMapInfo(Graphics2D g) {
    }

    private void paintC(Graphics2D g) {
        super.paintComponents(g);
    }

    private void render() {
        // Draws platno at the panel origin and then disposes the graphics, because getGraphics
        // hands out a new context each time.
        Graphics2D g2 = (Graphics2D) this.getGraphics();
        // Without a peer (the window closed or the panel removed) there is nothing to copy to yet.
        if (g2 == null) {
            return;
        }
        g2.drawImage(platno, 0, 0, null);
        g2.dispose();
        render = false;
    }

    /**
     * Aktualizácia FPS
     */
    private void updateFPS() {
        // For example, 120 frames over 1.2e9 ns give 120 / 1.2 = 100 fps.
        frameCount++;
        long currentTime = System.nanoTime();
        long elapsedTime = currentTime - startTime;
        if (elapsedTime >= 1_000_000_000) { // 1 sekunda = (1000000000L nanosekund)
            fps = frameCount / (elapsedTime / 1_000_000_000.0);
            frameCount = 0;
            startTime = currentTime;
        }
    }

    public void reinit() {
    }

    /**
     *
     *
     * Inicializácia grafiky.
     *
     *
     */
    public void initGraphics() {
        // Needs platno to exist, which is why run calls it right after creating the image.
        grafika = (Graphics2D) platno.getGraphics();
        grafika.setRenderingHint(RenderingHints.KEY_RENDERING,
                RenderingHints.VALUE_RENDER_QUALITY);
        grafika.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        grafika.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    }

    /**
     *
     * @return Rectangle myši
     *
     * Zisťovanie pozície myši.
     *
     *
     */
    public Rectangle getMouseRect() {
        // Subtracts the panel's screen origin from the pointer's screen position to get a 1x1
        // rectangle in panel coordinates. For example, a pointer at 500,300 and a panel at 100,50
        // give a rectangle at 400,250. The result is null when the panel is not on screen or the
        // pointer location is null.
        Point pointerOnScreen = MouseInfo.getPointerInfo().getLocation();
        Point panelOnScreen = null;
        try {
            panelOnScreen = this.getLocationOnScreen();
        } catch (Exception e) {
            return null;
        }
        if (pointerOnScreen == null) {
            return null;
        }
        return new Rectangle((int) (pointerOnScreen.getX() - panelOnScreen.getX()), (int) (pointerOnScreen.getY() - panelOnScreen.getY()), 1, 1);
    }

    private RightClickMenu rcm;

    /**
     * Trasovanie Left, Right, ...
     */
    @Override
    public void mousePressed(MouseEvent e) {
        // Only the left button sets mouseDown; any other button clears it. Both menus still get
        // the pointer rectangle.
        render = true;
        if (e.getButton() == MouseEvent.BUTTON1) {
            mouseDown = true;
        } else {
            mouseDown = false;
        }
        rcm.click(e, getMouseRect());
        mapManager.getMapMenu().click(getMouseRect());
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        render = true;
        Rectangle r = getMouseRect();
        ac.mouseClick(r);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        // Only a left-button release clears mouseDown, matching mousePressed.
        if (e.getButton() == MouseEvent.BUTTON1) {
            mouseDown = false;
        }
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    /**
     *
     * Metóda spracováca posunutie koleska myši.
     *
     * Implementácia funkcie posunutie kolieska a zoom.
     *
     *
     */
    @Override
    public void mouseWheelMoved(MouseWheelEvent e) {
        // Ignores wheel events within 50 ms of the last one handled. With the last event handled
        // at 1000 ms, an event at 1030 is dropped and one at 1050 is handled.
        if (lastWheelUpdate + 50 > new Date().getTime()) {
            return;
        }
        lastWheelUpdate = new Date().getTime();

        int zoomChange;
        // A negative rotation (wheel away from the user) zooms in by one step; any other value,
        // including 0, zooms out by one.
        if (e.getWheelRotation() < 0) {
            // Move up
            zoomChange = 1;
        } else {
            // Move down
            zoomChange = -1;
        }

        mapManager.zoom(getMouseRect(), zoomChange);
        // true forces the buffer to rebuild at the new zoom, and the overlay is flagged to redraw
        // as well.
        buffer.update(true);
        mapManager.getmOverlay().setUpdate(true);
    }

    /**
     *
     * Tread ktorý sleduje objekty nad ktorými je mišxa.
     *
     *
     */
    private void hoverThread() {
        // Runs without pausing and calls getMouseRect separately for each target, so they can see
        // slightly different pointer positions.
        Thread hoverThread = new Thread() {
            public void run() {
                while (true) {
                    mapManager.getMapMenu().hover(getMouseRect());
                    ac.hover(getMouseRect());
                    if (rcm != null) {
                        rcm.hover(getMouseRect());
                    }
                }
            }
        };
        hoverThread.start();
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
        // Creates the recorder lazily on first request, so draw skips recording until then.
        if (screenRecord == null) {
            screenRecord = new ScreenRecord();
        }
        return screenRecord;
    }

    private void initComponents() {
        this.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {

                formKeyPressed(evt);
            }

            public void keyReleased(KeyEvent evt) {

                formKeyReleased(evt);
            }

            public void keyTyped(KeyEvent evt) {

                formKeyTyped(evt);
            }
        });

        // With a null layout, child components keep the bounds they were given and are painted by
        // paintC.
        setLayout(null);

    }

    private void formKeyReleased(KeyEvent evt) {
        if (evt.getKeyChar() == 'a') {

        }
    }

    private void formKeyTyped(KeyEvent evt) {
        if (evt.getKeyChar() == 'a') {

        }
    }

    private void formKeyPressed(KeyEvent evt) {
        if (evt.getKeyChar() == 'a') {

        }

    }

    private KeyLis listener = new KeyLis();

    @Override
    public void keyTyped(KeyEvent e) {
    }

    @Override
    public void keyPressed(KeyEvent e) {
    }

    @Override
    public void keyReleased(KeyEvent e) {
    }

    /**
     * Prints a line for the left and right arrow keys only; other keys are ignored.
     */
    private class KeyLis extends KeyAdapter {

        public void keyPressed(KeyEvent e) {
            switch (e.getKeyCode()) {
                case KeyEvent.VK_LEFT:
                    System.out.println("VK_LEFT pressed");
                    break;

                case KeyEvent.VK_RIGHT:
                    System.out.println("VK_RIGHT pressed");
                    break;

            }
        }
    }

}
