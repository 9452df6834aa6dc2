/*
 * Renders a zoomable, pannable animation of AnimItems and time-triggered Commands on a Swing
 * panel, driven by a daemon thread that repeatedly runs update, draw and a copy to the panel.
 * update advances internalSimTime from wall-clock time in one of three ways. With synchronized
 * time it counts down a budget set by animateFor. Otherwise it follows the lagging sync points fed
 * by animate. During replay it follows the ReplayManager's speed and seeks. It then updates every
 * item and runs due commands. Items with z-index 0 sit in animItems and the others in per-z lists
 * in layers, and registered items are also indexed by id in animObjectsByID. The view is a pan
 * offset (baseX, baseY) plus a zoom-only AffineTransform, and a second daemon thread polls the
 * pointer to drive hover, while registrations and background changes are also passed to the
 * AnimationCache, which records and replays them.
 */
package TormeTra;

import OSPABA.Simulation;

import DorraTro.gui.rightclick.RightClickMenu;
import DorraTro.tools.DrawTools;
import DorraTro.tools.Tools;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.function.BiConsumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Items, commands and view state are shared by the animator thread, the hover thread and Swing
 * callbacks without locking; listeners for its own mouse and wheel events are attached in the
 * constructor.
 */
public class Animator extends JPanel implements Runnable, IAnimator, MouseWheelListener, MouseListener {
    /**
     * Time of the last fps average in nanoseconds; it and the three fields below feed only the
     * debug overlay.
     */
    private long lastFpsReset;
    private int fps;
    private double fpsSum = 0;
    private int fpsCount = 0;
    /**
     * Nanosecond time of the previous debug frame, used to turn each frame gap into an
     * instantaneous rate.
     */
    private long lastTime;
    private Thread thread;
    /**
     * Last drag point in panel pixels; oldX holds 123456 as a marker meaning no drag is in
     * progress, and lastChange keeps the last applied drag delta.
     */
    private int oldX, oldY, lastChangeX, lastChangeY;
    /**
     * Number of interval steps counted past lastSyncTime in the unsynchronized path of animate;
     * reset to 0 whenever a step lands exactly on a multiple of interval.
     */
    private int sync = 0;
    private double lastAnimateTime = 0;
    /**
     * Latest sync point handed over by animate; internalSimTime takes the previous value, so the
     * display runs one sync step behind the simulation.
     */
    private double timeBuffer = 0;
    private double animDrawTime = 0;
    private long anims;
    /**
     * Pan offsets computed by a wheel zoom, copied into baseX and baseY by transform() on the next
     * update.
     */
    private double baseXUpdate = 0;
    private double baseYUpdate = 0;
    /**
     * Pointer and panel positions on screen, written by tasks posted to the event thread in
     * getMouseRect, plus the last pointer position seen by the motion listener.
     */
    private Point pointerOnScreen, panelOnScreen, lastMouseMove;
    protected BufferedImage buffer;
    protected Graphics2D bufferGraphics;
    protected Font defaultFont = new Font("Arial", Font.PLAIN, 14);
    /**
     * simTime is the latest simulation time reported, internalSimTime the time the items are drawn
     * at, and interval sim units pass per duration seconds of wall time; lastUpdate is the
     * wall-clock millisecond of the last advance.
     */
    protected double simTime = 0, internalSimTime = 0, duration = 0, interval = 0, lastUpdate = 0, lastSyncTime;
    protected ArrayList<AnimItem> animItems;
    protected double zoomFactor = 1;
    protected Color backgroundColor = Color.white;
    protected boolean mouseDown;
    protected double baseX = 0, baseY = 0;
    protected BufferedImage bckImage = null;
    protected BufferedImage scaledBckImage = null;
    protected Simulation simulation;
    protected AffineTransform transform;
    protected double dpiScale;
    protected Color mBackgroundColor;
    /**
     * lock is true while an animateFor budget is being played out in synchronized mode.
     */
    protected boolean synchronizedTime = true, lock = false;
    /**
     * Wall-clock milliseconds left of the current animateFor budget; NaN ends the lock at the next
     * update.
     */
    protected double timeToSim;
    protected boolean paused = false;
    protected HashMap<Integer, AnimItem> animObjectsByID;
    /**
     * Source of generated ids, counting down from the largest int so generated ids start far from
     * small explicit ones.
     */
    protected int idGenerator = Integer.MAX_VALUE;
    protected ArrayList<Command> mCommands = new ArrayList<>();
    /**
     * Items with a non-zero z-index, one list per z-index in ascending order; z-index 0 never gets
     * a key here because such items go to animItems.
     */
    protected TreeMap<Integer, ArrayList<AnimItem>> layers = new TreeMap<>();
    /**
     * Set by a wheel zoom; while set, further wheel events are ignored until update applies the
     * pending view.
     */
    protected boolean transformUpdate = false;
    /**
     * Place and size of the background image in world units; a width or height of 0 or less means
     * the image's own size.
     */
    protected double backgroundX = 0, backgroundY = 0, backgroundW = 0, backgroundH = 0;
    protected AnimationCache mAnimCache;
    protected ReplayManager mReplayManager;
    protected int replCounter = 0;
    protected boolean ignoreMouseInput = false;
    protected RightClickMenu mRightClickMenu;
    protected ArrayList<AnimItem> mHoverItems;
    private boolean mDrawGrid;
    private boolean drawPathDebug;
    private boolean drawPathDebugOnHover;
    protected AnimToolBar toolbar;

    /**
     * Index after which the replay scan in updateCommands starts; every Command-based addCommand
     * resets it to -1.
     */
    private int lastExecutedIndex = -1;
    /**
     * internalSimTime of the previous update, used to tell forward from backward time movement
     * during replay.
     */
    private double lastUpdateTime;

