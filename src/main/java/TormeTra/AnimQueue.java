package TormeTra;

import OSPABA.Simulation;

import DorraTro.tools.Tools;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.util.LinkedList;

/**
 * Animates a FIFO queue along the line from the start point to the end point. Items enter at the
 * tail position (currentX, currentY) and leave by moving to the start point. The animator sees the
 * queue only through its proxy item.
 */
public class AnimQueue {

    protected LinkedList<AnimItem> items;                           // Respects FIFO because we always work with the first and the last element.
    /**
     * Parallel to items. Entry i is the time item i finishes its last scheduled move, so both
     * lists must be added to and removed from together.
     */
    protected LinkedList<Double> animEndTimes;                      // Keeps the end time of the animation for each item.
    protected IAnimator animator;                                   // Animator.
    protected double startX, startY;                                // Start point of the queue.
    protected Simulation simulation = null;                         // Simulation.
    protected double endX, endY;                                    // End point of the queue.
    protected double moveDuration;                                  // Duration of the item movement.
    protected double queLength;                                     // Queue length.
    /**
     * Tail position where the next inserted item is placed. It begins at the start point and
     * shifts by item size plus gap for each item.
     */
    protected double currentX, currentY;                            // Current X,Y point of the queue.
    protected double gap = 2;                                       // Gap between items.
    protected AnimItem proxy;                                       // Proxy item for animator.
    protected boolean visible = false;                              // Is the queue visible?
    /**
     * Counts of insert and remove calls, compared by test() to spot stuck items. Removals count
     * even when the queue is empty.
     */
    protected double added = 0;                                     // Number of items added to the queue.
    protected double removed = 0;                                   // Number of items removed from the queue.
    protected boolean autoRemoveStuckItems = true;                  // Automatically remove stuck items.
    /**
     * Guards items, animEndTimes, the tail position and the counters. Java monitors are reentrant,
     * so refreshQueue can lock again inside a remove.
     */
    protected final Object lock = new Object();                     // Lock to guard access.

    /**
     * Constructor for the queue.
     * @param animator Animator instance to register this queue.
     * @param startPoint Start point of the queue.
     * @param endPoint End point of the queue.
     * @param moveDuration Duration of the item movement.
     */
    public AnimQueue(IAnimator animator, Point2D startPoint, Point2D endPoint, double moveDuration) {
        this(animator, startPoint.getX(), startPoint.getY(), endPoint.getX(), endPoint.getY(), moveDuration);
    }

    /**
     * Constructor for the queue.
     * @param animator Animator instance.
     * @param startX Start point X of the queue.
     * @param startY Start point Y of the queue.
     * @param endX End point X of the queue.
     * @param endY End point Y of the queue.
     * @param moveDuration Duration of the item movement.
     */
    public AnimQueue(IAnimator animator, double startX, double startY, double endX, double endY, double moveDuration) {
        if (Flags.DEBUG_QUEUE) Tools.log("AnimQueue constructor called with animator: " + animator + ", startX: " + startX + ", startY: " + startY + ", endX: " + endX + ", endY: " + endY + ", moveDuration: " + moveDuration);

        items = new LinkedList<>();
        animEndTimes = new LinkedList<>();
        this.animator = animator;
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
        this.moveDuration = moveDuration;
        // Calculate queue length and set initial position.
        this.queLength = calculateDistance(startX, startY, endX, endY);
        this.currentX = startX;
        this.currentY = startY;
        proxy = new AnimQueueProxy(this);
        // Without an animator the simulation stays null, so every insert, remove and setGap call
        // returns at once.
        if (animator == null) {
            if (Flags.DEBUG_QUEUE) Tools.log("Animator is null, returning from constructor.");
            return;
        }
        simulation = animator.getSimulation();
        // The proxy's drawItem forwards to draw, which is how the queue appears on screen.
        animator.register(proxy);
        if (Flags.DEBUG_QUEUE) Tools.log("AnimQueue registered proxy with animator. Simulation: " + simulation);
    }

