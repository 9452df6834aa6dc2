package TormeTra;

import DorraTro.AnimGISPath;
import DorraTro.tools.Coordinates;
import DorraTro.tools.Tools;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.function.BiConsumer;

/**
 * AnimItem is a basic object of all animated objects visible in the canvas. It
 * provides the basic drawing and registration when added to the Animator.
 *
 */
public class AnimItem implements AnimRecordItem {

	public enum PositionAlignment {
		TOP_LEFT, TOP_CENTER, TOP_RIGHT,
		CENTER_LEFT, CENTER, CENTER_RIGHT,
		BOTTOM_LEFT, BOTTOM_CENTER, BOTTOM_RIGHT
	}

	protected boolean alwaysVisible = true;
	protected boolean visible = true;

	protected double posX = -Double.MAX_VALUE;
	protected double posY = -Double.MAX_VALUE;
	protected ArrayList<Anim> anims = new ArrayList<Anim>();
	protected ArrayList<Command> mCommands = new ArrayList<Command>();
	protected int zIndex = 0;
	protected PositionAlignment positionAlignment = PositionAlignment.TOP_LEFT;

	protected Animator parent;
	protected ArrayList<AnimItem> mParentList = null;

	protected int id = -1;
	protected double mRotation = 0.0;

	protected double mRegisterTime = 0.0;

	protected double mEndTimeOfAllAnims = 0.0;

	protected boolean displayed = false;

	protected boolean followed = false; // view follows the target

	protected Point2D movementDiff; // last two positions
	protected double initialDirection = 0.0; // the direction the object was designed towards
	protected boolean autoRotate = false;
	protected double autoRotation = 0.0;

	protected String label;
	protected String toolTip;
	
	protected boolean hover;

	protected boolean isDrawable() {
		return (!anims.isEmpty() && isVisible());
	}

	/**
	 * Draws debug animation item stuff: path.
	 * @param g
	 */
	private void drawDebug(Graphics2D g) {
		// Draws the path of every anim, not just the current one.
		if (isRegistered() && (parent.isDrawPathDebug() || (parent.isDrawPathDebugOnHover() && hover))) {
			for (int i = 0; i < anims.size(); i++) {
				anims.get(i).draw(g);
			}
		}
	}

	public void drawItem(Graphics2D g, double simTime) {
		// Cleared on every pass, so drawLater and view following only act on items actually drawn
		// in this pass.
		displayed = false;

		if (!isDrawable()) {
			return;
		}

		drawDebug(g);

		Anim a = getCurrentAnim(simTime);
		// Outside its anim's interval the item is hidden unless alwaysVisible is set.
		if (a == null || (((simTime > a.getEndTime()) || (simTime < a.getStartTime())) && !alwaysVisible)) {
			return;
		}

		Point2D currentPosition = null;
		if (a.getPath() != null) {
			currentPosition = a.getPath().getPosition(elapsed(simTime));

			// -Double.MAX_VALUE marks "no position drawn yet", so no movement direction is taken
			// from the first frame.
			if (autoRotate && (posX != -Double.MAX_VALUE) && (posY != -Double.MAX_VALUE)) {
				movementDiff = new Point2D.Double(posX - currentPosition.getX(), posY - currentPosition.getY());
			}

			posX = currentPosition.getX();
			posY = currentPosition.getY();
		} else {
			return; // cannot draw without path
		}

		displayed = true;
		
		var alignedPosition = alignPosition(posX, posY, getWidth(), getHeight());
		// The offset is truncated to int, and the reverse translate uses the same cast so the
		// graphics origin returns exactly to where it was.
		g.translate((int) alignedPosition.getX(), (int) alignedPosition.getY());
		// The label is drawn before rotating, so it stays upright.
		drawLabel(g);

		if (getRotation() != 0) {
			// Rotates about the item's centre in local coordinates. The matching negative rotation
			// after draw must stay paired with this one.
			g.rotate(Math.toRadians(getRotation()), (getWidth() / 2.0), (getHeight() / 2.0));
		}
		draw(g, simTime);
		if (getRotation() != 0) {
			g.rotate(Math.toRadians(-getRotation()), (getWidth() / 2.0), (getHeight() / 2.0));
		}

		g.translate(-(int)alignedPosition.getX(), -(int)alignedPosition.getY());
	}

	protected void draw(Graphics2D g, double simTime) {
	}

	protected void drawLabel(Graphics2D g) {
		if (label == null || label.isEmpty()) {
			return;
		}
		
		// The box sits 10 px right of and below the item's bottom-right corner in local
		// coordinates.
		final int x = (int) getWidth() + 10;
		final int y = (int) getHeight() + 10;

		// --- Font ---
		Font f = g.getFont();
		Font modernFont = new Font("SansSerif", Font.PLAIN, 14);
		g.setFont(modernFont);

		String[] lines = label.split("\n");
		int padding = 8;
		FontMetrics fm = g.getFontMetrics();
		int lineHeight = fm.getHeight();

		// Calculate maximum width & total height
		int maxLineWidth = 0;
		for (String line : lines) {
			int lineWidth = fm.stringWidth(line);
			if (lineWidth > maxLineWidth) {
				maxLineWidth = lineWidth;
			}
		}
		// For example, padding 8, two lines 17 px high, and a widest line of 60 px give a 76 × 50
		// box.
		int boxWidth = maxLineWidth + 2 * padding;
		int boxHeight = lines.length * lineHeight + 2 * padding;

		// --- Background with rounded corners and shadow ---
		// Shadow
		g.setColor(new Color(0, 0, 0, 100));
		g.fillRoundRect(x + 3, y + 3, boxWidth, boxHeight, 12, 12);

		// Main label background
		g.setColor(new Color(50, 50, 50, 230));
		g.fillRoundRect(x, y, boxWidth, boxHeight, 12, 12);

		// Border
		g.setColor(new Color(200, 200, 200));
		g.setStroke(new BasicStroke(1.5f));
		g.drawRoundRect(x, y, boxWidth, boxHeight, 12, 12);

		// --- Text ---
		g.setColor(Color.WHITE);
		// The baseline of the first line is the padding plus the ascent, so text starts inside the
		// box.
		int textY = y + padding + fm.getAscent();
		for (String line : lines) {
			g.drawString(line, x + padding, textY);
			textY += lineHeight;
		}

		// Restore old font
		g.setFont(f);
	}