    /**
     * The ReplayManager is built before the AnimationCache because the cache takes it; the hover
     * thread is started last, once the lists it walks exist.
     */
    public Animator(Simulation simulation) {
        animItems = new ArrayList<>();
        mHoverItems = new ArrayList<>();
        animObjectsByID = new HashMap<>();
        addMouseListener(this);
        addMouseWheelListener(this);

        this.simulation = simulation;
        mBackgroundColor = Color.white;
        mReplayManager = new ReplayManager(this);
        mAnimCache = new AnimationCache(mReplayManager, this);
        mRightClickMenu = new RightClickMenu(this);
        toolbar = new AnimToolBar(this);
        addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                // Only records that the pointer moved over the panel; getMouseRect returns null
                // until this has happened once.
                lastMouseMove = e.getPoint();
            }
        });
        setDoubleBuffered(true);
        initDragAndDrop();
        // Builds the initial zoom transform so draw and transformRectangle have one from the
        // start.
        transform();
        hoverThread();
    }

    /**
     * Runs when the width is zero, or when the height is zero and a parent exists; it then borrows
     * the size of the nearest ancestor whose width and height are both non-zero.
     */
    public void checkSize() {
        if (getWidth() == 0 || getHeight() == 0 && getParent() != null) {

            Container p = getParent();

            // Containers not yet laid out report 0, so the walk climbs until a sized ancestor or
            // the top is reached; with none found the size stays unchanged.
            while (p != null && (p.getWidth() == 0 || p.getHeight() == 0)) {
                p = p.getParent();
            }
            if (p != null)
                setSize(p.getWidth(), p.getHeight());
        }
    }

    /**
     * Gives a hidden panel one 10 ms pause before the recheck, so the render loop idles at about
     * 100 checks a second instead of spinning while nothing can be shown.
     */
    protected boolean isPanelVisible() {
        if (!this.isShowing()) {
            sleep(10);
        }
        return this.isShowing();
    }

    @Override
    public void addNotify() {
        super.addNotify();
        if (thread == null) {
            thread = new Thread(this);
            thread.setName("ANIMATOR");
            // A daemon thread, so an endless render loop does not keep the JVM alive on its own.
            thread.setDaemon(true);
            thread.start();
        }
    }

    /**
     * Keeps its own copy of the color because getBackground returns mBackgroundColor, and records
     * the change in the cache at the current internal time.
     */
    public void setBackground(Color bg) {

        mBackgroundColor = bg;
        // The cache may not exist yet if this runs before the constructor has created it.
        if (mAnimCache != null) {
            mAnimCache.saveBackground(bg, internalSimTime);
        }
        super.setBackground(bg);
    }

    /**
     * The right-click menu gets both the event and the current pointer rectangle in panel pixels.
     */
    public void mouseClicked(MouseEvent e) {
        mRightClickMenu.click(e, getMouseRect());
    }

    /**
     * Only the left button enables dragging; pressing any other button also cancels a left-button
     * drag in progress.
     */
    public void mousePressed(MouseEvent e) {
        if (e.getButton() == MouseEvent.BUTTON1) {
            mouseDown = true;
        } else {
            mouseDown = false;
        }
    }

    public void mouseReleased(MouseEvent e) {
        if (e.getButton() == MouseEvent.BUTTON1) {
            mouseDown = false;
        }
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    /**
     * Zooms in steps of 10 percent around the pointer: wheel up multiplies by 1.1 up to 4, and
     * wheel down or zero rotation multiplies by 0.9 down to 0.1.
     */
    public void mouseWheelMoved(MouseWheelEvent e) {
        if (transformUpdate) return;

        double oldZoom = zoomFactor;

        int notches = e.getWheelRotation();
        if (notches < 0) {
            zoomFactor *= 1.1;
            if (zoomFactor > 4) {
                zoomFactor = 4;
            }
        } else {
            zoomFactor *= 0.9;
            if (zoomFactor < 0.1) {
                zoomFactor = 0.1;
            }
        }

        // At a limit the zoom stays the same, so scaleChange is 1 and the pan does not move.
        double scaleChange = zoomFactor / oldZoom;

        Point mousePoint = e.getPoint();
        double mx = mousePoint.getX();
        double my = mousePoint.getY();

        // Keeps the world point under the pointer in place: with baseX 0, pointer at x 100 and
        // zoom 1 to 1.1, the new baseX is 100 - 100*1.1 = -10, and world x 100 now draws at
        // 100*1.1 - 10 = 100.
        baseXUpdate = mx - (mx - baseX) * scaleChange;
        baseYUpdate = my - (my - baseY) * scaleChange;

        transformUpdate = true;
    }

    /**
     * Called once per frame from draw; it pans only while the left button is held and replay has
     * not asked to ignore the mouse.
     */
    private void move(Rectangle mouse) {

        if (mouse == null) return;

        if (mouseDown && !ignoreMouseInput) {
            drag((int) mouse.getX(), (int) mouse.getY());
        } else {
            // Resets the marker so the next drag starts with a zero delta instead of jumping from
            // a stale point.
            oldX = 123456;
        }
    }

    /**
     * Pans by the pointer's movement since the previous frame: with oldX 200 and x 210, posunX is
     * -10, and mapMove then adds 10 to baseX so the scene follows the pointer right.
     */
    private void drag(int x, int y) {

        int posunX = 0;
        int posunY = 0;

        // The first frame of a drag only stores the point, because there is no earlier point to
        // measure from.
        if (oldX != 123456) {
            posunX = oldX - x;
            posunY = oldY - y;
        }

        oldX = x;
        oldY = y;
        mapMove(posunX, posunY);
        lastChangeX = posunX;
        lastChangeY = posunY;
    }

    /**
     * Positive arguments move the view content left and up; the new offset takes effect at the
     * translate in the next draw.
     */
    protected void mapMove(int x, int y) {
        baseX -= x;
        baseY -= y;
    }

    /**
     * Replaces the drop target with one that accepts dropped file lists as copies and hands them
     * to chceckFiles.
     */
    protected void initDragAndDrop() {
        setDropTarget(new DropTarget() {
            public synchronized void drop(DropTargetDropEvent evt) {
                try {
                    // The drop must be accepted before getTransferData is called; any failure is
                    // printed and the drop is reported as unsuccessful.
                    evt.acceptDrop(DnDConstants.ACTION_COPY);
                    List<File> droppedFiles = (List<File>)
                            evt.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
                    chceckFiles(droppedFiles);
                    evt.dropComplete(true);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    evt.dropComplete(false);
                }
            }
        });
    }

    /**
     * Render loop of the animator thread; it never ends, and an exception only loses the current
     * frame because it is caught inside the loop.
     */
    public void run() {
        // Gives the panel time to be laid out so the first buffer can use its real size.
        sleep(100);

        // The buffer is at least 800 by 800 pixels and grows with the panel; reinit builds the
        // same size again each frame.
        buffer = new BufferedImage(Math.max(getWidth(), 800), Math.max(getHeight(), 800), BufferedImage.TYPE_INT_RGB);
        bufferGraphics = (Graphics2D) buffer.getGraphics();
        setGraphicsFlags(bufferGraphics);

        checkSize();

        while (true) {
            try {
                long frameStart = System.nanoTime();
                // Time and items advance even while the panel is hidden, so the animation keeps up
                // when it is shown again.
                update();
                if (!isPanelVisible()) continue;
                // An extra 5 ms pause each frame at maximum simulation speed.
                if (simulation.isMaxSpeed()) {
                    sleep(5);
                }

                draw();

                renderToPanel();
                // Toolkit.sync flushes the windowing system's drawing queue so the frame shows at
                // once.
                if (Settings.getInstance().isVSync()) {
                    Toolkit.getDefaultToolkit().sync();
                }
                // At most max_fps frames a second: the rest of the frame's share is slept away,
                // rounded up to whole milliseconds.
                long wait = frameStart + 1_000_000_000L / Settings.getInstance().getMaxFps() - System.nanoTime();
                if (wait > 0) {
                    // Rounds up to whole milliseconds: a wait of 1.2 ms sleeps 2 ms.
                    sleep((int) ((wait + 999_999) / 1_000_000));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The order of the early returns decides which clock wins, and each returns before items are
     * touched.
     */
    protected void update() {
        // Applies a pending wheel zoom here, on the render thread, before this frame is drawn.
        if (transformUpdate) {
            transform();
        }

        // A pause in synchronized mode keeps lastUpdate at the present so the paused time is never
        // counted as elapsed.
        if (paused && isSynchronizedTime() && !mAnimCache.isReplaying()) {
            lastUpdate = System.currentTimeMillis();
            return;
        }

        if (simulation.isPaused() && !mAnimCache.isReplaying()) {
            paused = true;
            return;
        }

        if (!simulation.isRunning() && !mAnimCache.isReplaying()) {
            return;
        }

        double updateTime = System.currentTimeMillis();
        // In unsynchronized mode nothing moves until animate has reported a non-zero simulation
        // time.
        if (simTime == 0 && !isSynchronizedTime() && !mAnimCache.isReplaying()) {
            paused = false;
            return;
        }
        // On the first update or after a pause, elapsed time starts from now instead of from a
        // stale stamp.
        if (lastUpdate == 0 || paused) {
            lastUpdate = System.currentTimeMillis();
        }
        double elapsedTime = updateTime - lastUpdate;

        // Synchronized mode spends the wall-clock budget set by animateFor; without the lock the
        // clock only follows wall time and the items stay still.
        if (isSynchronizedTime() && !mAnimCache.isReplaying() && !simulation.isMaxSpeed()) {

            if (!lock) {
                lastUpdate = updateTime;
                return;
            }

            // The frame that would use up the budget releases the lock and returns without moving
            // items; until then the elapsed time is taken off the budget.
            if ((timeToSim - elapsedTime <= 0) || Double.isNaN(timeToSim)) {
                elapsedTime = timeToSim;
                lastUpdate = updateTime;
                lock = false;
                return;
            } else {
                timeToSim -= elapsedTime;
            }
        }

        // During replay the speed comes from the ReplayManager, with duration fixed at 1 s so the
        // interval equals sim units per wall second.
        if (mAnimCache.isReplaying()) {
            duration = 1;
            interval = mReplayManager.getSpeed();
            ignoreMouseInput = mReplayManager.update(internalSimTime, mouseDown, getMouseRect());
            if (mReplayManager.isPaused()) {
                return;
            }
        }

        // At maximum speed animate sets internalSimTime directly, so no time is added here.
        if (simulation.isMaxSpeed() && !mAnimCache.isReplaying()) {
            lock = false;
        } else {
            // Turns wall milliseconds into sim time: with duration 0.1 s, interval 2 and 50 ms
            // elapsed, x is 0.5 and 1.0 sim units are added.
            double x = elapsedTime / (duration * 1000);
            double simTimeAdd = x * interval;

            internalSimTime += simTimeAdd;
            lastUpdate = updateTime;

            // A seek by the ReplayManager replaces the computed time.
            if (mReplayManager.isActive() && mReplayManager.isUpdateTime()) {
                internalSimTime = mReplayManager.getNewSimeTime();
            }

            if (mAnimCache.isReplaying()) {

                // Replay never runs past the ReplayManager's end time.
                if (internalSimTime > mReplayManager.getEndTime()) {
                    internalSimTime = mReplayManager.getEndTime();
                }
            }
        }

        // Every item, in animItems and in each z layer, is brought to the same new time before
        // commands run.
        for (int i = 0; i < animItems.size(); i++) {
            AnimItem item = animItems.get(i);
            if (item != null) {
                item.update(internalSimTime);
            }
        }

        for (ArrayList<AnimItem> tmpAnims : layers.values()) {
            for (int i = 0; i < tmpAnims.size(); i++) {
                AnimItem item = tmpAnims.get(i);
                if (item != null) {
                    item.update(internalSimTime);

                }
            }
        }
        // Commands run after the items are updated, while lastUpdateTime still holds the previous
        // time so updateCommands can tell which way time moved.
        updateCommands();
        lastUpdateTime = internalSimTime;
        paused = false;

    }

    /**
     * Runs every command whose check passes at the current internal time; replay and live mode
     * differ in order and in whether commands are kept.
     */
    protected void updateCommands() {

        if (mCommands.isEmpty()) {
            return;
        }
        // During replay, commands stay in the list so they can run again after a seek.
        if (isReplaying()) {
            if (internalSimTime >= lastUpdateTime) {
                // Moving forward, the scan starts after lastExecutedIndex; Math.min keeps the
                // start within the list.
                int start = Math.min(lastExecutedIndex + 1, mCommands.size() );

                for (int i = start; i < mCommands.size(); i++) {
                    if (mCommands.get(i).check(internalSimTime)) {
                        mCommands.get(i).execute(internalSimTime, this);
                    }
                }
            } else {
                // Moving backward, the scan goes from last to first and the forward start is reset
                // to 0.
                for (int i = mCommands.size() - 1; i >= 0; i--) {
                    if (mCommands.get(i).check(internalSimTime)) {
                        mCommands.get(i).execute(internalSimTime, this);
                    }
                }
                lastExecutedIndex = -1;
            }
        } else {
            // In live mode each command runs in list order and is removed once it reports
            // finished.
            for (int i = 0; i < mCommands.size(); i++) {
                if (mCommands.get(i).check(internalSimTime)) {
                    mCommands.get(i).execute(internalSimTime, this);

                    if (mCommands.get(i).isFinished(internalSimTime)) {
                        // Stepping back one keeps the loop on the element that shifted into this
                        // index.
                        mCommands.remove(i);
                        i--;
                    }
                }
            }
        }

    }

    /**
     * Items are drawn on bufferGraphics, the same object draw passes in; an exception from any
     * item is dropped, so the overlays and grid of this frame are still drawn.
     */
    protected void drawTransformed(Graphics2D g) {
        try {
            drawAnims();
        } catch (Exception e) {
        }
    }

    /**
     * Draws screen-space layers after the pan and zoom are undone: right-click menu, debug text,
     * cache overlay, drawing tools and child Swing components.
     */
    protected void drawStatic(Graphics2D g) {
        mRightClickMenu.render(bufferGraphics);
        drawDebug();
        mAnimCache.draw(bufferGraphics, getWidth(), getHeight());
        DrawTools.getInstance().draw(bufferGraphics, getWidth(), getHeight());
        paintComponents(bufferGraphics);
    }

    /**
     * Builds one frame in the off-screen buffer in this order: fill, pan, background image, zoom,
     * items, undo zoom, undo pan, overlays, grid.
     */
    protected void draw() {
        // A fresh buffer each frame follows any change in the panel size.
        reinit();

        Graphics2D g = bufferGraphics;
        g.setFont(defaultFont);
        // Dragging is applied here before the pan translate, so a drag shows in the same frame.
        move(getMouseRect());

        drawBackground(g);
        // The pan is cut to whole pixels, so fractional offsets from zooming are dropped for
        // drawing.
        g.translate((int) baseX, (int) baseY);

        drawBackgroundImage(g);

        // Without a transform one is built now and the zoom applies from the next frame.
        if (transform == null) {
            transform();
        } else {
            g.transform(transform);
        }

        drawTransformed(g);

        if (transform != null) {
            try {
                // Undoing the zoom by its inverse returns the context to panned screen space for
                // the translate back.
                g.transform(transform.createInverse());
            } catch (NoninvertibleTransformException ex) {
                Logger.getLogger(Animator.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        // After this the context is in plain panel pixels again for the overlays and grid.
        g.translate((int) -baseX, (int) -baseY);

        drawStatic(g);
        drawGrid(g);
    }

    /**
     * Replaces the buffer and its graphics with new ones at least 800 by 800 pixels and sets the
     * rendering hints.
     */
    public void reinit() {
        buffer = new BufferedImage(Math.max(getWidth(), 800), Math.max(getHeight(), 800), BufferedImage.TYPE_INT_RGB);
        bufferGraphics = (Graphics2D) buffer.getGraphics();
        setGraphicsFlags(bufferGraphics);
    }

    /**
     * Favours quality: bilinear image scaling plus antialiased shapes and text.
     */
    protected void setGraphicsFlags(Graphics2D g) {
        g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    }

    /**
     * Covers the whole buffer, which may be larger than the panel.
     */
    protected void drawBackground(Graphics2D g) {
        g.setColor(mBackgroundColor);
        g.fillRect(0, 0, buffer.getWidth(), buffer.getHeight());
    }

    /**
     * The scaled image exists once transform has run after an image was set, since transform
     * rescales it.
     */
    protected void drawBackgroundImage(Graphics2D g) {
        if (scaledBckImage != null) {
            // The place scales with the zoom like the image, so it stays under its items.
            g.drawImage(scaledBckImage, (int) (backgroundX * zoomFactor), (int) (backgroundY * zoomFactor), null);
        } else {
            // Without a scaled copy the image is placed at its raw world position.
            g.drawImage(bckImage, (int) backgroundX, (int) backgroundY, null);
        }
    }

    //Vykresli animacne objekty
    protected void drawAnims() {
        // Draws negative z layers in ascending order, then z 0 items, then positive layers, so
        // higher z values end on top.
        double drawStartTime = System.currentTimeMillis();
        anims = 0;

        // headMap(0) and tailMap(0, false) both leave out key 0, which is covered by animItems.
        SortedMap<Integer, ArrayList<AnimItem>> negativeLayers = layers.headMap(0);
        Integer[] negKeys = negativeLayers.keySet().toArray(new Integer[0]);
        for (int i = 0; i < negKeys.length; i++) {
            int zIndex = negKeys[i];
            ArrayList<AnimItem> items = layers.get(zIndex);
            for (int j = 0; j < items.size(); j++) {
                AnimItem item = items.get(j);
                if (item != null) {
                    item.drawItem(bufferGraphics, internalSimTime);
                    anims += item.getAnimsCount();
                    if (item.isHover()) {
                        mHoverItems.add(item);
                    }
                }
            }
        }

        // anims totals getAnimsCount over all drawn items for the debug overlay.
        for (int i = 0; i < animItems.size(); i++) {
            AnimItem item = animItems.get(i);
            if (item != null) {
                item.drawItem(bufferGraphics, internalSimTime);
                anims += item.getAnimsCount();
                if (item.isHover()) {
                    mHoverItems.add(item);
                }
            }
        }

        SortedMap<Integer, ArrayList<AnimItem>> positiveLayers = layers.tailMap(0, false);
        Integer[] posKeys = positiveLayers.keySet().toArray(new Integer[0]);
        for (int i = 0; i < posKeys.length; i++) {
            int zIndex = posKeys[i];
            ArrayList<AnimItem> items = layers.get(zIndex);
            for (int j = 0; j < items.size(); j++) {
                AnimItem item = items.get(j);
                if (item != null) {
                    item.drawItem(bufferGraphics, internalSimTime);
                    anims += item.getAnimsCount();
                    if (item.isHover()) {
                        mHoverItems.add(item);
                    }
                }
            }
        }

        // Items under the pointer get a second drawLater pass after every item, so their extra
        // drawing sits above all layers.
        for (int i = 0; i < mHoverItems.size(); i++) {
            AnimItem item = mHoverItems.get(i);
            if (item != null) {
                item.drawLater(bufferGraphics);
            }
        }
        // Cleared every frame, so the hover set is rebuilt from the items' flags each time.
        mHoverItems.clear();
        animDrawTime = System.currentTimeMillis() - drawStartTime;
    }

    /**
     * Copies the buffer straight to the panel's own graphics instead of going through paint,
     * undoing any display scale so each buffer pixel lands on one device pixel.
     */
    protected void renderToPanel() {
        // Získanie Graphics2D objektu z komponentu
        Graphics2D g2 = (Graphics2D) getGraphics();

        // Kontrola, či je komponent viditeľný a či je grafický kontext dostupný
        if (isVisible() && g2 != null) {
            // Získanie AffineTransform pre aktuálny grafický kontext
            AffineTransform defaultTransform = g2.getDeviceConfiguration().getDefaultTransform();

            // Ak je scaleX rôzne od 1.0, znamená to, že existuje nejaký DPI scaling
            if (defaultTransform.getScaleX() != 1.0) {
                // DPI scaling faktor (inverzný k scaleX)
                dpiScale = 1.0 / defaultTransform.getScaleX();

                // Škálovanie vykresľovaného obrázka na základe DPI scaling faktora
                // Vytvorenie nového rozmeru obrázka s DPI korekciou
                int scaledWidth = Math.round(buffer.getWidth() * (float)dpiScale);
                // With a display scale of 1.5, dpiScale is about 0.667, so a 1200-pixel-tall
                // buffer is drawn 800 logical units tall, which the 1.5 default transform maps
                // back to 1200 device pixels.
                int scaledHeight = Math.round(buffer.getHeight() * (float)dpiScale);


                // Vykreslenie bufferu na grafický kontext s DPI korekciou
                g2.drawImage(buffer, 0, 0, scaledWidth, scaledHeight, this);

                // Uvoľnenie grafického kontextu
                g2.dispose();

            } else {
                // Ak nie je žiadny DPI scaling, vykreslíme obrázok bez úprav
                g2.drawImage(buffer, 0, 0, this);

                // Uvoľnenie grafického kontextu
                g2.dispose();
            }
        }
    }


    /**
     * Shown only when Flags.DEBUG_ANIM is set; it writes timing and state values as text in the
     * top-left corner.
     */
    protected void drawDebug() {
        if (!Flags.DEBUG_ANIM) return;

        Graphics2D g = bufferGraphics;
        g.setFont(defaultFont);

        // The shown fps is the mean of the per-frame rates gathered over each 0.2 s window; frames
        // 20 ms apart each add 50, and ten of them average to 50.
        if ((lastFpsReset + 200000000) < System.nanoTime()) {
            fps = (int) (fpsSum / fpsCount);
            fpsSum = 0;
            fpsCount = 0;
            lastFpsReset = System.nanoTime();
        }

        // Adds this frame's rate, 10^9 divided by the nanoseconds since the previous frame.
        fpsSum += (Math.pow(10, 9)) / (System.nanoTime() - lastTime);
        lastTime = System.nanoTime();
        fpsCount++;

        g.setColor(Color.red);
        g.drawString("fps: " + fps, 30, 15);
        g.drawString("sim               time: " + simTime, 30, 30);
        g.drawString("internal sim time: " + internalSimTime, 30, 45);
        g.drawString("sync: " + sync, 30, 60);
        g.drawString("interval: " + interval, 30, 75);
        g.drawString("duration: " + duration, 30, 90);
        g.drawString("anims size: " + animItems.size(), 30, 105);
        g.drawString("anims2 size: " + anims, 30, 120);
        g.drawString("anims draw time: " + animDrawTime, 30, 135);
        g.drawString("max speed: " + simulation.isMaxSpeed(), 30, 150);
        g.drawString("Layers: " + layers.size(), 30, 165);
        g.drawString("Commands: " + mCommands.size(), 30, 180);
        g.drawString("Scale: " + zoomFactor, 30, 195);
        g.drawString("MouseDown: " + mouseDown, 30, 210);
        g.drawString("Locked: " + lock, 30, 225);
        g.drawString("SynchronizedTime: " + synchronizedTime, 30, 240);
        g.drawString("Time to sim: " + timeToSim, 30, 255);
        g.drawString("paused: " + paused, 30, 270);
        g.drawString("Replication: " + replCounter, 30, 285);
    }

    /**
     * Registers the item now when simTime equals the current internal time exactly; any other time
     * becomes a command that registers it when its check passes in updateCommands.
     */
    public void registerLater(AnimItem item, double simTime) {

        if (simTime == internalSimTime) {
            register(item);
            return;
        }

        Command c = new Command(simTime) {
            @Override
            protected void execute(double simTime, Animator animator) {
                register(item);
            }
        };
        addCommand(c);
    }

    /**
     * Starts a daemon thread that tests the pointer against the menu and all items about every 3
     * ms, separate from the frame rate.
     */
    protected void hoverThread() {

        Thread hoverThread = new Thread() {
            @Override
            public void run() {
                while (true) {

                    try {
                        Rectangle r = getMouseRect();
                        if (r != null) {
                            hover(r);
                        }

                    } catch (Exception e) {
                    }
                    // Exceptions in a pass are dropped so the polling keeps running.
                    Tools.sleep(3);
                }
            }
        };
        hoverThread.setDaemon(true);
        hoverThread.start();
    }

    /**
     * The rectangle is in panel pixels; the menu and each item decide themselves whether it hits
     * them.
     */
    protected void hover(Rectangle r) {
        mRightClickMenu.hover(r);

        for (int i = 0; i < animItems.size(); i++) {
            if (animItems.get(i) != null) {
                animItems.get(i).hover(r);
            }
        }

        for (ArrayList<AnimItem> tmpAnims : layers.values()) {
            for (int i = 0; i < tmpAnims.size(); i++) {
                if (tmpAnims.get(i) != null) {
                    tmpAnims.get(i).hover(r);
                }
            }
        }
    }

    /**
     * Stores the image, records it in the cache at the current internal time, and rebuilds the
     * transform so a scaled copy for the current zoom is made.
     */
    public void setBackgroundImage(BufferedImage bckImage) {
        this.bckImage = bckImage;
        mAnimCache.saveBackground(bckImage, internalSimTime);
        transform();
    }

    /**
     * Places the item in animItems for z 0 or in its z layer otherwise, gives it an id, stamps the
     * register time and records it in the cache.
     */
    public void register(AnimItem item) {
        if (item == null) return;
        try {
            // The parent is set before the duplicate check, which looks only in animItems.
            item.setParent(this);

            if (animItems.contains(item)) {
                System.err.println("ERROR: already registered");
                return;
            }

            // updateZIndex also sets the parent list, so remove later finds the item in the right
            // list.
            if (item.getzIndex() != 0) {
                updateZIndex(item);
            }  else {
                animItems.add(item);
                item.setParentList(animItems);
            }

            // An object id of -1 means none was chosen, so one is generated; any other id is used
            // as given.
            if (item.getObjectID() == -1) {
                setAnimId(item);
            } else {
                setAnimId(item, item.getObjectID());
            }

            item.setRegisterTime(internalSimTime);
            saveItem(item);

        } catch (Exception e) {
            Logger.getLogger(Animator.class.getName()).log(Level.SEVERE, null, e);
        }
    }

    /**
     * Detaches the item from its list and the id map; exceptions are logged and the item stays
     * partly removed.
     */
    public void remove(AnimItem item) {
        if (item == null) return;
        // The removal is recorded first, while the item still has its parent, list and id.
        item.save(RecordType.ITEM_CHANGE_REMOVE);
        try {
            item.setParent(null);

            if (item.getParentList() != null) {
                item.getParentList().remove(item);
            }

            if (animObjectsByID.get(item.getObjectID()) != null) {
                animObjectsByID.remove(item.getObjectID());
            }

        } catch (Exception e) {
            Logger.getLogger(Animator.class.getName()).log(Level.SEVERE, null, e);
        }

    }

    /**
     * Clears timing and lock state only; items, commands and the view stay.
     */
    public void reset() {
        paused = false;
        lock = false;
        sync = 0;
        simTime = 0;
        internalSimTime = 0;
        lastUpdate = 0;
        lastSyncTime = 0;
        timeToSim = 0;
    }

    /**
     * Removes by id; an unknown id only prints an error.
     */
    public void remove(int id) {
        AnimItem item = animObjectsByID.get(id);
        if (item == null) {
            System.err.println("Error: animation object with id + " + id + " does not exists!");
        } else {
            remove(item);
        }
    }

    public JComponent canvas() {
        return this;
    }

    /**
     * Used in synchronized mode: jumps the display to simtime and converts the sim span into a
     * wall-clock budget that update counts down.
     */
    public void animateFor(double simtime, double time) {
        simTime = simtime;
        // With time 10, interval 2 and duration 0.5 s the budget is (10/2)*500 = 2500 ms.
        timeToSim = ((time / interval) * (duration * 1000));
        lastUpdate = System.currentTimeMillis();
        internalSimTime = simtime;
        lock = true;
    }

    /**
     * Unsynchronized path that feeds simulation times; at maximum speed the display jumps straight
     * to the reported time.
     */
    public void animate(double simulationTime) {
        if (simulation.isMaxSpeed()) {
            internalSimTime = simulationTime;
        }
        if (isSynchronizedTime() || simulation.isMaxSpeed()) {
            return;
        }

        lastAnimateTime = System.currentTimeMillis();
        simTime = simulationTime;

        // The first call stores the time as the sync point and shows timeBuffer, 0 on a fresh
        // start, so display lags one step.
        if (internalSimTime == 0) {
            lastSyncTime = simulationTime;
            internalSimTime = timeBuffer;
            timeBuffer = simulationTime;
        } else {
            // The gap is rounded to 2 decimals first so float noise does not hide an exact
            // multiple of interval; with interval 0.5 a gap of 1.00 counts as a step.
            BigDecimal bd = new BigDecimal(simulationTime - lastSyncTime);
            bd = bd.setScale(2, RoundingMode.HALF_UP);
            double roundedNumber = bd.doubleValue();

            // On an exact multiple the display moves to the buffered point, the new time is
            // buffered, and the step counter restarts.
            if (roundedNumber % interval == 0) {
                internalSimTime = timeBuffer;
                timeBuffer = simulationTime;
                lastSyncTime = simulationTime;
                sync = 0;
            }

            // When the gap covers more interval steps than sync+1, the counter rises and the
            // display shifts one buffered point.
            if (((simulationTime - lastSyncTime) / interval) > sync + 1) {
                sync++;
                internalSimTime = timeBuffer;
                timeBuffer = simulationTime;
                lastSyncTime = simulationTime;
            }
        }
    }

    /**
     * Changes the speed while keeping any running animateFor budget the same length in sim time.
     */
    public void setSimSpeed(double interval, double duration) {
        // Converts the remaining budget back to sim time at the old speed: 1000 ms at interval 1
        // and duration 1 s is 1 sim unit.
        double time = timeToSim / (this.duration * 1000) * this.interval;

        // In unsynchronized mode a duration above 0.1 s is cut to 0.1 s with the interval scaled
        // down by the same factor; interval 5 over 1 s becomes 0.5 over 0.1 s.
        if (duration > 0.1 && !isSynchronizedTime()) {
            this.duration = 0.1;
            this.interval = interval / (duration / 0.1);
        } else {
            this.interval = interval;
            this.duration = duration;
        }

        // The budget is rebuilt at the new speed; 1 sim unit at interval 2 and duration 1 s
        // becomes 500 ms.
        if (isSynchronizedTime()) {
            timeToSim = ((time / interval) * (duration * 1000));
            lastUpdate = System.currentTimeMillis();
        }
    }

    /**
     * Unlike register(AnimItem), the item goes into animItems first and is moved to its layer only
     * if its z-index is non-zero, and the given id is always used.
     */
    public void register(int id, AnimItem item) {
        try {
            // A list already holding the item makes this call do nothing.
            if (animItems.contains(item)) return;

            animItems.add(item);
            item.setParentList(animItems);
            item.setParent(this);

            if (item.getzIndex() != 0) {
                updateZIndex(item);
            }

            setAnimId(item, id);
            item.setRegisterTime(internalSimTime);

            saveItem(item);
        } catch (Exception e) {
            Logger.getLogger(Animator.class.getName()).log(Level.SEVERE, null, e);
        }
    }

    public AnimItem getAnim(int id) {
        return animObjectsByID.get(id);
    }

    public boolean isSynchronizedTime() {
        return synchronizedTime;
    }

    public void setSynchronizedTime(boolean synchronizedTime) {
        this.synchronizedTime = synchronizedTime;
    }

    public boolean isLocked() {
        return lock;
    }

    /**
     * Only stops the clock through update's synchronized-mode check; replay keeps running.
     */
    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    /**
     * Pans so world point (x, y) sits at the panel centre at the current zoom: at zoom 2, x 100
     * and width 800, baseX is -200 + 400 = 200, and 100*2 + 200 = 400.
     */
    public void setViewPositionCenter(double x, double y) {
        baseX = -(x * zoomFactor);
        baseY = -(y * zoomFactor);

        baseX += getWidth() / 2.0;
        baseY += getHeight() / 2.0;
    }

    /**
     * Same centring with a new zoom kept between 0.1 and 4, then the transform and background
     * scale are rebuilt.
     */
    public void setViewPositionCenter(double x, double y, double scale) {
        zoomFactor = scale;
        if (zoomFactor > 4) zoomFactor = 4;
        if (zoomFactor < 0.1) zoomFactor = 0.1;
        baseX = -(x * zoomFactor);
        baseY = -(y * zoomFactor);

        baseX += getWidth() / 2.0;
        baseY += getHeight() / 2.0;
        transform();
    }

    /**
     * Resetting the start index makes the next forward replay scan include all commands.
     */
    public void addCommand(Command c) {
        mCommands.add(c);
        lastExecutedIndex = -1;
    }

    public void addCommand(double simTime, Command c) {
        c.setTime(simTime);
        mCommands.add(c);
        lastExecutedIndex = -1;
    }

    /**
     * Wraps the action in a LambdaAnimatorCommand due at simTime.
     */
    public void addCommand(double simTime, BiConsumer<Double, Animator> action) {
        mCommands.add(new LambdaAnimatorCommand(simTime, action));
    }

    public void unlock() {
        lock = false;
    }

    @Override
    public void prepareSimulation() {
        reset();
    }

    @Override
    public void replicationFinished() {
        // Counts replications for the debug overlay and tells the cache where the next replication
        // starts.
        replCounter++;
        mAnimCache.markNextReplication();
    }

    @Override
    public void simulationFinished() {

    }

    public Color getBackground() {
        return mBackgroundColor;
    }

    /**
     * Starts recording to the file, then saves every current item, the background image and the
     * background color so the recording opens with the present scene.
     */
    public void record(File outputFile) {
        mAnimCache.record(outputFile, null, this);

        for (int i = 0; i < animItems.size(); i++) {
            mAnimCache.saveItem(animItems.get(i));
        }
        for (ArrayList<AnimItem> tmpAnims : layers.values()) {
            for (int i = 0; i < tmpAnims.size(); i++) {
                mAnimCache.saveItem(tmpAnims.get(i));
            }
        }
        mAnimCache.saveBackground(bckImage, internalSimTime);
        mAnimCache.saveBackground(getBackground(), internalSimTime);
    }

    public void stopRecording() {
        mAnimCache.stopRecording();
    }

    @Override
    public void prepareReplication() {
        // Unlike reset, only the two times are cleared; lock, budget and pause state stay.
        simTime = 0;
        internalSimTime = 0;
    }

    /**
     * Drops all items, ids, layers and commands; idGenerator is not reset, so new generated ids
     * continue counting down.
     */
    @Override
    public void clearAll() {
        animItems.clear();
        animObjectsByID.clear();
        layers.clear();
        mCommands.clear();
    }

    /**
     * Applies a pending wheel pan, builds a zoom-only transform and rescales the background image
     * to the zoom; the pan is kept separate and applied by translate.
     */
    protected void transform() {
        if (transformUpdate) {
            baseX = baseXUpdate;
            baseY = baseYUpdate;
        }
        transform = new AffineTransform();
        transform.scale(zoomFactor, zoomFactor);
        scaleImage(zoomFactor);
        // Clearing the flag lets the wheel set a new pending zoom.
        transformUpdate = false;
    }

    /**
     * Makes a copy of the background scaled to the zoom so drawing it needs no per-frame scaling;
     * nothing happens without an image.
     */
    protected void scaleImage(double scale) {
        if (bckImage == null) return;
        // Pôvodne vypočítané rozmery

        double width = backgroundW <= 0.0 ? bckImage.getWidth() : backgroundW;
        // A width or height of 0 or less falls back to the image's own size.
        double height = backgroundH <= 0.0 ? bckImage.getHeight() : backgroundH;

        // A 400 by 300 image at zoom 1.5 becomes 600 by 450 pixels; sizes are cut to whole pixels.
        int scaledWidth = (int) (width * scale);
        int scaledHeight = (int) (height * scale);

        // Získaj kompatibilný GraphicsConfiguration pre vytvorenie BufferedImage
        GraphicsConfiguration gc = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
        // The copy matches the default screen's pixel format and keeps the source's transparency
        // type.
        BufferedImage compatibleScaledImage = gc.createCompatibleImage(scaledWidth, scaledHeight, bckImage.getTransparency());

        // Získaj Graphics2D objekt cieľového obrázka
        Graphics2D g2d = compatibleScaledImage.createGraphics();

        // Nastavenie kvality škálovania
        g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);

        // Škálovanie obrázka
        g2d.drawImage(bckImage, 0, 0, scaledWidth, scaledHeight, null);
        g2d.dispose();

        // Aktualizuj atribút scaledBckImage
        scaledBckImage = compatibleScaledImage;
    }

    /**
     * Interrupts are logged and not rethrown, so the calling loop carries on.
     */
    private void sleep(int time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException ex) {
            Logger.getLogger(Animator.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Only .dat or .bin names trigger loading, and then the whole dropped list is passed on. The
     * loading indicator starts either way and ends with the load, or at once when there is none.
     */
    protected boolean chceckFiles(List<File> droppedFiles) {
        boolean binary = false;

        DrawTools.startLoading();

        // One matching name anywhere in the list is enough; the test is on the name's ending and
        // is case-sensitive.
        for (File file : droppedFiles) {
            if (file.getName().endsWith(".dat") || file.getName().endsWith(".bin")) {
                binary = true;
            }
        }
        if (binary) {
            mAnimCache.loadBinaryFiles(droppedFiles);
        } else {
            DrawTools.stopLoading();
        }
        return true;
    }

    /**
     * Moves the item from its current list into the list for its z-index, creating that list on
     * first use; z 0 is left alone.
     */
    public void updateZIndex(AnimItem item) {
        if (item.getzIndex() == 0) return;
        if (item.getParentList() != null) {
            item.getParentList().remove(item);
        }

        ArrayList<AnimItem> list = layers.get(item.getzIndex());
        if (list == null) {
            list = new ArrayList<>();
            list.add(item);
            layers.put(item.getzIndex(), list);
        } else {
            list.add(item);
        }

        // The parent list now points at the layer list so remove and a later z change find the
        // item there.
        item.setParentList(layers.get(item.getzIndex()));
    }

    /**
     * Hands the item to the cache for recording.
     */
    public void saveItem(AnimRecordItem item) {
        mAnimCache.saveItem(item);
    }

    /**
     * Returns the first item whose bounding box, mapped to panel pixels, overlaps mouseR,
     * searching z 0 items first and then layers in ascending z; null when nothing overlaps.
     */
    public Object getObjectByPosition(Rectangle mouseR) {

        for (int i = 0; i < animItems.size(); i++) {
            Rectangle r = animItems.get(i).getBoundingBox();
            if (r != null) {

                Rectangle tmpRect = transformRectangle(r);
                if (tmpRect.intersects(mouseR)) {
                    return animItems.get(i);
                }
            }
        }

        for (ArrayList<AnimItem> tmpAnims : layers.values()) {
            for (int i = 0; i < tmpAnims.size(); i++) {
                Rectangle r = tmpAnims.get(i).getBoundingBox();
                if (r != null) {
                    Rectangle tmpRect = transformRectangle(r);
                    if (tmpRect.intersects(mouseR)) {
                        return tmpAnims.get(i);
                    }
                }
            }
        }

        return null;
    }

    /**
     * Maps a world rectangle to panel pixels as base + zoom*coordinate, matching draw's translate
     * then zoom: box (10, 10, 5, 5) with base (100, 50) and zoom 2 becomes (120, 70, 10, 10).
     */
    public Rectangle transformRectangle(Rectangle r) {
        // Vytvor nový AffineTransform, ktorý kombinuje baseX, baseY a existujúce transformácie
        AffineTransform combinedTransform = new AffineTransform();

        // Najprv aplikuj posunutie (baseX, baseY)
        combinedTransform.translate(baseX, baseY);

        // Potom aplikuj existujúcu transformáciu (napríklad zoom, rotation atď.)
        combinedTransform.concatenate(transform);

        // Transformuj pôvodný obdĺžnik
        Shape transformedShape = combinedTransform.createTransformedShape(r);

        // Získaj nové obdĺžnikové hranice transformovaného tvaru
        Rectangle2D transformedBounds = transformedShape.getBounds2D();

        // Vráť výsledný transformovaný obdĺžnik
        return transformedBounds.getBounds();
    }

    /**
     * Maps a screen point back to world units and returns a fixed 5 by 5 box there: (120, 70) with
     * base (100, 50) and zoom 2 gives (10, 10).
     */
    public Rectangle transformFromScreen(Rectangle r) {
        // Najprv odfiltruj baseX a baseY posuny
        double x = (r.getX() - baseX) / zoomFactor;
        // The rectangle's size is not used, and the world coordinates are cut to whole units.
        double y = (r.getY() - baseY) / zoomFactor;

        // Vytvor nový obdĺžnik, ktorý bude výsledkom inverznej transformácie
        return new Rectangle((int) x, (int) y, 5, 5);
    }

    /**
     * The place and size are set first, so the image is scaled and recorded with them.
     */
    public void setBackgroundImage(BufferedImage bckImage, double x, double y) {
        backgroundX = x;
        backgroundY = y;
        setBackgroundImage(bckImage);
    }

    /**
     * The size set here is what scaleImage uses in place of the image's own size.
     */
    public void setBackgroundImage(BufferedImage bckImage, double x, double y, double w, double h) {
        backgroundX = x;
        backgroundY = y;
        backgroundW = w;
        backgroundH = h;
        setBackgroundImage(bckImage);
    }

    /**
     * Place and size are set before loading, so they are in force when the loaded image is scaled.
     */
    public void setBackgroundImage(String path, double x, double y, double w, double h) {
        backgroundX = x;
        backgroundY = y;
        backgroundW = w;
        backgroundH = h;
        setBackgroundImagePath(path);
    }

    /**
     * Tries the application image cache first and reads the file only on a miss; on failure it
     * prints a message and the current background stays.
     */
    public void setBackgroundImagePath(String path) {
        BufferedImage img = AppCache.getInstance().getImageCache().getImage(path);

        if (img != null) {
            setBackgroundImage(img);
            return;
        }

        try {
            img = ImageIO.read(new File(path));
            // ImageIO.read returns null for a format it cannot read, so that case is handled like
            // a missing file.
            if (img == null) throw new IOException("unsupported image: " + path);
            setBackgroundImage(img);
            // The image is cached only after it was read and applied.
            AppCache.getInstance().getImageCache().cacheImage(path, img);
        } catch (IOException ex) {
            System.out.println("file not found: " + path);
        }
    }

    public void setBackgroundImage(String path, double x, double y) {
        backgroundX = x;
        backgroundY = y;
        setBackgroundImagePath(path);
    }

    /**
     * Frees the item's old id before claiming the new one; if the new id is taken an error is
     * printed and the item is left out of the id map.
     */
    protected void setAnimId(AnimItem item, int id) {

        if (item.getObjectID() != -1) {
            animObjectsByID.remove(item.getObjectID());
        }

        AnimItem tmp = animObjectsByID.get(id);
        if (tmp == null) {
            animObjectsByID.put(id, item);
            item.setRegistered(id);
        } else {
            System.err.printf("Error: Cannot register animation object with ID '%d'. An object with this ID already exists.%n", id);
        }
    }

    /**
     * Takes the next free id counting down, skipping any already used by an explicit id.
     */
    protected void setAnimId(AnimItem item) {

        while (true) {
            int id = idGenerator--;
            AnimItem tmp = animObjectsByID.get(id);

            if (tmp == null) {
                animObjectsByID.put(id, item);
                item.setRegistered(id);
                break;
            }
        }
    }

    @Override
    public void setVisible(boolean aFlag) {
        // The buffer is rebuilt at the current size whenever visibility changes.
        super.setVisible(aFlag);
        reinit();
    }

    /**
     * Returns a 2 by 2 rectangle at the pointer in panel pixels, or null before the pointer has
     * moved over the panel or before screen positions are known.
     */
    public Rectangle getMouseRect() {
        try {
            // The positions are refreshed by a task on the event thread, so this call returns
            // values stored by an earlier task and the first calls return null.
            SwingUtilities.invokeLater(() -> {
                if (isShowing()) {
                    pointerOnScreen = MouseInfo.getPointerInfo().getLocation();
                    panelOnScreen = getLocationOnScreen();
                }
            });

        } catch (Exception e) {
            return null;
        }

        if (pointerOnScreen == null || panelOnScreen == null || lastMouseMove == null) {
            return null;
        }

        return new Rectangle((int) (pointerOnScreen.getX() - panelOnScreen.getX()),
                (int) (pointerOnScreen.getY() - panelOnScreen.getY()), 2, 2);
    }

    /**
     * Pans so world point (x, y) sits at the panel's top-left corner at the current zoom; the
     * transform is left as is because the zoom does not change.
     */
    public void setViewPosition(double x, double y) {
        baseX = -(x * zoomFactor);
        baseY = -(y * zoomFactor);
    }

    /**
     * Here the zoom is kept between 0.1 and 3 before panning to (x, y) at the top-left.
     */
    public void setViewPosition(double x, double y, double scale) {
        zoomFactor = scale;
        if (zoomFactor > 3) zoomFactor = 3;
        if (zoomFactor < 0.1) zoomFactor = 0.1;
        baseX = -(x * zoomFactor);
        baseY = -(y * zoomFactor);

        transform();
    }

    /**
     * Fits the world rectangle into the panel with the tighter of the two scales and puts its
     * corner at the top-left; non-positive sizes are ignored.
     */
    public void setView(double x, double y, double width, double height) {
        if (width <= 0 || height <= 0) {
            return;
        }

        // Get the width and height of the panel
        int componentWidth = getWidth();
        int componentHeight = getHeight();

        // For an 800 by 600 panel and a 1600 by 600 area the scales are 0.5 and 1, so the zoom is
        // 0.5.
        double scaleX = componentWidth / width;
        double scaleY = componentHeight / height;
        // Calculate the scale factor
        double scale = Math.min(scaleX, scaleY);

        zoomFactor = scale;

        // The fit is kept between 0.1 and 3; a panel of size 0 gives scale 0, which becomes 0.1.
        if (zoomFactor > 3) {
            zoomFactor = 3;
        }

        if (zoomFactor < 0.1) {
            zoomFactor = 0.1;
        }
        baseX = -(x * zoomFactor);
        baseY = -(y * zoomFactor);

        // Trigger the transform method
        transform();
    }


    public double getInternalSimTime() {
        return internalSimTime;
    }

    public int getReplCounter() {
        return replCounter;
    }

    public ReplayManager getReplayManager() {
        return mReplayManager;
    }

    public void setReplayManager(ReplayManager mReplayManager) {
        this.mReplayManager = mReplayManager;
    }

    public BufferedImage getBackgroundImage() {
        return bckImage;
    }

    public ArrayList<AnimItem> getAnimItems() {
        return animItems;
    }

    public ArrayList<Command> getCommands() {
        return mCommands;
    }

    public TreeMap<Integer, ArrayList<AnimItem>> getZIndexLayers() {
        return layers;
    }

    public HashMap<Integer, AnimItem> getAnimObjectsItemById() {
        return animObjectsByID;
    }

    /**
     * Replaces the list used for drawing, hovering and lookup; items registered later get this
     * list as their parent list.
     */
    public void setAnimItems(ArrayList<AnimItem> animItems) {
        this.animItems = animItems;
    }

    public void setAnimObjectsItemWithId(HashMap<Integer, AnimItem> animObjectsItemWithId) {
        this.animObjectsByID = animObjectsItemWithId;
    }

    public void setCommands(ArrayList<Command> mCommands) {
        this.mCommands = mCommands;
    }

    public void setLayers(TreeMap<Integer, ArrayList<AnimItem>> layers) {
        this.layers = layers;
    }

    public AnimationCache getAnimCache() {
        return mAnimCache;
    }

    public void setAnimCache(AnimationCache mAnimCache) {
        this.mAnimCache = mAnimCache;
    }

    @Override
    public Simulation getSimulation() {
        return simulation;
    }

  /**
   * Draws a world-space grid with round spacing near 50 screen pixels, coordinate labels along the
   * bottom and left edges, and the pointer's world position at the top right.
   */
  private void drawGrid(Graphics2D g) {
      if (!mDrawGrid)
          return;

      double desiredSpacingPixels = 50;
      double rawSpacing = desiredSpacingPixels / zoomFactor;
      // Splits the raw spacing into a power of ten and a fraction from 1 to 10: zoom 2 gives 25,
      // so exponent 1 and fraction 2.5.
      double exponent = Math.floor(Math.log10(rawSpacing));
      double fraction = rawSpacing / Math.pow(10, exponent);

      double niceFraction;
      // Rounds the fraction to 1, 2, 5 or 10; 2.5 becomes 2, so zoom 2 draws lines every 20 units.
      if (fraction < 1.5) {
          niceFraction = 1;
      } else if (fraction < 3) {
          niceFraction = 2;
      } else if (fraction < 7) {
          niceFraction = 5;
      } else {
          niceFraction = 10;
      }

      // With the zoom kept between 0.1 and 4 the raw spacing runs from 12.5 to 500, so the spacing
      // lies between 10 and 500.
      int gridSpacing = (int) (niceFraction * Math.pow(10, exponent));


    int screenWidth = getWidth();
    int screenHeight = getHeight();


    Color originalColor = g.getColor();
    AffineTransform originalTransform = g.getTransform();


    // Rebuilds the same world-to-panel mapping draw uses, without pixel rounding of the pan.
    AffineTransform worldTransform = new AffineTransform();
    worldTransform.translate(baseX, baseY);

    if (transform != null) {
        worldTransform.concatenate(transform);
    }


    AffineTransform inverse;
    try {
        inverse = worldTransform.createInverse();
    } catch (NoninvertibleTransformException e) {

        // The identity is used if the mapping cannot be inverted.
        inverse = new AffineTransform();
    }

    // The panel corners mapped back to world units give the visible area the lines must cover.
    Point2D topLeft = inverse.transform(new Point2D.Double(0, 0), null);
    Point2D bottomRight = inverse.transform(new Point2D.Double(screenWidth, screenHeight), null);

    double worldMinX = topLeft.getX();
    double worldMinY = topLeft.getY();
    double worldMaxX = bottomRight.getX();
    double worldMaxY = bottomRight.getY();


    g.setColor(Color.LIGHT_GRAY);
    g.transform(worldTransform);

    // Line positions are snapped outward to multiples of the spacing so lines reach past both
    // edges.
    int startX = (int) (Math.floor(worldMinX / gridSpacing) * gridSpacing);
    int endX = (int) (Math.ceil(worldMaxX / gridSpacing) * gridSpacing);
    int startY = (int) (Math.floor(worldMinY / gridSpacing) * gridSpacing);
    int endY = (int) (Math.ceil(worldMaxY / gridSpacing) * gridSpacing);

    for (int x = startX; x <= endX; x += gridSpacing) {
        g.drawLine(x, (int) worldMinY, x, (int) worldMaxY);
    }

    for (int y = startY; y <= endY; y += gridSpacing) {
        g.drawLine((int) worldMinX, y, (int) worldMaxX, y);
    }

    // Labels are drawn in panel pixels after the transform is restored, so their text size does
    // not follow the zoom.
    g.setTransform(originalTransform);

    g.setColor(Color.BLACK);


    // Each x label sits at its line's screen position, 5 pixels above the bottom edge.
    for (int x = startX; x <= endX; x += gridSpacing) {
        Point2D pt = worldTransform.transform(new Point2D.Double(x, worldMaxY), null);
        g.drawString(String.valueOf(x), (float) pt.getX(), screenHeight - 5);
    }


    // Each y label sits at the left edge at its line's screen height.
    for (int y = startY; y <= endY; y += gridSpacing) {
        Point2D pt = worldTransform.transform(new Point2D.Double(worldMinX, y), null);
        g.drawString(String.valueOf(y), 5, (float) pt.getY());
    }

      // The pointer position is shown in world units, cut to whole numbers by transformFromScreen.
      Rectangle r = getMouseRect();
      if (r != null) {
          r = transformFromScreen(r);
          g.drawString("x:" + r.getX() + " y:" + r.getY(), getWidth() - 120, 30);
      }

    g.setColor(originalColor);
}

    /**
     * Turns the grid on or off from the next frame.
     */
    public void drawGrid(boolean draw) {
        mDrawGrid = draw;
    }

    public void setDrawAnimsDebug(boolean draw) {
        drawPathDebug = draw;
    }

    public void setDrawAnimsDebugOnHover(boolean draw) {
        drawPathDebugOnHover = draw;
    }

    public boolean isDrawPathDebug() {
        return drawPathDebug;
    }

    public boolean isDrawPathDebugOnHover() {
        return drawPathDebugOnHover;
    }

    /**
     * True while the cache replays or the replay manager is active; update and other checks read
     * the cache's own flag instead.
     */
    public boolean isReplaying() {
        return (getAnimCache() != null && getAnimCache().isReplaying()) || (getReplayManager() != null && getReplayManager().isActive());
    }
}
