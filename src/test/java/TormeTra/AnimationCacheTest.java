/*
 * Tests recording a run to a file and replaying it. record() drives a live animator over two
 * replications and stamps each change with the animator's time, and replay() loads the file into a
 * new animator and waits for the load to finish. The replay manager is then sought forward and
 * back, and each item is checked to appear, change or vanish at its recorded time. It also checks
 * the pause and resume controls, a press on the legend that switches to the other replication, and
 * that an unreadable file ends loading without touching the current scene.
 */
package TormeTra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import DorraTro.tools.DrawTools;

import OSPABA.Simulation;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AnimationCacheTest {

	@TempDir
	Path tmp;

	/**
	 * These IDs are filled in by record() and used by the tests to look the items up again in the
	 * replay.
	 */
	private int shapeId, textId, imageId;

	/**
	 * Replication 1: a shape moving 0..10 from x 0 to 100, hidden and labelled at 5; a text
	 * registered at 2, moving 2..6 from x 10 to 50, its id changed to 77 at 4, removed at 6.
	 * Replication 2: a red image at (7, 8), and over a background image at (50, 450), 8x8.
	 */
	private File record() {
		Animator live = new Animator(new Simulation());
		File file = tmp.resolve("run.bin").toFile();
		// Recording starts before any item is registered, so every registration ends up in the
		// file.
		live.record(file);

		AnimShapeItem shape = new AnimShapeItem(AnimShape.CIRCLE);
		shape.startAnim(0, 10, 0, 0, 100, 0);
		live.register(shape);
		shapeId = shape.getObjectID();

		// Setting the time directly stamps each following change with that time, with no clock
		// running.
		live.internalSimTime = 2;
		AnimTextItem text = new AnimTextItem("hello");
		text.setPosition(10, 0);
		live.register(text);
		textId = text.getObjectID();
		// The text moves from x 10 at time 2 to x 50 at time 6.
		text.moveTo(2, 4, 50, 0);
		live.internalSimTime = 4;
		text.setObjectID(77);
		live.internalSimTime = 5;
		shape.setVisible(false);
		shape.setLabel("late");
		live.internalSimTime = 6;
		text.remove();

		live.replicationFinished();
		// This ends replication 1 and starts replication 2, so the image and background below
		// belong only to the second one.
		live.prepareReplication();
		BufferedImage red = new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB);
		red.setRGB(1, 1, Color.RED.getRGB());
		live.setBackgroundImage(red, 50, 450, 8, 8);
		AnimImageItem image = new AnimImageItem();
		image.setImage(red);
		image.setPosition(7, 8);
		live.register(image);
		imageId = image.getObjectID();
		live.stopRecording();
		return file;
	}

	private static Animator replay(File file) throws InterruptedException {
		Animator replay = new Animator(new Simulation());
		// Loading is announced before the load starts, and join waits until the file has been read
		// completely.
		DrawTools.startLoading();
		replay.getAnimCache().loadBinaryFiles(List.of(file)).join();
		return replay;
	}

	private static BufferedImage draw(ReplayManager rm) {
		BufferedImage canvas = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = canvas.createGraphics();
		Stroke stroke = g.getStroke();
		rm.draw(g, 800, 600);
		// Drawing the controls must not leave its own stroke on the Graphics it was given.
		assertEquals(stroke, g.getStroke(), "what is drawn after the controls keeps its stroke");
		g.dispose();
		return canvas;
	}

	@Test
	void recordedRunIsReplayedAtItsTimesForwardAndBack() throws Exception {
		Animator replay = replay(record());
		ReplayManager rm = replay.getReplayManager();
		assertTrue(replay.getAnimCache().isReplaying());
		assertEquals(2, rm.getReplications().size());
		assertEquals(0, rm.getStartTime());
		assertEquals(10, rm.getEndTime());
		assertEquals(0, rm.getNewSimeTime(), "the load seeks to the start");

		draw(rm);
		rm.update(5, false, null);
		// With no mouse over the bar the knob follows the time: 5 of the span 0..10 puts it in the
		// middle of the 800-pixel width, at x 400.
		assertEquals(Color.WHITE.getRGB(), draw(rm).getRGB(400, 492), "the knob follows the time with no mouse");
		rm.setTime(1);
		// Reading the new time consumes the seek that setTime made.
		rm.getNewSimeTime();
		rm.update(1, false, null);
		AnimItem shape = replay.getAnim(shapeId);
		// The shape moves 100 over 10 time units, so at time 1 it is at x 10.
		assertEquals(10, shape.getPositionInTime(1).getX(), 1e-9);
		assertNull(replay.getAnim(textId), "not registered before 2");

		rm.update(3, false, null);
		AnimItem text = replay.getAnim(textId);
		assertEquals("hello", ((AnimTextItem) text).getText());
		// The text covers 40 between times 2 and 6, so at 3 it is a quarter of the way, at x 20.
		assertEquals(20, text.getPositionInTime(3).getX(), 1e-9);

		rm.update(4.5, false, null);
		assertSame(text, replay.getAnim(77));
		// After the change at time 4 the item is found only under its new ID 77.
		assertNull(replay.getAnim(textId));

		rm.update(5.5, false, null);
		assertFalse(shape.isVisible());
		assertEquals("late", shape.getLabel());

		rm.update(7, false, null);
		assertNull(replay.getAnim(77));
		assertFalse(replay.getAnimItems().contains(text));

		// back before the text's registration and the shape's change
		rm.setTime(1);
		assertNull(replay.getAnim(textId));
		assertNull(replay.getAnim(77));
		assertTrue(replay.getAnimItems().contains(shape));
		assertTrue(shape.isVisible());
		assertNotEquals("late", shape.getLabel());

		rm.setTime(4.5);
		assertSame(text, replay.getAnim(77));
		// At 4.5 the text is 2.5 of its 4 time units along: 10 + 40 * 2.5 / 4 = 35.
		assertEquals(35, text.getPositionInTime(4.5).getX(), 1e-9);

		// a seek is taken once
		assertTrue(rm.isUpdateTime());
		assertEquals(4.5, rm.getNewSimeTime());
		assertFalse(rm.isUpdateTime());

		// a press on the legend's second row replays replication 2 from its start
		draw(rm);
		assertTrue(rm.getLegend().update(true, new Rectangle(785, 82, 2, 2)));
		// Replication 2 has no shape, so the replication 1 item is gone after the switch.
		assertNull(replay.getAnim(shapeId));
		AnimImageItem image = (AnimImageItem) replay.getAnim(imageId);
		assertEquals(Color.RED.getRGB(), image.getImage().getRGB(1, 1));
		assertEquals(7, image.getPositionInTime(0).getX(), 1e-9);
		assertEquals(8, image.getPositionInTime(0).getY(), 1e-9);
		assertEquals(50, replay.backgroundX);
		assertEquals(450, replay.backgroundY);
		// The background is scaled to its given size of 8x8, not to the 4x4 image it came from.
		assertEquals(8, replay.scaledBckImage.getWidth());
	}

	@Test
	void animatorTakesReplayTimeAndPauseDoesNotJump() throws Exception {
		Animator replay = replay(record());
		ReplayManager rm = replay.getReplayManager();

		rm.setTime(3);
		replay.update();
		// update takes the replay's seek time as the animator's time, within the 0.1 tolerance.
		assertEquals(3, replay.getInternalSimTime(), 0.1);
		// The animator's update consumes the seek.
		assertFalse(rm.isUpdateTime());

		draw(rm);
		Rectangle play = new Rectangle(390, 530, 2, 2);
		// A press on the play button at (390, 530) is handled and pauses the replay; the following
		// release changes nothing.
		assertTrue(rm.update(3, true, play));
		assertTrue(rm.isPaused());
		rm.update(3, false, play);

		// a seek while paused is let through once
		rm.setTime(2);
		// While paused, setTime lifts the pause until its new time has been read once, and then
		// the pause holds again.
		assertFalse(rm.isPaused());
		rm.getNewSimeTime();
		assertTrue(rm.isPaused());

		rm.update(2, true, play);
		assertFalse(rm.isPaused());
		assertTrue(rm.isUpdateTime(), "resuming seeks to the paused time");
		// Resuming seeks to the time at which the replay was paused.
		assertEquals(2, rm.getNewSimeTime());
	}

	@Test
	void unreadableFileEndsLoadingAndKeepsScene() throws Exception {
		Animator animator = new Animator(new Simulation());
		AnimShapeItem kept = new AnimShapeItem(AnimShape.SQUARE);
		animator.register(kept);
		Path bad = tmp.resolve("broken.bin");
		// These seven bytes do not form a readable recording.
		Files.write(bad, new byte[] {0, 1, 'x', 0, 0, 0, 99});

		int loading = DrawTools.getInstance().getLoading();
		animator.chceckFiles(List.of(bad.toFile()));
		long deadline = System.currentTimeMillis() + 5000;
		// The check runs asynchronously, so the test polls for up to five seconds until the
		// loading count is back where it was.
		while (DrawTools.getInstance().getLoading() != loading && System.currentTimeMillis() < deadline) {
			Thread.sleep(10);
		}
		assertEquals(loading, DrawTools.getInstance().getLoading());
		assertFalse(animator.isReplaying());
		// A failed load must leave the animator out of replay and keep the item already
		// registered.
		assertTrue(animator.getAnimItems().contains(kept));
	}
}
