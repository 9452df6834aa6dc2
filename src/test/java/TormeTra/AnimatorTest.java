package TormeTra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import OSPABA.Simulation;

import org.junit.jupiter.api.Test;

class AnimatorTest {

	private static void updateFor(Animator animator, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			animator.update();
			Thread.sleep(2);
		}
	}

	@Test
	void animateForPlaysTheStepAndPauseHoldsTime() throws Exception {
		Simulation simulation = new Simulation();
		simulation.setRunning(true);
		Animator animator = new Animator(simulation);
		AnimShapeItem item = new AnimShapeItem(AnimShape.CIRCLE);
		item.startAnim(0, 4, 0, 0, 100, 0);
		animator.register(item);
		animator.setSimSpeed(1, 0.1); // one time unit in 0.1 s

		animator.animateFor(0, 2);
		assertTrue(animator.isLocked());
		animator.pause();
		updateFor(animator, 100);
		assertEquals(0, animator.getInternalSimTime());

		animator.resume();
		updateFor(animator, 400);
		assertFalse(animator.isLocked());
		assertEquals(2, animator.getInternalSimTime(), 0.1);
		assertEquals(50, item.getPosition(animator.getInternalSimTime()).getX(), 3);
	}
}