	/**
	 * Uses the position stored by drawItem in this pass and draws the tool tip only if the item
	 * was displayed.
	 */
	public void drawLater(Graphics2D g) {
		if (!displayed) {
			return;
		}

		var alignedPosition = alignPosition(posX, posY, getWidth(), getHeight());
		g.translate((int) alignedPosition.getX(), (int) alignedPosition.getY());
		
		drawToolTip(g);
		
		g.translate(-(int) alignedPosition.getX(), -(int) alignedPosition.getY());
	}

	protected void drawToolTip(Graphics2D g) {
		if (!hover || toolTip == null || toolTip.isEmpty()) {
			return;
		}
		// --- Font ---
		Font modernFont = new Font("SansSerif", Font.PLAIN, 14);
		g.setFont(modernFont);

		final int x = (int) getWidth() + 10;
		final int y = (int) getHeight() + 10;
		String[] lines = toolTip.split("\n");
		int padding = 6;
		FontMetrics fm = g.getFontMetrics();
		int lineHeight = fm.getHeight();

		// Calculate maximum width & total height
		int maxLineWidth = 0;
		for (String line : lines) {
			int lineWidth = fm.stringWidth(line);
			if (lineWidth > maxLineWidth) {
				maxLineWidth = lineWidth;
			}
		}
		int boxWidth = maxLineWidth + 2 * padding;
		int boxHeight = lines.length * lineHeight + 2 * padding;

		// --- Background with rounded corners and shadow ---
		// Shadow
		g.setColor(new Color(0, 0, 0, 80));
		g.fillRoundRect(x + 3, y + 3, boxWidth, boxHeight, 10, 10);

		// Main tooltip background
		g.setColor(new Color(255, 255, 225));
		g.fillRoundRect(x, y, boxWidth, boxHeight, 10, 10);

		// Border
		g.setColor(new Color(150, 150, 150));
		g.setStroke(new BasicStroke(1f));
		g.drawRoundRect(x, y, boxWidth, boxHeight, 10, 10);

		// --- Text ---
		g.setColor(Color.BLACK);
		int textY = y + padding + fm.getAscent();
		for (String line : lines) {
			g.drawString(line, x + padding, textY);
			textY += lineHeight;
		}

	}
	
	/**
	 * Keeps anims sorted by end time, which getCurrentAnim, getPreviousAnim and check all rely on.
	 * A new anim whose end time equals existing ones goes after all of them, so ties keep
	 * insertion order. For example, with end times 5, 10, 10, 20, a new anim ending at 10 lands at
	 * index 3.
	 */
	public void insertAnim(Anim anim) {
		int index = Collections.binarySearch(anims, anim,
				new Comparator<Anim>() {
					@Override
					public int compare(Anim a1, Anim a2) {
						return Double.compare(a1.getEndTime(), a2.getEndTime());
					}
				});
		if (index < 0) {
			index = (-index) - 1;
		} else { // equal -> insert after
			while (index < anims.size() && Double.compare(anims.get(index).getEndTime(), anim.getEndTime()) == 0) {
				++index;
			}
		}

		anims.add(index, anim);
		anim.setParent(this);
		if (isRegistered()) {
			parent.saveItem(anim);
		}
		// This value only grows. clear() empties the list but leaves it as is.
		if (anim.getEndTime() > mEndTimeOfAllAnims) {
			mEndTimeOfAllAnims = anim.getEndTime();
		}
		check(index, anim);
	}

	/**
	 * Picks the last anim that ended at or before simTime. If none has, the last anim in the list
	 * is used. A single anim is returned whatever simTime is, and null is returned only when there
	 * are none.
	 */
	public Anim getPreviousAnim(double simTime, boolean createIfNone) {
		if (anims == null || anims.isEmpty()) {
			return null;
		}
		if (anims.size() == 1) {
			return anims.get(0);
		}

		int index = anims.size() - 1;

		for (int i = anims.size() - 1; i >= 0; --i) {
			if (anims.get(i).getEndTime() <= simTime) {
				index = i;
				break;
			}
		}

		return anims.get(index);
	}

	/**
	 * This only prints warnings and never rejects an anim. Since the list is sorted by end time,
	 * any later anim starting before this one ends overlaps it.
	 */
	public void check(int index, Anim a) {
		if (isRegistered() && parent.getSimulation().isMaxSpeed()) { // do not need to check in MAXSPEED
			return;
		}
		if (!Flags.SHOW_WARNING) {
			return;
		}
		if (index > 0) {
			Anim prev = anims.get(index - 1);
			if (a.getStartTime() < prev.getEndTime()) {
				System.err.println("");
				Tools.err(
						"Animator warning: conflicting intervals! \n"
						+ "  1. : " + prev + " \n"
						+ "  2. : " + a);
				System.err.println("");
			}
		}

		for (int i = index + 1; i < anims.size(); ++i) {
			Anim next = anims.get(i);
			if (next.getStartTime() < a.getEndTime()) {
				System.err.println("");
				Tools.err(
						"Animator warning: conflicting intervals! item: " + this + " \n"
						+ "  1. : " + a + " \n"
						+ "  2. : " + next);
				System.err.println("");
			}
		}
	}

	public long getAnimsCount() {
		return anims.size();
	}

	/**
	 * Moves object from last position to the position.
	 *
	 * @param startTime start time of movement
	 * @param duration duration of movement
	 * @param c destination position
	 */
	public void moveTo(double startTime, double duration, Coordinates c) {
		// The start point is the end of the anim chosen by getPreviousAnim, so at least one anim
		// must already exist.
		Point2D p = getPreviousAnim(startTime, true).getPath().lastPoint();
		AnimGISPath path = new AnimGISPath(p.getX(), p.getY(), c.getLat(), c.getLon());
		Anim anim = new Anim(path, startTime, duration);
		insertAnim(anim);
	}

	/**
	 * Moves object from start position to the end position with no waiting on
	 * the end.
	 *
	 * @param startTime start time of movement
	 * @param duration duration of movement
	 * @param start start position
	 * @param end end position
	 */
	public void startAnim(double startTime, double duration, Coordinates start, Coordinates end) {
		AnimGISPath path = new AnimGISPath(new Coordinates[]{start, end});
		Anim anim = new Anim(path, startTime, duration);
		insertAnim(anim);
	}