    /**
     * Draw method for the animator.
     */
    public void draw(Graphics2D g) {
        synchronized (lock) {
            if (!visible)
                return;

            // Draw the queue line
            g.setColor(Color.red);
            // Debug view: the queue line, a cross at the tail position and the counters beside the
            // end point.
            g.drawLine((int) startX, (int) startY, (int) endX, (int) endY);
            // Draw a cross at the current position
            g.drawLine((int) currentX - 10, (int) currentY, (int) currentX + 10, (int) currentY);
            g.drawLine((int) currentX, (int) currentY - 10, (int) currentX, (int) currentY + 10);
            // Draw queue size and statistics
            g.drawString("queue size: " + items.size(), (int) endX + 20, (int) endY);
            g.drawString("added: " + added, (int) endX + 20, (int) endY + 20);
            g.drawString("removed: " + removed, (int) endX + 20, (int) endY + 40);
        }
    }

    /**
     * Gets the gap between items
     * @return Gap between items
     */
    public double getGap() {
        if (Flags.DEBUG_QUEUE) Tools.log("getGap() called, returning gap: " + gap);
        synchronized (lock) {
            return gap;
        }
    }

    /**
     * Sets the gap between items.
     *
     * @param gap Gap between items.
     */
    public void setGap(double gap) {
        // Ignored when there is no simulation, as with a null animator.
        if (simulation == null) return;
        if (Flags.DEBUG_QUEUE) Tools.log("setGap() called with gap: " + gap);
        synchronized (lock) {
            this.gap = gap;
        }
    }

    /**
     * Adds an item to the queue at a specified start time with a given end time of the animation.
     * @param item Item to be added.
     * @param startTime Start time given in simulation time.
     * @param endTime End time of the animation given in simulation time.
     */
    public void insert(AnimItem item, double startTime, double endTime) {
        if (simulation == null) return;
        if (Flags.DEBUG_QUEUE) Tools.log("Scheduling add of item " + item.getObjectID() + " at startTime: " + startTime + ", endTime: " + endTime);
        // The add runs later, at startTime, through the proxy's command list.
        proxy.addCommand(startTime, new AddLater(item, endTime, this));
    }

    /**
     * Adds an item to the queue at a specified start time. End time of the animation will be automatically calculated.
     * @param item Item to be added.
     * @param startTime Start time given in simulation time.
     */
    public void insert(AnimItem item, double startTime) {
        if (simulation == null) return;
        if (Flags.DEBUG_QUEUE) Tools.log("Scheduling add of item " + item.getObjectID() + " at startTime: " + startTime);
        // A null end time makes the add compute its own duration.
        proxy.addCommand(startTime, new AddLater(item, null, this));
    }

    /**
     * If adds and removes balance yet items remain, a remove ran on an empty queue before its add,
     * and those items would never leave. When enabled, they are cleared and the tail is reset.
     * Messages are printed only below max speed.
     */
    protected void test() {
        if (added == removed && added > 0 && !items.isEmpty()) {
            if (!simulation.isMaxSpeed()) {
                System.err.println("ANIM QUEUE ERR: The item was not removed because the remove operation was executed before the add operation.");
            }
            if (autoRemoveStuckItems) {
                if (!simulation.isMaxSpeed()) {
                    System.err.println("ANIM QUEUE: Automatically clearing stuck items.");
                }
                items.clear();
                animEndTimes.clear();
                currentX = startX;
                currentY = startY;
            }
        }
    }

    /**
     * Adds an item to the end of the queue immediately.
     * @param item The item to add.
     */
    public void insert(AnimItem item) {
        if (simulation == null) return;
        if (Flags.DEBUG_QUEUE) Tools.log("Adding item " + item.getObjectID() + " immediately.");
        synchronized (lock) {
            // Exceptions are swallowed, so the counter may change even if the move fails.
            try {
                added++;
                items.addLast(item); // add last
                // moveIN reads the tail before advancing it and appends the item's end time.
                moveIN(item);
                test();
            } catch (Exception ignore) {}
        }
    }

