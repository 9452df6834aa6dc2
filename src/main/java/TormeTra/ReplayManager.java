package TormeTra;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Plays a loaded recording in its animator. The AnimationCache reads the files into replications,
 * each a list of events in file order with their simulation times; the manager shows the chosen
 * replication at the animator's time: every event up to that time has been applied to the scene
 * (items registered, anims added, changes set, items removed, background set). Going back in time
 * rebuilds the scene from the start of the replication.
 * <p>
 * While replaying, the animator advances its time by getSpeed() simulation units a second, and
 * takes a seek (the slider, a pause ending, a chosen replication) once through isUpdateTime() and
 * getNewSimeTime(). Under the slider are the controls: slower, play / pause, faster; the legend
 * lists the replications.
 */
public class ReplayManager {

	/* Animator the replay is shown in */
	private final Animator mAnimator;

	/* Timeline */
	private final Slider mSlider;

	/* List of the replications */
	private final ReplayLegend mLegend;

	/* Loaded replications, null until a load succeeds */
	private volatile List<Replication> mReplications;

	/* Index of the replayed replication */
	private int mCurrent = 0;

	/* Replayed items by their recorded id */
	private final HashMap<Integer, AnimItem> mItems = new HashMap<>();

	/* Index of the next event, and the time up to which events are applied */
	private int mNextEvent = 0;
	private double mSceneTime = 0;

	/* Last replayed time */
	private double mLastTime = 0;

	/* Seek the animator has not taken yet */
	private boolean mUpdateTime = false;
	private double mNewSimTime = 0;

	private boolean mPaused = false;
	private double mSpeed = 1;

	/* Button state of the last update, so a press acts once */
	private boolean mWasDown = false;

	/* Controls, placed by the last draw */
	private Rectangle mSlower, mPlay, mFaster;

	private Rectangle mHover;

	private Color mBackground = new Color(204, 204, 204);
	private Color mBlue = new Color(53, 187, 255);
	private Font mFont = new Font("SansSerif", Font.PLAIN, 12);

	public ReplayManager(Animator animator) {
		mAnimator = animator;
		mSlider = new Slider(this);
		mLegend = new ReplayLegend(this);
	}

	/**
	 * Whether a recording is loaded and replayed.
	 */
	public boolean isActive() {
		List<Replication> replications = mReplications;
		return replications != null && !replications.isEmpty();
	}

	/**
	 * Starts replaying the loaded replications from the start of the first one; the animator's
	 * scene is cleared.
	 */
	synchronized void start(List<Replication> replications) {
		// Reset before the list is published, so a draw never asks for an index it lacks.
		mCurrent = 0;
		mReplications = replications;
		mPaused = false;
		selectReplication(0);
	}

	/**
	 * Replays the replication with the given index (from 0) from its start.
	 */
	synchronized void selectReplication(int index) {
		mCurrent = index;
		rebuild(getStartTime());
		setTime(getStartTime());
	}

	List<Replication> getReplications() {
		return mReplications;
	}

	int getCurrent() {
		return mCurrent;
	}

	/**
	 * Called by the animator on every update while replaying, with its current time.
	 *
	 * @param simTime the animator's time
	 * @param mouseDown whether the left button is down
	 * @param mouse mouse rectangle, may be null
	 * @return whether the press is taken by the replay (slider, controls, legend)
	 */
	public synchronized boolean update(double simTime, boolean mouseDown, Rectangle mouse) {
		if (!isActive()) {
			return false;
		}
		boolean press = mouseDown && !mWasDown;
		mWasDown = mouseDown;

		boolean taken = mSlider.update(mouseDown, mouse, simTime);

		if (mouseDown && mouse != null) {
			if (hit(mouse, mSlower)) {
				taken = true;
				if (press) {
					mSpeed /= 2;
				}
			} else if (hit(mouse, mFaster)) {
				taken = true;
				if (press) {
					mSpeed *= 2;
				}
			} else if (hit(mouse, mPlay)) {
				taken = true;
				if (press) {
					togglePause();
				}
			}
		}

		taken = mLegend.update(mouseDown, mouse) || taken;

		// A seek not yet taken by the animator is already shown; the old time must not undo it.
		if (!mUpdateTime) {
			mLastTime = simTime;
			moveScene(simTime);
		}
		return taken;
	}

	public boolean update(boolean mouseDown, Rectangle mouse, double simTime) {
		return update(simTime, mouseDown, mouse);
	}

	private boolean hit(Rectangle mouse, Rectangle r) {
		return r != null && mouse.intersects(r);
	}