	/**
	 * Moves object along the given path with no waiting on the end.
	 *
	 * @param startTime start time of movement
	 * @param duration duration of movement
	 */
	public void startAnim(double startTime, double duration, AnimPath path) {
		Anim anim = new Anim(path, startTime, duration);
		insertAnim(anim);
	}

	public void startAnim(double startTime, double duration, AnimGISPath path) {
		Anim anim = new Anim(path, startTime, duration);
		insertAnim(anim);
	}

	/**
	 * Moves object along the given path with no waiting on the end.
	 *
	 * @param startTime start time of movement
	 * @param duration duration of movement
	 */
	public void startAnim(double startTime, double duration, ArrayList<Point2D> path) {
		Anim anim = new Anim(new AnimPath(path), startTime, duration);
		insertAnim(anim);
	}

	/**
	 * Moves object along the given path with no waiting on the end.
	 *
	 * @param startTime start time of movement
	 * @param duration duration of movement
	 */
	public void startAnim(double startTime, double duration, Point2D[] path) {
		Anim anim = new Anim(new AnimPath(path), startTime, duration);
		insertAnim(anim);
	}

	/**
	 * Moves object along the given path with no waiting on the end.
	 *
	 * @param startTime start time of movement
	 * @param duration duration of movement
	 */
	public void startAnim(double startTime, double duration, Point2D.Double[] path) {
		Anim anim = new Anim(new AnimPath(path), startTime, duration);
		insertAnim(anim);
	}

	/**
	 * Moves object from start position to the end position with no waiting on
	 * the end.
	 *
	 * @param startTime start time of movement
	 * @param duration duration of movement
	 * @param startX start position x
	 * @param startY start position y
	 * @param endX end position x
	 * @param endY end position y
	 */
	public void startAnim(double startTime, double duration, int startX, int startY, int endX, int endY) {
		AnimPath path = new AnimPath(new double[][]{{startX, startY}, {endX, endY}});
		Anim anim = new Anim(path, startTime, duration);
		insertAnim(anim);
	}

	/**
	 * Moves object from last position to the relative position specified by
	 * <code>xDiff</code> <code>yDiff</code>.
	 *
	 * @param startTime start time of movement
	 * @param duration duration of movement
	 * @param xDiff relative target position x
	 * @param yDiff relative target position y
	 */
	public void move(double startTime, double duration, int xDiff, int yDiff) {
		// The previous end point is truncated to int before the offset is added.
		Point2D p = getPreviousAnim(startTime, true).getPath().lastPoint();
		int startX = (int) p.getX();
		int startY = (int) p.getY();
		AnimPath path = new AnimPath(startX, startY, startX + xDiff, startY + yDiff);
		Anim anim = new Anim(path, startTime, duration);
		insertAnim(anim);
	}

	/**
	 * Moves object from last position to the position specified by
	 * <code>x</code> <code>y</code>.
	 *
	 * @param startTime start time of movement
	 * @param duration duration of movement
	 * @param x target position x
	 * @param y target position y
	 */
	public void moveTo(double startTime, double duration, double x, double y) {
		moveTo(startTime, duration, (int) x, (int) y);
	}

	/**
	 * Moves object from last position to the position specified by
	 * <code>point</code>.
	 *
	 * @param startTime start time of movement
	 * @param duration duration of movement
	 * @param point target position
	 */
	public void moveTo(double startTime, double duration, Point2D point) {
		moveTo(startTime, duration, point.getX(), point.getY());
	}

	/**
	 * Moves object from last position to the position specified by
	 * <code>x</code> <code>y</code>.
	 *
	 * @param startTime start time of movement
	 * @param duration duration of movement
	 * @param x target position x
	 * @param y target position y
	 */
	public void moveTo(double startTime, double duration, int x, int y) {
		Anim prevAnim = getPreviousAnim(startTime, true);
		Point2D p;
		// With no previous anim, the path starts and ends at the target, so the item just appears
		// there.
		if (prevAnim == null) { // no anim to move from - put it on target
			p = new Point2D.Double(x, y);
		} else {
			p = getPreviousAnim(startTime, true).getPath().lastPoint();
		}
		AnimPath path = new AnimPath(p.getX(), p.getY(), x, y);
		Anim anim = new Anim(path, startTime, duration);
		insertAnim(anim);
	}

	public void setPosition(Coordinates c) {
		AnimGISPath p = new AnimGISPath(new Coordinates[] {c, c});
		Anim anim = new Anim(p, 0, 0);
		insertAnim(anim);
	}

	/**
	 * Set position of the Object to <code>x</code> <code>y</code> in the time
	 * T=0.
	 *
	 * @param x x position of the object
	 * @param y y position of the object
	 */
	public void setPosition(double x, double y) {
		int startX = (int) x;
		int startY = (int) y;
		// This is a zero-length anim at time 0 with identical endpoints, so the item rests at one
		// point. Coordinates are truncated to int.
		AnimPath path = new AnimPath(new double[][]{{startX, startY}, {startX, startY}});
		Anim anim = new Anim(path, 0, 0);
		insertAnim(anim);
	}

	/**
	 * Set position of the Object to <code>x</code> <code>y</code> in the
	 * <code>startTime</code>.
	 *
	 * @param startTime start time of setting the position
	 * @param x x position of the object
	 * @param y y position of the object
	 */
	public void setPosition(double startTime, double x, double y) {
		int startX = (int) x;
		int startY = (int) y;
		AnimPath path = new AnimPath(new double[][]{{startX, startY}, {startX, startY}});
		Anim anim = new Anim(path, startTime, 0);
		insertAnim(anim);
	}

	/**
	 * Set position of the Object to <code>p</code> in the time T=0.
	 *
	 * @param p position of the object
	 */
	public void setPosition(Point2D p) {
		int startX = (int) p.getX();
		int startY = (int) p.getY();
		AnimPath path = new AnimPath(new double[][]{{startX, startY}, {startX, startY}});
		Anim anim = new Anim(path, 0, 0);
		insertAnim(anim);
	}

	/**
	 * Set position of the Object to <code>p</code> in the
	 * <code>startTime</code>.
	 *
	 * @param startTime start time of setting the position
	 * @param p position of the object
	 */
	public void setPosition(double startTime, Point2D p) {
		int startX = (int) p.getX();
		int startY = (int) p.getY();
		AnimPath path = new AnimPath(new double[][]{{startX, startY}, {startX, startY}});
		Anim anim = new Anim(path, startTime, 0);
		insertAnim(anim);
	}