    /**
     * Adds an item to the end of the queue immediately.
     * @param item The item to add.
     * @param endTime The end time of the animation.
     */
    public void insertNow(AnimItem item, double endTime) {
        if (simulation == null) return;
        if (Flags.DEBUG_QUEUE) Tools.log("Adding item " + item.getObjectID() + " now with endTime: " + endTime);
        synchronized (lock) {
            try {
                added++;
                items.addLast(item); // add last
                moveIN(item, endTime);
                test();
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Remove first item from the queue now.
     * @param endTime end time of the animation
     */
    public void removeNow(double endTime) {
        if (simulation == null) return;
        if (Flags.DEBUG_QUEUE) Tools.log("removeNow() called with endTime: " + endTime);
        synchronized (lock) {
            try {
                // Counted even on an empty queue, so a later add balances the counts and test()
                // can catch the leftover item.
                removed++;

                if (!items.isEmpty()) {
                    AnimItem item = items.removeFirst();
                    double lastEndTime = animEndTimes.removeFirst();
                    if (Flags.DEBUG_QUEUE) Tools.log("Removed item " + item.getObjectID() + " from front. LastEndTime: " + lastEndTime);
                    // Order matters. The leaving item moves out, then the tail steps back by its
                    // size plus gap, then the remaining items shift forward by the same step.
                    moveOUT(item, currentTime(), endTime, lastEndTime);
                    moveBackTowardsStart(itemSize(item));
                    refreshQueue(item);
                    test();
                } else {
                    if (Flags.DEBUG_QUEUE) Tools.log("removeNow() called but queue is empty.");
                }
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Removes first item from the queue now. Animation time will be automatically calculated.
     */
    public void removeFirst() {
        if (simulation == null) return;
        if (Flags.DEBUG_QUEUE) Tools.log("removeFirst() called.");
        synchronized (lock) {
            try {
                // Counted before the empty check, for the same reason as in removeNow.
                removed++;
                if (items.isEmpty()) {
                    if (Flags.DEBUG_QUEUE) Tools.log("removeFirst() found the queue empty. Exiting.");
                    return;
                }
                AnimItem item = items.removeFirst();
                double lastEndTime = animEndTimes.removeFirst();
                if (Flags.DEBUG_QUEUE) Tools.log("Removed first item " + item.getObjectID() + " with lastEndTime: " + lastEndTime);
                // The exit duration comes from the item's distance to the start point.
                moveOUT(item, currentTime(), lastEndTime);
                moveBackTowardsStart(itemSize(item));
                refreshQueue(item);
                test();
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Removes first item from the queue at a given simulation time. Animation time will be automatically calculated.
     * @param simTime Simulation time at which the first item is removed.
     */
    public void removeFirst(double simTime) {
        try {
            if (simulation == null) return;
            if (Flags.DEBUG_QUEUE) Tools.log("removeFirst(simTime) called with simTime: " + simTime);
            // A null end time makes the removal compute its own duration.
            proxy.addCommand(simTime, new RemoveLater(null, this));
        } catch (Exception ignore) {
        }
    }

    /**
     * Removes first item from the queue at a given simulation time given the animation end time.
     * @param simTime Simulation time at which the first item is removed.
     * @param endTime End time of the animation.
     */
    public void removeFirst(double simTime, double endTime) {
        try {
            if (simulation == null) return;
            if (Flags.DEBUG_QUEUE) Tools.log("removeFirst(simTime, endTime) called with simTime: " + simTime + ", endTime: " + endTime);
            proxy.addCommand(simTime, new RemoveLater(endTime, this));
        } catch (Exception ignore) {
        }
    }

    /**
     * Helper method to calculate the distance between two points.
     */
    protected double calculateDistance(double x1, double y1, double x2, double y2) {
        double distance = Math.sqrt(Math.pow(x2 - x1, 2) + Math.pow(y2 - y1, 2));
        if (Flags.DEBUG_QUEUE) Tools.log("calculateDistance() called with (" + x1 + ", " + y1 + ") to (" + x2 + ", " + y2 + ") = " + distance);
        return distance;
    }

    /**
     * Calculates animation time for removing the first item from the queue.
     **/
    protected void moveOUT(AnimItem removed, double simTime, double lastEndTime) {
        if (Flags.DEBUG_QUEUE) Tools.log("moveOUT() called for item " + removed.getObjectID() + " at simTime: " + simTime + ", lastEndTime: " + lastEndTime);
        if (!simulation.animatorExists()) {
            if (Flags.DEBUG_QUEUE) Tools.log("Animator does not exist in simulation. Exiting moveOUT().");
            return;
        }
        // Get the current position of the removed item
        Point2D position = removed.getPositionInTime(Math.max(simTime,lastEndTime));
        // This is the distance the item has to travel to the start of the queue
        double distance = calculateDistance(position.getX(), position.getY(), startX, startY);
        // Duration scales with distance. For example, 50 units on a queue 100 long with
        // moveDuration 4 takes 2.
        double duration = (distance / queLength) * moveDuration;
        if (Flags.DEBUG_QUEUE) Tools.log("moveOUT() moving item " + removed.getObjectID() + " to (" + startX + ", " + startY + ") with duration: " + duration);
        removed.moveTo(Math.max(simTime,lastEndTime), duration, startX, startY);
    }

    /**
     * Calculates animation time for removing the first item from the queue with a given end time.
     **/
    protected void moveOUT(AnimItem removed, double simTime, double endTime, double lastEndTime) {
        if (Flags.DEBUG_QUEUE) Tools.log("moveOUT() overload called for item " + removed.getObjectID() + " at simTime: " + simTime + ", endTime: " + endTime + ", lastEndTime: " + lastEndTime);
        if (!simulation.animatorExists()) {
            if (Flags.DEBUG_QUEUE) Tools.log("Animator does not exist in simulation. Exiting moveOUT() overload.");
            return;
        }
        // Duration is measured from simTime, while the move starts at the later of simTime and
        // lastEndTime.
        double duration = endTime - simTime;
        removed.moveTo(Math.max(simTime,lastEndTime), duration, startX, startY);
    }

    /**
     * Calculates animation time for adding a new item to the end of the queue.
     */
    protected void moveIN(AnimItem item) {
        if (Flags.DEBUG_QUEUE) Tools.log("moveIN() called for item " + item.getObjectID());
        if (!simulation.animatorExists()) {
            if (Flags.DEBUG_QUEUE) Tools.log("Animator does not exist in simulation. Exiting moveIN().");
            // Nothing moves, but the tail and animEndTimes keep pace with items.
            updateCurrentPos(item);
            animEndTimes.addLast(simulation.currentTime());
            return;
        }
        // The item travels from where it is now to the current tail.
        Point2D position = item.getPositionInTime(currentTime());
        double distance = calculateDistance(position.getX(), position.getY(), currentX, currentY);
        double duration = (distance / queLength) * moveDuration;
        if (Flags.DEBUG_QUEUE) Tools.log("moveIN() moving item " + item.getObjectID() + " to (" + currentX + ", " + currentY + ") with duration: " + duration);
        // This must use the tail before updateCurrentPos advances it.
        item.moveTo(currentTime(), duration, currentX, currentY);
        updateCurrentPos(item);
        // The recorded end time keeps animEndTimes aligned with items.
        animEndTimes.addLast(currentTime() + duration);
    }

    /**
     * Calculates animation time for adding a new item to the end of the queue with a given end time.
     */
    protected void moveIN(AnimItem item, double endTime) {
        if (Flags.DEBUG_QUEUE) Tools.log("moveIN(item, endTime) called for item " + item.getObjectID() + " with endTime: " + endTime);
        if (!simulation.animatorExists()) {
            if (Flags.DEBUG_QUEUE) Tools.log("Animator does not exist in simulation. Exiting moveIN(item, endTime).");
            // Nothing moves, but the tail and animEndTimes keep pace with items.
            updateCurrentPos(item);
            animEndTimes.addLast(endTime);
            return;
        }
        double currentSimTime = currentTime();
        double duration = endTime - currentSimTime;
        if (Flags.DEBUG_QUEUE) Tools.log("Calculated duration for moveIN(item, endTime): " + duration);
        item.moveTo(currentSimTime, duration, currentX, currentY);
        updateCurrentPos(item);
        // The recorded end time equals endTime, and it keeps animEndTimes aligned with items.
        animEndTimes.addLast(currentSimTime + duration);
    }

    /**
     * Updates the current position of the queue.
     **/
    protected void updateCurrentPos(AnimItem item) {
        if (Flags.DEBUG_QUEUE) Tools.log("updateCurrentPos() called for item " + item.getObjectID());
        double size = itemSize(item);
        moveAlongQueueLine(size);
    }

    /**
     * Moves the current position along the queue line.
     */
    protected void moveAlongQueueLine(double size) {
        if (Flags.DEBUG_QUEUE) Tools.log("moveAlongQueueLine() called with size: " + size);
        // The step is item size plus gap along the unit direction. Start (0,0), end (100,0), width
        // 10 and gap 2 move the tail from x 0 to 12.
        size += gap;
        double dx = endX - startX;
        double dy = endY - startY;
        if (queLength == 0) {
            if (Flags.DEBUG_QUEUE) Tools.log("queLength is 0 in moveAlongQueueLine(). Exiting.");
            return;
        }
        double unitX = dx / queLength;
        double unitY = dy / queLength;
        currentX += unitX * size;
        currentY += unitY * size;
        if (Flags.DEBUG_QUEUE) Tools.log("Updated current position to (" + currentX + ", " + currentY + ")");
    }

    /**
     * Moves the current position back towards the start of the queue line.
     */
    protected void moveBackTowardsStart(double size) {
        if (Flags.DEBUG_QUEUE) Tools.log("moveBackTowardsStart(double) called with size: " + size);
        // Undoes one step of the removed item's size plus gap.
        size += gap;
        double dx = endX - startX;
        double dy = endY - startY;
        if (queLength == 0) {
            if (Flags.DEBUG_QUEUE) Tools.log("queLength is 0 in moveBackTowardsStart(double). Exiting.");
            return;
        }
        double unitX = dx / queLength;
        double unitY = dy / queLength;
        currentX -= unitX * size;
        currentY -= unitY * size;
        if (Flags.DEBUG_QUEUE) Tools.log("Updated current position after moving back to (" + currentX + ", " + currentY + ")");
    }

    /**
     * Calculate distance between gap and a given item when moving back towards the start of the queue.
     * @param item Item to be moved.
     * @return Point2D representing the distance between gap and a given item when moving back towards the start of the queue.
     */
    protected Point2D moveBackTowardsStart(AnimItem item) {
        if (Flags.DEBUG_QUEUE) Tools.log("moveBackTowardsStart(AnimItem) called for item " + item.getObjectID());
        double size = itemSize(item);
        size += gap;
        double dx = endX - startX;
        double dy = endY - startY;
        if (queLength == 0) {
            if (Flags.DEBUG_QUEUE) Tools.log("queLength is 0 in moveBackTowardsStart(AnimItem). Returning (0,0).");
            return new Point2D.Double(0, 0);
        }
        // Returns an offset only; the tail position does not change. The offset is zero when start
        // equals end.
        Point2D point = new Point2D.Double((dx / queLength) * size, (dy / queLength) * size);
        if (Flags.DEBUG_QUEUE) Tools.log("Calculated moveBackTowardsStart point: (" + point.getX() + ", " + point.getY() + ")");
        return point;
    }

    /** Determines if the queue is more horizontal or vertical.
     * @return True if the queue is oriented at most 45 degrees from the horizontal.
     */
    protected boolean isMoreHorizontal() {
        // Decides whether width or height counts as item size. Equal spans count as horizontal.
        boolean horizontal = Math.abs(endX - startX) >= Math.abs(endY - startY);
        if (Flags.DEBUG_QUEUE) Tools.log("isMoreHorizontal() called, returning: " + horizontal);
        return horizontal;
    }

    /**
     * Refreshes the queue when an item is removed.
     * @param departed The removed item, whose size plus gap each remaining item moves by.
     */
    protected void refreshQueue(AnimItem departed) {
        if (Flags.DEBUG_QUEUE) Tools.log("refreshQueue() called.");
        if (!simulation.animatorExists()) {
            if (Flags.DEBUG_QUEUE) Tools.log("Animator does not exist in simulation. Exiting refreshQueue().");
            return;
        }
        synchronized (lock) {
            // Each remaining item shifts by the departed item's size plus gap toward the start,
            // beginning after its previous move ends.
            for (int i = 0; i < items.size(); i++) {
                AnimItem item = items.get(i);
                double lastEnd = animEndTimes.get(i);
                if (Flags.DEBUG_QUEUE) Tools.log("Refreshing item " + item.getObjectID() + " at index " + i + ", lastEnd: " + lastEnd);
                // Step (departed item's size plus gap) by which the item moves towards the start
                Point2D diff = moveBackTowardsStart(departed);
                double time = calculateStepTime(diff);
                if (Flags.DEBUG_QUEUE) Tools.log("Moving item " + item.getObjectID() + " by diff (" + diff.getX() + ", " + diff.getY() + ") in time: " + time);
                // The offset is truncated to whole units and negated so it points toward the
                // start.
                item.move(Math.max(currentTime(),lastEnd), time, -(int) diff.getX(), -(int) diff.getY());
                // The new end time lets the next refresh or exit wait for this move.
                animEndTimes.set(i, Math.max(currentTime(),lastEnd) + time);
                if (Flags.DEBUG_QUEUE) Tools.log("Updated animEndTimes for item " + item.getObjectID() + " to: " + String.valueOf(animEndTimes.get(i)));
            }
        }
    }

    /**
     * Calculates local animation time for a given Point2D representing the diff of a path.
     */
    protected double calculateStepTime(Point2D diff) {
        double stepDistance = Math.sqrt(diff.getX() * diff.getX() + diff.getY() * diff.getY());
        if (queLength == 0) {
            if (Flags.DEBUG_QUEUE) Tools.log("queLength is 0 in calculateStepTime(). Returning 0.");
            return 0;
        }
        double stepTime = (stepDistance / queLength) * moveDuration;
        if (Flags.DEBUG_QUEUE) Tools.log("calculateStepTime() called with diff (" + diff.getX() + ", " + diff.getY() + "), returning stepTime: " + stepTime);
        return stepTime;
    }

    /**
     * Generates a path for a potential new item on a given index.
     */
    protected AnimPath generatePathForIndex(int index, AnimItem newItem) {
        if (Flags.DEBUG_QUEUE) Tools.log("generatePathForIndex() called for index: " + index + " and item " + newItem.getObjectID());
        // Only Y accumulates. The destination is the end point shifted by the sizes and gaps of
        // the first index items.
        double destY = endY;
        for (int i = 0; i < index; i++) {
            AnimItem item = items.get(i);
            destY += itemSize(item) + gap;
        }
        return new AnimPath(new double[][]{{startX, startY}, {endX, destY}});
    }

    /**
     * Helper method to get the size of an item.
     * @param item Item to get the size of.
     * @return Size of the item.
     */
    protected double itemSize(AnimItem item) {
        double size = 0;
        // Other item types have size 0, so only the gap separates them.
        if (item instanceof AnimShapeItem shape)
            size = isMoreHorizontal() ? shape.getWidth() : shape.getHeight();
        else if (item instanceof AnimTextItem text)
            size = text.getSize();
        else if (item instanceof AnimImageItem image)
            size = isMoreHorizontal() ? image.getWidth() : image.getHeight();
        if (Flags.DEBUG_QUEUE) Tools.log("itemSize() called for item " + item.getObjectID() + " of type " + item.getClass().getSimpleName() + ", returning size: " + size);
        return size;
    }

    /**
     * Checks if the queue is visible.
     */
    public boolean isVisible() {
        synchronized (lock) {
            if (Flags.DEBUG_QUEUE) Tools.log("isVisible() called, returning: " + visible);
            return visible;
        }
    }

    /**
     * Sets the visibility of the queue.
     * @param visible Visibility of the queue.
     */
    public void setVisible(boolean visible) {
        if (Flags.DEBUG_QUEUE) Tools.log("setVisible() called with value: " + visible);
        synchronized (lock) {
            this.visible = visible;
        }
    }

    /**
     * Checks if the queue contains an item.
     * @param item Item to check.
     * @return True if the queue contains the item.
     */
    public boolean contains(AnimItem item) {
        if (Flags.DEBUG_QUEUE) Tools.log("contains() called for item " + item.getObjectID());
        synchronized (lock) {
            for (AnimItem queued : items) {
                // Items match by object ID rather than by item reference.
                if (queued.getObjectID() == item.getObjectID()) {
                    if (Flags.DEBUG_QUEUE) Tools.log("contains() found item " + item.getObjectID());
                    return true;
                }
            }
            if (Flags.DEBUG_QUEUE) Tools.log("contains() did not find item " + item.getObjectID());
            return false;
        }
    }

    /**
     * Helper method to get the current simulation time.
     * @return Current simulation time.
     */
    private double currentTime() {
        double time;
        // At max speed the simulation time is used; otherwise the time of the proxy's parent is
        // used.
        if (simulation.isMaxSpeed()) {
            time = simulation.currentTime();
        } else {
            time = proxy.getParent().getInternalSimTime();
        }
        if (Flags.DEBUG_QUEUE) Tools.log("currentTime() called, returning: " + time);
        return time;
    }

    /**
     * Checks if stuck items are automatically removed.
     * @return True if stuck items are automatically removed.
     */
    public boolean isAutoRemoveStuckItems() {
        return autoRemoveStuckItems;
    }

    /**
     * Sets if stuck items are automatically removed.
     * @param autoRemoveStuckItems True if stuck items are automatically removed.
     */
    public void setAutoRemoveStuckItems(boolean autoRemoveStuckItems) {
        this.autoRemoveStuckItems = autoRemoveStuckItems;
    }
}