	/**
	 * While paused the animator's clock keeps running, so resuming seeks to the paused time and
	 * the pause is not played as a jump.
	 */
	private void togglePause() {
		if (mPaused) {
			mPaused = false;
			setTime(mLastTime);
		} else {
			mPaused = true;
		}
	}

	/**
	 * Seeks to the time: the scene shows it at once and the animator takes the time on its next
	 * update.
	 */
	public synchronized void setTime(double time) {
		if (!isActive()) {
			return;
		}
		moveScene(time);
		mLastTime = time;
		mNewSimTime = time;
		mUpdateTime = true;
	}

	public boolean isUpdateTime() {
		return mUpdateTime;
	}

	/**
	 * The sought time; taking it ends the seek.
	 */
	public synchronized double getNewSimeTime() {
		mUpdateTime = false;
		return mNewSimTime;
	}

	/**
	 * Applies the events up to the time; an earlier time rebuilds the scene.
	 */
	private void moveScene(double time) {
		if (time < mSceneTime) {
			rebuild(time);
			return;
		}
		// Events are taken in file order, so none is applied before one written ahead of it.
		List<Event> events = mReplications.get(mCurrent).events;
		while (mNextEvent < events.size() && events.get(mNextEvent).time <= time) {
			events.get(mNextEvent++).apply(this);
		}
		mSceneTime = time;
	}

	private void rebuild(double time) {
		mAnimator.clearAll();
		mItems.clear();
		mNextEvent = 0;
		mSceneTime = -Double.MAX_VALUE;
		moveScene(time);
	}

	/**
	 * Draws the slider, the controls under it and the legend.
	 */
	public void draw(Graphics2D g, int width, int height) {
		if (!isActive()) {
			return;
		}
		// The slider draws with a wide stroke; what is drawn after it gets the old one back.
		Stroke originalStroke = g.getStroke();
		mSlider.draw(g, mLastTime, width, height);
		g.setStroke(originalStroke);

		Font originalFont = g.getFont();
		g.setFont(mFont);
		int y = height - 75;
		mSlower = new Rectangle(width / 2 - 55, y, 30, 20);
		mPlay = new Rectangle(width / 2 - 15, y, 30, 20);
		mFaster = new Rectangle(width / 2 + 25, y, 30, 20);
		drawBox(g, mSlower, "<<", true);
		drawBox(g, mPlay, mPaused ? ">" : "||", true);
		drawBox(g, mFaster, ">>", true);

		// Boxed like the buttons, so the text shows on any background.
		FontMetrics fm = g.getFontMetrics();
		String time = String.format("%.2f / %.2f", mLastTime, getEndTime());
		drawBox(g, new Rectangle(100, y, fm.stringWidth(time) + 10, 20), time, false);
		String speed = "speed: x" + mSpeed;
		drawBox(g, new Rectangle(width / 2 + 65, y, fm.stringWidth(speed) + 10, 20), speed, false);
		g.setFont(originalFont);

		mLegend.draw(g, width, height);
	}

	private void drawBox(Graphics2D g, Rectangle r, String text, boolean button) {
		g.setColor(button && mHover != null && mHover.intersects(r) ? mBlue : mBackground);
		g.fillRoundRect(r.x, r.y, r.width, r.height, 5, 5);
		g.setColor(Color.BLACK);
		FontMetrics fm = g.getFontMetrics();
		g.drawString(text, r.x + (r.width - fm.stringWidth(text)) / 2,
				r.y + (r.height - fm.getHeight()) / 2 + fm.getAscent());
	}

	public void hover(Rectangle mouse) {
		mHover = mouse;
		mSlider.hover(mouse);
		mLegend.hover(mouse);
	}

	public void mouseClick(Rectangle mouse) {
		mSlider.mouseClick(mouse);
	}

	public ReplayLegend getLegend() {
		return mLegend;
	}

	/**
	 * Simulation time replayed in one second.
	 */
	public double getSpeed() {
		return mSpeed;
	}

	/**
	 * A pending seek is let through, so a seek made while paused is shown.
	 */
	public boolean isPaused() {
		return mPaused && !mUpdateTime;
	}

	public double getStartTime() {
		return isActive() ? mReplications.get(mCurrent).start : 0;
	}

	public double getEndTime() {
		return isActive() ? mReplications.get(mCurrent).end : 0;
	}