	/**
	 * Set position of the Object to <code>p</code> in the
	 * <code>startTime</code>.
	 *
	 * @param startTime start time of setting the position
	 * @param duration duration of setting the position
	 * @param p position of the object
	 */
	public void setPosition(double startTime, double duration, Point2D p) {
		int startX = (int) p.getX();
		int startY = (int) p.getY();
		AnimPath path = new AnimPath(new double[][]{{startX, startY}, {startX, startY}});
		Anim anim = new Anim(path, startTime, duration);
		insertAnim(anim);
	}

	public void setLastPosition(Point2D p) {
		int startX = (int) p.getX();
		int startY = (int) p.getY();
		AnimPath path = new AnimPath(new double[][]{{startX, startY}, {startX, startY}});
		// Starting at the end time of all anims sorts this anim after every existing one, because
		// equal end times insert last.
		Anim anim = new Anim(path, getEndTimeOfAllAnims(), 0);
		insertAnim(anim);
	}

	public void setLastPosition(double x, double y) {
		AnimPath path = new AnimPath(new double[][]{{x, y}, {x, y}});
		Anim anim = new Anim(path, getEndTimeOfAllAnims(), 0);
		insertAnim(anim);
	}

	/**
	 * Stops the Object and delete planned movement. The object still persists
	 * on the last position.
	 */
	public void clear() {
		anims.clear();

		save(RecordType.ITEM_CHANGE_CLEAR);
		// posX and posY keep the last drawn position, where the item stays until it is moved on.
		if (posX != -Double.MAX_VALUE) {
			setPosition(posX, posY);
		}
	}

	/**
	 * Removes the movements and the object itself.
	 */
	public void remove() {
		// Following is switched off before removal, so the view stops tracking this item.
		if (parent != null) {
			if (isFollowed()) {
				setFollowed(false);
			}

			parent.remove(this);
		}
		setVisible(false);

		save(RecordType.ITEM_CHANGE_REMOVE);
	}

	protected void update(double simTime) {
		// Follows only items drawn in the last pass. The view centres on the bounding box's x and
		// y.
		if (isFollowed() && isRegistered() && displayed) {
			Rectangle r = getBoundingBox();
			parent.setViewPositionCenter(r.getX(), r.getY()); // center the view on the followed item
		}

		updateCommands(simTime);
		
		updateAutoRotate();
		
		// Stored after the commands run, so the next call can tell whether time moved backwards.
		lastUpdateTime = simTime;
	}

	private int lastExecutedIndex = -1; // Track last executed index
	private double lastUpdateTime = 0.0;

	protected void updateCommands(double simTime) {
		if (!isRegistered() || mCommands.isEmpty()) {
			return;
		}

		// During replay, time can run backwards, which is detected by comparing against the
		// simTime stored by the previous update.
		if (parent.isReplaying()) {
			// Forward
			if (simTime >= lastUpdateTime) {
				// min keeps the start index within the list bounds.
				for (int i = Math.min(lastExecutedIndex + 1, mCommands.size()); i < mCommands.size(); i++) {
					if (mCommands.get(i).check(simTime)) {
						mCommands.get(i).execute(simTime, this);
					}
				}
				
			// Backward
			} else {
	            // Going backwards, every command is rechecked from the last to the first, then the
	            // forward index is reset so the next forward pass rescans from the start.
	            for (int i = mCommands.size() - 1; i >= 0; --i) {
	            	if (mCommands.get(i).check(simTime)) {
	            		mCommands.get(i).execute(simTime, this);
	            	}
	            }
	            lastExecutedIndex = -1;
	        }
		} else {
			// Normal playback
			for (int i = 0; i < mCommands.size(); i++) {
				if (mCommands.get(i).check(simTime)) {
					// command is in time frame
					mCommands.get(i).execute(simTime, this);

					// An executed command may remove the item, which clears parent. Continuing
					// would then use a null parent.
					if (!isRegistered()) { // registration can change when executing
						return;
					}

					// remove if needed
					if (mCommands.get(i).isFinished(simTime)) {
						// The post-decrement compensates for the shift after removal, so the next
						// command is not skipped.
						mCommands.remove(i--);
					}
				}
			}
		}
	}

	/**
	 * Returns relative time elapsed since the beginning of current anim.
	 *
	 * @return relative time <code>0</code> .. <code>1</code> elapsed, if no
	 * movement is planned -1;
	 */
	public double elapsed(double simTime) {
		// Maps simTime onto the current anim's interval. For an anim from 10 to 20, simTime 15
		// gives 0.5. Because getCurrentAnim may return an anim whose interval does not contain
		// simTime, the result can fall below 0 or above 1.
		Anim a = getCurrentAnim(simTime);
		if (a == null) {
			return -1;
		} else {
			double length = a.getEndTime() - a.getStartTime();
			double elapsedTime = simTime - a.getStartTime();
			return elapsedTime / length;
		}

	}

	/**
	 * Returns current anim active in the current simulator time.
	 *
	 * @return current anim active in the current simulator time.
	 */
	public Anim getCurrentAnim(double simTime) {
		// Returns the first anim whose end time is after simTime. If that anim has not started
		// yet, the one before it is returned instead, so the item holds its last finished position
		// through gaps. Before the first anim starts, the first anim is returned; after all have
		// finished, the last one is. It returns null only when the item is invisible, the list is
		// empty, or the first entry is null.
		if (!isVisible()) {
			return null;
		}
		
		for (int i = 0; i < anims.size(); i++) {
			Anim anim = anims.get(i);

			if (anim == null) {
				continue;
			}

			if (anim.getEndTime() <= simTime) {
				continue;
			}

			// found one ... the first one not yet finished
			if (anim.getStartTime() > simTime) { // not reachable time yet
				if (i > 0) { // take first previous one, if any
					if (anims.get(i - 1) != null) {
						return anims.get(i - 1);
					}
				}
			}
			return anims.get(i); // first valid item
		}

		if (anims.isEmpty() || anims.get(0) == null) { // no more anims
			return null;
		} else if (anims.get(0).getStartTime() > simTime) {
			return anims.get(0);
		} else if (!anims.isEmpty()) {
			return anims.get(anims.size() - 1);
		} else {
			return null;
		}
		
	}

