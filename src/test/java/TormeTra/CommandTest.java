/*
 * Tests timed commands on items and on the animator, together with the queue built on them. A
 * one-shot command fires on the first update at or past its time and then leaves the command list.
 * A rotation is spread over its duration and ends exactly at its target angle. The two further
 * tests check that a cleared item stays where it was last drawn and moves on from there, and that
 * queued items line up, move up when the first one leaves, and enter by a given end time.
 */
package TormeTra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import OSPABA.Simulation;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class CommandTest {

	@Test
	void commandsFireOnceTheirTimeIsReachedAndEnd() {
		Animator animator = new Animator(new Simulation());
		AnimShapeItem item = new AnimShapeItem(AnimShape.CIRCLE);
		animator.register(item);
		item.setLabel("ready", 5);
		item.setSizeLater(30, 5);
		// The rotation spreads 90 degrees over 0..4, which is 22.5 per time unit.
		item.rotate(0, 4, 90); // RotateCommand over 0..4
		item.remove(8);

		item.update(1);
		assertEquals(22.5, item.getRotation(), 1e-9);
		assertNull(item.getLabel());
		// At time 1 nothing is due, so all four commands are still pending: the label, the size,
		// the rotation and the removal.
		assertEquals(4, item.getCommands().size());
		item.update(4.5); // the last slice ends with the duration
		// The rotation stops at 90 even though 4.5 is past its end, and then it leaves the list.
		assertEquals(90, item.getRotation(), 1e-9);
		assertEquals(3, item.getCommands().size()); // the rotation has ended
		item.update(6); // past their time, the one-shots fire and leave
		assertEquals("ready", item.getLabel());
		assertEquals(30, item.getSize());
		// Only the removal at 8 is left.
		assertEquals(1, item.getCommands().size());
		int id = item.getObjectID();
		item.update(8);
		assertFalse(item.isRegistered());
		assertNull(animator.getAnim(id));

		AnimItem later = new AnimItem();
		animator.registerLater(later, 3);
		animator.internalSimTime = 2;
		animator.updateCommands();
		assertFalse(later.isRegistered());
		animator.internalSimTime = 3;
		animator.updateCommands();
		assertTrue(later.isRegistered());
		// Once registerLater has fired at 3, the animator's own command list is empty.
		assertTrue(animator.getCommands().isEmpty());
	}

	@Test
	void clearedItemStaysWhereItWasDrawnAndMovesOnFromThere() {
		Animator animator = new Animator(new Simulation());
		AnimShapeItem item = new AnimShapeItem(AnimShape.CIRCLE);
		item.startAnim(0, 10, 0, 0, 100, 0);
		animator.register(item);
		item.clear(4);
		Graphics2D g = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB).createGraphics();
		// The item is drawn at time 4, where it is at x 40, and update applies the clear at that
		// same time.
		item.drawItem(g, 4);
		item.update(4);

		// After the clear the item stays at x 40 instead of going on toward 100.
		assertEquals(new Point2D.Double(40, 0), item.getPositionInTime(6));
		item.moveTo(6, 2, 40, 20); // before the cleared anim's end
		assertEquals(new Point2D.Double(40, 10), item.getPositionInTime(7));
	}

	/**
	 * These fields are shared by at() and waiting() within the queue test.
	 */
	private Animator animator;
	private AnimQueue queue;

	private void at(double time) {
		animator.internalSimTime = time;
		// The queue's commands run on its proxy, so it must be updated together with the
		// animator's time.
		queue.proxy.update(time);
	}

	private AnimShapeItem waiting() {
		AnimShapeItem item = new AnimShapeItem(AnimShape.SQUARE); // 10 wide
		item.setPosition(200, 0);
		animator.register(item); // the queue tells items by their ids
		return item;
	}

	@Test
	void queueItemsLineUpAndMoveUpWhenTheFirstLeaves() {
		Simulation simulation = new Simulation();
		// The simulation reports an animator, so the queue animates its inserts as moves.
		simulation.setAnimatorExists(true);
		animator = new Animator(simulation);
		queue = new AnimQueue(animator, 0, 0, 100, 0, 10); // 100 long: 10 time units
		AnimShapeItem a = waiting(), b = waiting(), c = waiting();
		queue.insert(a, 0);
		queue.insert(b, 0);
		queue.removeFirst(40);
		queue.insert(c, 50, 55);

		at(0);
		assertEquals(new Point2D.Double(0, 0), a.getPositionInTime(30));
		// The front slot is at 0, and the next one is one item size of 10 plus a gap of 2 further
		// on.
		assertEquals(new Point2D.Double(12, 0), b.getPositionInTime(30)); // size 10 + gap 2
		at(39);
		assertEquals(new Point2D.Double(12, 0), b.getPositionInTime(45)); // removal not yet due
		at(40);
		assertFalse(queue.contains(a));
		// b covers 12 at speed 10, taking 1.2 time units, so at 40.6 it has moved halfway, to x 6.
		assertEquals(new Point2D.Double(6, 0), b.getPositionInTime(40.6)); // moves up over 1.2
		assertEquals(new Point2D.Double(0, 0), b.getPositionInTime(42));
		at(50);
		// c moves from x 200 to its slot at 12 between 50 and 55, so at 52.5 it is at 200 - 188 /
		// 2 = 106.
		assertEquals(new Point2D.Double(106, 0), c.getPositionInTime(52.5)); // in by the given end
		assertEquals(new Point2D.Double(12, 0), c.getPositionInTime(55));
		// Every queued command has been carried out by time 50.
		assertTrue(queue.proxy.getCommands().isEmpty());
	}
}