	/**
	 * One replication of a recording: its events in file order, and the span of its times.
	 */
	static class Replication {
		final String name;
		final ArrayList<Event> events = new ArrayList<>();
		double start = Double.MAX_VALUE;
		double end = -Double.MAX_VALUE;

		Replication(String name) {
			this.name = name;
		}

		/**
		 * @param lastTime the latest time the event shows something (e.g. an anim's end)
		 */
		void add(Event event, double lastTime) {
			events.add(event);
			start = Math.min(start, event.time);
			end = Math.max(end, Math.max(event.time, lastTime));
		}

		void addItem(double time, AnimItem item) {
			add(new ItemEvent(time, item), item.getEndTimeOfAllAnims());
		}

		void addAnim(double time, int itemId, Anim anim) {
			add(new AnimEvent(time, itemId, anim), anim.getEndTime());
		}

		void addUpdate(ItemUpdate update) {
			add(new UpdateEvent(update), update.getTime());
		}

		/**
		 * @param place an image's x, y, width and height
		 */
		void addBackground(double time, Object background, double... place) {
			add(new BackgroundEvent(time, background, place), time);
		}
	}

	abstract static class Event {
		final double time;

		Event(double time) {
			this.time = time;
		}

		abstract void apply(ReplayManager rm);
	}

	/**
	 * Registration of an item. The item read from the file is registered again on each rebuild, so
	 * the state it was read with (anims, id and the values updates change) is kept and restored.
	 */
	static class ItemEvent extends Event {
		private final AnimItem item;
		private final int id;
		private final ArrayList<Anim> anims;
		private final ArrayList<ItemUpdate> initial = new ArrayList<>();

		private static final RecordType[] KEPT = {
			RecordType.ITEM_CHANGE_VISIBLE, RecordType.ITEM_CHANGE_A_VISIBLE,
			RecordType.ITEM_CHANGE_ROTATION, RecordType.ITEM_CHANGE_INIT_R, RecordType.ITEM_CHANGE_AUTO_R,
			RecordType.ITEM_CHANGE_Z_INDEX, RecordType.ITEM_CHANGE_POSITION_ALIGNMENT,
			RecordType.ITEM_CHANGE_LABEL, RecordType.ITEM_CHANGE_TOOLTIP
		};

		ItemEvent(double time, AnimItem item) {
			super(time);
			this.item = item;
			id = item.getObjectID();
			anims = new ArrayList<>(item.getAnims());
			for (RecordType type : KEPT) {
				initial.add(new ItemUpdate(item, type, time));
			}
		}

		@Override
		void apply(ReplayManager rm) {
			// Unregistered first, so restoring the values does not touch the animator.
			item.setParent(null);
			item.setRegistered(id);
			item.setListOfAnims(new ArrayList<>(anims));
			for (ItemUpdate update : initial) {
				update.apply(item);
			}
			rm.mAnimator.register(item);
			rm.mItems.put(id, item);
		}
	}

	static class AnimEvent extends Event {
		private final int itemId;
		private final Anim anim;

		AnimEvent(double time, int itemId, Anim anim) {
			super(time);
			this.itemId = itemId;
			this.anim = anim;
		}

		@Override
		void apply(ReplayManager rm) {
			AnimItem item = rm.mItems.get(itemId);
			if (item != null) {
				item.addExistingAnim(anim);
			}
		}
	}

	static class UpdateEvent extends Event {
		private final ItemUpdate update;

		UpdateEvent(ItemUpdate update) {
			super(update.getTime());
			this.update = update;
		}

		@Override
		void apply(ReplayManager rm) {
			AnimItem item = rm.mItems.get(update.getItemId());
			if (item == null) {
				return;
			}
			update.apply(item);
			if (update.getType() == RecordType.ITEM_CHANGE_REMOVE) {
				rm.mItems.remove(update.getItemId());
			} else if (update.getType() == RecordType.ITEM_CHANGE_ID) {
				rm.mItems.remove(update.getItemId());
				rm.mItems.put(item.getObjectID(), item);
			}
		}
	}

	/**
	 * A background colour, or a background image (null: none) with its place and size.
	 */
	static class BackgroundEvent extends Event {
		private final Object background;
		private final double[] place;

		BackgroundEvent(double time, Object background, double[] place) {
			super(time);
			this.background = background;
			this.place = place;
		}

		@Override
		void apply(ReplayManager rm) {
			if (background instanceof Color) {
				rm.mAnimator.setBackground((Color) background);
			} else {
				rm.mAnimator.setBackgroundImage((BufferedImage) background, place[0], place[1], place[2], place[3]);
			}
		}
	}
}