	public Point2D getPosition(double simTime) {
		// With no anims, or no path, the origin is returned.
		if (anims.isEmpty()) {
			return new Point2D.Double(0, 0);
		}

		Anim a = getCurrentAnim(simTime);
		Point2D currentPosition = null;
		if (a != null && a.getPath() != null) {
			currentPosition = a.getPath().getPosition(elapsed(simTime));
		}

		if (currentPosition == null) {
			return new Point2D.Double(0, 0);
		}

		// Outside the current anim's interval, and when not alwaysVisible, the last drawn position
		// is returned. Before the first draw that is the -Double.MAX_VALUE marker.
		if (((simTime > a.getEndTime()) || (simTime < a.getStartTime())) && !alwaysVisible) {
			return new Point2D.Double(posX, posY);
		}

		return new Point2D.Double(currentPosition.getX(), currentPosition.getY());
	}

	/**
	 * The object stays in same position from startTime for the given duration
	 *
	 * @param startTime
	 * @param duration
	 * @param x
	 * @param y
	 */
	public void wait(double startTime, double duration, double x, double y) {
		AnimPath path = new AnimPath(x, y, x, y);
		Anim anim = new Anim(path, startTime, duration);
		insertAnim(anim);
	}

	/**
	 * @return the alwaysVisible
	 */
	public boolean isAlwaysVisible() {
		return alwaysVisible;
	}

	/**
	 * @param alwaysVisible the alwaysVisible to set
	 */
	public void setAlwaysVisible(boolean alwaysVisible) {
		this.alwaysVisible = alwaysVisible;

		save(RecordType.ITEM_CHANGE_A_VISIBLE);
	}

	/**
	 * @param visible the visible to set
	 */
	public void setVisible(boolean visible) {
		this.visible = visible;

		save(RecordType.ITEM_CHANGE_VISIBLE);
	}

	/**
	 * @return the visible
	 */
	public boolean isVisible() {
		return visible;
	}

	/**
	 * @return the posX
	 */
	public double getPosX() {
		return posX;
	}

	/**
	 * @param posX the posX to set
	 */
	public void setPosX(double posX) {
		this.posX = posX;
	}

	/**
	 * @return the posY
	 */
	public double getPosY() {
		return posY;
	}

	/**
	 * @param posY the posY to set
	 */
	public void setPosY(double posY) {
		this.posY = posY;
	}

	/**
	 * @return the zIndex
	 */
	public int getzIndex() {
		return zIndex;
	}

	/**
	 * @param zIndex the zIndex to set
	 */
	public void setZIndex(int zIndex) {
		this.zIndex = zIndex;
		// The parent is told about the change so it can reorder the item.
		if (isRegistered()) {
			parent.updateZIndex(this);
		}

		save(RecordType.ITEM_CHANGE_Z_INDEX);
	}

	public void setParent(Animator parent) {
		this.parent = parent;
	}

	public boolean isRegistered() {
		return (parent != null);
	}

	public void setPositionAlignment(PositionAlignment pos) {
		positionAlignment = pos;

		save(RecordType.ITEM_CHANGE_POSITION_ALIGNMENT);
	}

	// commands
	public void setSizeLater(double size, double simTime) {
		mCommands.add(new ChangeCommand(simTime, size));
	}

	public void remove(double time) {
		mCommands.add(new ManageCommand(time, ECommand.REMOVE));
	}

	public void clear(double time) {
		mCommands.add(new ManageCommand(time, ECommand.CLEAR));
	}

	public void setVisible(double time, boolean visible) {
		mCommands.add(new ManageCommand(time, ECommand.VISIBLE, visible));
	}

	public void setAlwaysVisible(double time, boolean visible) {
		mCommands.add(new ManageCommand(time, ECommand.ALWAYSVISIBLE, visible));
	}

	/**
	 * Creates AnimImageItem and moves it to this Animator. Copies Image, width
	 * and height from the image and move path. This function can be used to
	 * create new image item for specific simulation time.
	 *
	 * @return AnimImageItem that was created
	 */
	public AnimImageItem transformToImage() {
		AnimImageItem imageItem = new AnimImageItem();

		if (this instanceof AnimImageItem) {
			AnimImageItem thisImage = (AnimImageItem) this;
			imageItem.setImage(thisImage.getImage());
			if (thisImage.isFlippedHorizontally()) {
				imageItem.flipHorizontal();
			}
			if (thisImage.isFlippedVertically()) {
				imageItem.flipVertical();
			}
			imageItem.setWidth((int) thisImage.getWidth());
			imageItem.setHeight((int) thisImage.getHeight());
		}

		// The new item takes over this item's anims and commands, and this item is removed from
		// the animator.
		move(imageItem, true);

		return imageItem;
	}

	/**
	 * Creates AnimImageItem and moves it to this Animator. Copies width and
	 * height from the image and move path. This function can be used to create
	 * new image item for specific simulation time.
	 *
	 * @param img to be set on the new item
	 * @return AnimImageItem that was created
	 */
	public AnimImageItem transformToImage(Image img) {
		AnimImageItem imageItem = transformToImage();
		imageItem.setImage(img);
		return imageItem;
	}

	/**
	 * Creates AnimImageItem and moves it to this Animator. Copies width and
	 * height from the image and move path. This function can be used to create
	 * new image item for specific simulation time.
	 *
	 * @param path to the file with an image
	 * @return AnimImageItem that was created
	 */
	public AnimImageItem transformToImage(String path) {
		AnimImageItem imageItem = transformToImage();
		imageItem.setImage(path);
		return imageItem;
	}

	/**
	 * Creates AnimShapeItem and moves it to this Animator. Copies size, fill
	 * color and shape and move path from the current item. This function can be
	 * used to create new shape item for specific simulation time.
	 *
	 * @return AnimShapeItem that was created
	 */
	public AnimShapeItem transformToShape() {
		AnimShapeItem shapeItem = new AnimShapeItem(AnimShape.CIRCLE);

		if (this instanceof AnimShapeItem) {
			AnimShapeItem thisShape = (AnimShapeItem) this;
			shapeItem.setAnimShape(thisShape.getAnimShape());
			shapeItem.setShape(thisShape.getShape());
			shapeItem.setFill(thisShape.isFill());
			shapeItem.setColor(thisShape.getColor());
			shapeItem.setSize(thisShape.getSize());
			shapeItem.setWidth(thisShape.getWidth());
			shapeItem.setHeight(thisShape.getHeight());
		}

		move(shapeItem, true);

		return shapeItem;
	}

	/**
	 * Creates AnimShapeItem and moves it to this Animator. Copies size, fill
	 * color and shape and move path from the current item. This function can be
	 * used to create new shape item for specific simulation time.
	 *
	 * @param shape shape to set to the new AnimShapeItem
	 * @param color color to set to the new AnimShapeItem
	 * @param size size to set to the new AnimShapeItem
	 * @return AnimShapeItem that was created
	 */
	public AnimShapeItem transformToShape(AnimShape shape, Color color, int size) {
		AnimShapeItem shapeItem = transformToShape();
		shapeItem.setAnimShape(shape);
		shapeItem.setColor(color);
		shapeItem.setSize(size);
		return shapeItem;
	}

	/**
	 * Creates AnimShapeItem and moves it to this Animator. Copies shape, fill
	 * color and move path from the current item. This function can be used to
	 * create new shape item for specific simulation time.
	 *
	 * @param shape shape flag to set to the new AnimShapeItem
	 * @return AnimShapeItem that was created
	 */
	public AnimShapeItem transformToShape(AnimShape shape) {
		AnimShapeItem shapeItem = transformToShape();
		shapeItem.setAnimShape(shape);
		return shapeItem;
	}

	/**
	 * Creates AnimShapeItem and moves it to this Animator. Copies size and move
	 * path from the current item. This function can be used to create new shape
	 * item for specific simulation time.
	 *
	 * @param shape shape to set to the new AnimShapeItem
	 * @param color color to set to the new AnimShapeItem
	 * @param size size to set to the new AnimShapeItem
	 * @param fill fill boolean for the new AnimShapeItem
	 * @return AnimShapeItem that was created
	 */
	public AnimShapeItem transformToShape(Shape shape, Color color, int size, boolean fill) {
		AnimShapeItem shapeItem = transformToShape();
		shapeItem.setShape(shape);
		shapeItem.setColor(color);
		shapeItem.setSize(size);
		shapeItem.setFill(fill);
		return shapeItem;
	}

	/**
	 * Creates AnimShapeItem and moves it to this Animator. Copies move path
	 * from the current item. This function can be used to create new shape item
	 * for specific simulation time.
	 *
	 * @param shape shape to set to the new AnimShapeItem
	 * @return AnimShapeItem that was created
	 */
	public AnimShapeItem transformToShape(Shape shape) {
		AnimShapeItem shapeItem = transformToShape();
		shapeItem.setShape(shape);
		return shapeItem;
	}

	/**
	 * Creates AnimTextItem and moves it to this Animator. Copies color, size,
	 * text and move path from the current item. This function can be used to
	 * create new text item for specific simulation time.
	 *
	 * @return AnimTextItem that was created
	 */
	public AnimTextItem transformToText() {
		AnimTextItem textItem = new AnimTextItem("TEXT");

		if (this instanceof AnimTextItem) {
			AnimTextItem thisText = (AnimTextItem) this;
			textItem.setText(thisText.getText());
			textItem.setFont(thisText.getFont());
			textItem.setColor(thisText.getColor());
			textItem.setSize(thisText.getSize());
		}

		move(textItem, true);

		return textItem;
	}

	/**
	 * Creates AnimTextItem and moves it to this Animator. Copies color, size
	 * and move path from the current item. This function can be used to create
	 * new text item for specific simulation time.
	 *
	 * @param text string to set to the new AnimTextItem
	 * @return AnimTextItem that was created
	 */
	public AnimTextItem transformToText(String text) {
		AnimTextItem textItem = transformToText();
		textItem.setText(text);
		return textItem;
	}

	/**
	 * Creates AnimTextItem and moves it to this Animator. Copies size and move
	 * path from the current item. This function can be used to create new text
	 * item for specific simulation time.
	 *
	 * @param text String to set to the new AnimTextItem
	 * @param color Color to set to the new AnimTextItem
	 * @param font Font to set to the new AnimTextItem
	 * @return AnimTextItem that was created
	 */
	public AnimTextItem transformToText(String text, Color color, Font font) {
		AnimTextItem textItem = transformToText();
		textItem.setText(text);
		textItem.setColor(color);
		textItem.setFont(font);
		return textItem;
	}

	/**
	 * Copies all the relevant information from <code>item</code>
	 *
	 * @param item source of information
	 */
	protected void copy(AnimItem item) {
		// Shares item's anim and command lists rather than copying them.
		anims = item.getAnims();
		mCommands = item.getCommands();
		positionAlignment = item.getPositionAlignment();
		alwaysVisible = item.isAlwaysVisible();
		visible = item.isVisible();
		zIndex = item.getzIndex();
		label = item.getLabel();
		toolTip = item.getToolTip();
		autoRotate = item.isAutoRotate();
		initialDirection = item.getInitialDirection();
	}

	/**
	 * Moves everything from <code>this</code> to the <code>item</code> and
	 * updates all internal registrations
	 *
	 * @param item target of the move
	 */
	protected void move(AnimItem item, boolean unregister) {
		// The new item is registered before this one is removed. The setters below then record
		// their changes against the new item.
		Animator animator = parent;
		if (isRegistered() && unregister) {
			animator.register(item);
			animator.remove(this);
		}

		// The lists are shared by reference, not copied, so both items see later changes to them.
		item.setListOfAnims(anims);
		item.setListOfCommands(mCommands);
		item.setPositionAlignment(positionAlignment);
		item.setAlwaysVisible(alwaysVisible);
		item.setVisible(visible);
		item.setZIndex(zIndex);
		item.setAutoRotate(autoRotate, initialDirection);
		item.setLabel(label);
		item.setToolTip(toolTip);

		if (animator != null) {
			animator.register(item); // registered again or do not change the state
		}
	}

	public void setListOfAnims(ArrayList<Anim> anims) {
		this.anims = anims;
	}

	public void setListOfCommands(ArrayList<Command> mCommands) {
		this.mCommands = mCommands;
	}

	public void addCommand(Command c) {
		mCommands.add(c);
		// Resets the replay index so a command added later is considered on the next forward pass.
		lastExecutedIndex = -1;
	}

	public void addCommand(double simTime, Command c) {
		c.setTime(simTime);
		mCommands.add(c);
		lastExecutedIndex = -1;
	}
	
	public void addCommand(double simTime, BiConsumer<Double, AnimItem> action) {
		mCommands.add(new LambdaCommand(simTime, action));
	}

	public ArrayList<AnimItem> getParentList() {
		return mParentList;
	}

	public void setParentList(ArrayList<AnimItem> mParentList) {
		this.mParentList = mParentList;
	}

	public int getObjectID() {
		return id;
	}

	/**
	 * Sets ID used for registration.
	 */
	public void setRegistered(int id) {
		this.id = id;
	}

	/**
	 * Sets new ID to be used for saving.
	 *
	 * @param id new ID to be used
	 */
	public void setObjectID(int id) {
		// -1 means "no id" throughout this class, so it cannot be assigned.
		if (id == -1) { // id cannot be set to -1
			return;
		}

		// The parent is re-keyed only when an id was already set.
		if ((this.id != -1) && isRegistered()) {
			parent.setAnimId(this, id);
		}

		save(RecordType.ITEM_CHANGE_ID);

		this.id = id;
	}

	/**
	 *  Rotates the image in the animator
	 * 
	 * @param degrees degree add rotation
	 */
	public void rotate(double degrees) {
		mRotation += degrees;
		
		save(RecordType.ITEM_CHANGE_ROTATION);
	}
	
	/**
	 * Sets rotation in the animator
	 * 
	 * @param degrees rotation in degrees
	 */
	public void setRotation(double degrees) {
		mRotation = degrees;
		
		save(RecordType.ITEM_CHANGE_ROTATION);
	}
	
	/**
	 * Returns rotation of the image
	 * 
	 * @return the set rotation plus the automatic rotation
	 */
	public double getRotation() {
		// Manual rotation and the rotation derived from movement add together.
		return mRotation + autoRotation;
	}
	
	/**
	 * Rotates the item by the given degrees at the given simulation time.
	 * 
	 * @param simTime
	 * @param degrees 
	 */
	public void rotate(double simTime, double degrees) {
		Command rotateCommand = new Command(simTime) {
			@Override
			protected void execute(double simTime, AnimItem item) {
				item.rotate(degrees);
			}
		};
		
		addCommand(rotateCommand);
	}

	/**
	 * Rotates the item by the given degrees over the given duration.
	 * 
	 * @param simTime
	 * @param duration
	 * @param degrees 
	 */
	public void rotate(double simTime, double duration, double degrees) {
		// no duration, just rotate once and end
		if (duration <= 0) {
			rotate(simTime, degrees);
			return;
		}
		
		RotateCommand rc = new RotateCommand(simTime, duration, degrees, this);
		addCommand(rc);
	}

	/**
	 * Shifts the position according to the position alignment.
	 * 
	 * @param x
	 * @param y
	 * @param width
	 * @param height 
	 */
	protected Point2D alignPosition(double x, double y, double width, double height) {
		// Shifts the anchor so that it lies on the chosen point of the item's box. For CENTER at
		// (100,50) with width 40 and height 20, the top-left becomes (80,40).
		double tmpPosX = x;
		double tmpPosY = y;

		switch (positionAlignment) {
			case TOP_LEFT:
				break;
			case TOP_CENTER:
				tmpPosX -= width / 2.0;
				break;
			case TOP_RIGHT:
				tmpPosX -= width;
				break;
			case CENTER_LEFT:
				tmpPosY -= height / 2.0;
				break;
			case CENTER:
				tmpPosX -= width / 2.0;
				tmpPosY -= height / 2.0;
				break;
			case CENTER_RIGHT:
				tmpPosX -= width;
				tmpPosY -= height / 2.0;
				break;
			case BOTTOM_LEFT:
				tmpPosY -= height;
				break;
			case BOTTOM_CENTER:
				tmpPosX -= width / 2.0;
				tmpPosY -= height;
				break;
			case BOTTOM_RIGHT:
				tmpPosX -= width;
				tmpPosY -= height;
				break;
		}

		return new Point2D.Double(tmpPosX, tmpPosY);
	}

	public Animator getParent() {
		return parent;
	}

	public ArrayList<Anim> getAnims() {
		return anims;
	}

	public ArrayList<Command> getCommands() {
		return mCommands;
	}

	public PositionAlignment getPositionAlignment() {
		return positionAlignment;
	}

	/**
	 * Adds an animation and inserts it to the correct place.
	 *
	 * @param anim
	 */
	public void addExistingAnim(Anim anim) {
		insertAnim(anim);
	}

	public double getRegisterTime() {
		return mRegisterTime;
	}

	public void setRegisterTime(double registerTime) {
		this.mRegisterTime = registerTime;
	}

	/**
	 * The field order must match read exactly. Any field added here must be read at the same point
	 * there.
	 */
	@Override
	public void write(DataOutputStream hlpOutStream)
			throws IOException {
		//write items in a fixed specific order to file
		hlpOutStream.writeBoolean(alwaysVisible);
		hlpOutStream.writeBoolean(visible);
		hlpOutStream.writeDouble(posX);
		hlpOutStream.writeDouble(posY);
		hlpOutStream.writeLong(anims.size());

		//iterate any animation, that has been added
		for (Anim anim : anims) {
			anim.write(hlpOutStream);
		}

		hlpOutStream.writeInt(zIndex);
		if (positionAlignment == null) {
			hlpOutStream.writeBoolean(false);
		} else {
			hlpOutStream.writeBoolean(true);
			// Stored as an ordinal, so reordering PositionAlignment changes the meaning of files
			// already written.
			hlpOutStream.writeInt(positionAlignment.ordinal());
		}

		//write ID
		hlpOutStream.writeInt(id);
		
		//write rotation
		hlpOutStream.writeDouble(mRotation);
		
		//write label
		hlpOutStream.writeUTF(label == null ? "" : label);
		
		//write tool tip
		hlpOutStream.writeUTF(toolTip == null ? "" : toolTip);
		
		//write auto-rotation
		hlpOutStream.writeBoolean(autoRotate);
		hlpOutStream.writeDouble(initialDirection);
	}

	@Override
	public void read(RandomAccessFile file) throws IOException {
		alwaysVisible = file.readBoolean();
		visible = file.readBoolean();

		if (Flags.DEBUG_BFILE) {
			System.out.println("alwaysVisible: " + alwaysVisible);
			System.out.println("visible: " + visible);
		}

		posX = file.readDouble();
		posY = file.readDouble();

		if (Flags.DEBUG_BFILE) {
			System.out.println("posX: " + posX);
			System.out.println("posY: " + posY);
		}

		long n = file.readLong();
		for (int i = 0; i < n; ++i) {
			// One int precedes each anim in the file and is discarded here.
			file.readInt(); // anim type
			Anim a = new Anim();
			a.read(file);
			// Anims are inserted into whatever list the item already has, keeping end-time order.
			insertAnim(a);
		}

		zIndex = file.readInt();

		if (file.readBoolean()) {
			// An ordinal outside the enum range throws ArrayIndexOutOfBoundsException.
			positionAlignment = PositionAlignment.values()[file.readInt()];
		}

		//read ID
		id = file.readInt();
		
		//read rotation
		mRotation = file.readDouble();
		
		label = file.readUTF();
		toolTip = file.readUTF();
		
		autoRotate = file.readBoolean();
		initialDirection = file.readDouble();
	}

	/**
	 * Saves item update into the animation file
	 */
	protected void save(RecordType type) {
		if (!isRegistered()) {
			return;
		}

		// Changes are recorded only for registered items and are stamped with the animator's
		// internal time.
		getParent().getAnimCache().saveItem(new ItemUpdate(this, type, getParent().getInternalSimTime()));
	}

	@Override
	public int getRecordID() {
		return -1;
	}

	/**
	 * Returns time when all animations are finished.
	 *
	 * @return time when all animations are finished
	 */
	public double getEndTimeOfAllAnims() {
		return mEndTimeOfAllAnims;
	}

	/**
	 * Returns dimensions of the element.
	 *
	 * @return Rectangle containing top left corner x,y and width and height
	 */
	public Rectangle getBoundingBox() {
		return null;
	}

	/**
	 * Returns whether the object is following.
	 *
	 * @return whether the object is following.
	 */
	public boolean isFollowed() {
		return followed;
	}

	/**
	 * Sets the object is followed by view.
	 *
	 * @param followed whether the view should follow the object
	 */
	public void setFollowed(boolean followed) {
		// Ignored while unregistered, so an item cannot be followed before it is added to an
		// animator.
		if (!isRegistered()) {
			return;
		}
		this.followed = followed;
	}

	/**
	 * Returns position in specific time.
	 *
	 * @param simTime time
	 * @return position in specific time
	 */
	public Point2D getPositionInTime(double simTime) {
		// Unlike getPosition, this ignores alwaysVisible and always evaluates the path.
		Anim a = getCurrentAnim(simTime);
		Point2D currentPosition;
		if (a != null && a.getPath() != null) {
			currentPosition = a.getPath().getPosition(elapsed(simTime));
		} else {
			return new Point2D.Double(0, 0);
		}
		return currentPosition;
	}

	/**
	 * Updates the automatic rotation from the last movement direction.
	 */
	protected void updateAutoRotate() {
		if (!autoRotate) {
			return;
		}

		if (movementDiff == null || (movementDiff.getX() == 0 && movementDiff.getY() == 0)) {
			return;
		}

		// movementDiff is previous position minus current, so both parts are negated to get the
		// direction of travel. Moving from (0,0) to (10,0) gives a diff of (-10,0), atan2(0,10) is
		// 0°, and the rotation is 0° plus initialDirection.
		double angle = Math.atan2(-movementDiff.getY(), -movementDiff.getX());
		angle = Math.toDegrees(angle);
		
		this.autoRotation = (angle + initialDirection);
	}

	/**
	 * Should be overridden by each type <code>AnimItem</code>
	 * 
	 * @return width of the item
	 */
	public double getWidth() {
		return 0; 
	}

	/**
	 * Should be overridden by each type <code>AnimItem</code>
	 * 
	 * @return height of the item
	 */
	public double getHeight() {
		return 0; 
	}

	/**
	 * Two records are saved because the initial direction and the auto-rotate flag are recorded
	 * separately.
	 */
	public void setAutoRotate(boolean enable, double initialDirection) {
		this.initialDirection = initialDirection;
		autoRotate = enable;
		
		// update physical record - initial direction and if autorotated
		save(RecordType.ITEM_CHANGE_INIT_R);
		save(RecordType.ITEM_CHANGE_AUTO_R);
	}
	
	public void setAutoRotate(boolean enable) {
		autoRotate = enable;
		// update physical record - initial direction is NOT touched
		save(RecordType.ITEM_CHANGE_AUTO_R);
	}

	public void setLabel(String label) {
		this.label = label;
		
		save(RecordType.ITEM_CHANGE_LABEL);
	}
	
	public void setToolTip(String toolTip) {
		this.toolTip = toolTip;
		
		save(RecordType.ITEM_CHANGE_TOOLTIP);
	}

	public void setLabel(String label, double simTime) {
		addCommand(Commands.labelCommand(simTime, label));
	}
	
	public void setToolTip(String toolTip, double simTime) {
		addCommand(Commands.toolTipCommand(simTime, toolTip));
	}

	/**
	 * Updates the hover state from the mouse rectangle.
	 * 
	 * @param mouse 
	 */
	public void hover(Rectangle mouse) {
		Rectangle r = getBoundingBox();
		// The base class has no bounding box, so such items are never hovered.
		if (r == null || !isVisible()) {
			hover = false;
			return;
		}
		
		// An unregistered item keeps its previous hover state.
		if (!isRegistered()) {
			return;
		}
		
		// The bounding box is transformed into the same space as the mouse rectangle before
		// testing.
		if (mouse.intersects(parent.transformRectangle(r))) {
			hover = true;
		} else {
			hover = false;
		}
	}

	public boolean isHover() {
		return hover;
	}

	public String getLabel() {
		return label;
	}

	public String getToolTip() {
		return toolTip;
	}

	/**
	 * @return the initialDirection
	 */
	public double getInitialDirection() {
		return initialDirection;
	}

	/**
	 * @param initialDirection the initialDirection to set
	 */
	public void setInitialDirection(double initialDirection) {
		this.initialDirection = initialDirection;
		save(RecordType.ITEM_CHANGE_INIT_R);
	}

	/**
	 * @return the autoRotate
	 */
	public boolean isAutoRotate() {
		return autoRotate;
	}
	
}
