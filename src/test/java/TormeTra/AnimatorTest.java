/*
 * Tests the animator's live clock, its background drawing and its render loop. updateFor calls
 * update in a loop for a given span of wall time, so simulation time advances at the speed that
 * was set. The tests check that a step given to animateFor locks the host until its end time is
 * reached, and that a pause stops the clock. They also check that a zoom scales both the place and
 * the size of the background image, and that the loop keeps to the frame cap.
 */
package TormeTra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import OSPABA.Simulation;

import java.awt.image.BufferedImage;

import javax.swing.JFrame;

import org.junit.jupiter.api.Test;

class AnimatorTest {

	private static void updateFor(Animator animator, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			animator.update();
			// The short sleep lets wall time pass between updates, so each call advances the clock
			// a little.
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
		// The step of 2 units therefore takes 0.2 s of wall time, well within the 400 ms given
		// below.
		animator.setSimSpeed(1, 0.1); // one time unit in 0.1 s

		animator.animateFor(0, 2);
		// The animator stays locked until time reaches the step's end of 2.
		assertTrue(animator.isLocked());
		animator.pause();
		updateFor(animator, 100);
		// During the 100 ms pause the clock must not move from 0.
		assertEquals(0, animator.getInternalSimTime());

		animator.resume();
		updateFor(animator, 400);
		assertFalse(animator.isLocked());
		assertEquals(2, animator.getInternalSimTime(), 0.1);
		// The item moves 100 over 4 units, so at time 2 it is at about x 50; the tolerance allows
		// for timing.
		assertEquals(50, item.getPosition(animator.getInternalSimTime()).getX(), 3);
	}

	@Test
	void stepBeforeAnySpeedDoesNotHoldTheHost() {
		Simulation simulation = new Simulation();
		simulation.setRunning(true);
		Animator animator = new Animator(simulation);
		animator.animateFor(0, 2);
		// With no speed set, the first update must release the lock instead of holding the host at
		// the step.
		animator.update();
		assertFalse(animator.isLocked());
	}

	@Test
	void backgroundImageKeepsItsPlaceAndSizeUnderTheItemsWhenZoomed() {
		Animator animator = new Animator(new Simulation());
		BufferedImage red = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
		red.getGraphics().fillRect(0, 0, 4, 4);
		animator.setBackgroundImage(red, 50, 40, 10, 10);
		animator.zoomFactor = 2;
		animator.transform();
		BufferedImage canvas = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
		animator.drawBackgroundImage(canvas.createGraphics());
		// The 10x10 image placed at (50, 40) and zoomed by 2 covers x 100..119 and y 80..99, so
		// (95, 75) outside it stays black.
		assertEquals(0xff000000, canvas.getRGB(95, 75));
		assertEquals(red.getRGB(0, 0), canvas.getRGB(100, 80));
		assertEquals(red.getRGB(0, 0), canvas.getRGB(119, 99));
	}

	@Test
	void renderLoopKeepsToMaxFps() throws Exception {
		// A one-element array lets the anonymous subclass count frames in a variable the test can
		// read.
		int[] frames = {0};
		Animator animator = new Animator(new Simulation()) {
			@Override
			protected void draw() {
				frames[0]++;
			}
		};
		// Max FPS is a shared setting, so it is saved here and put back after the run.
		int maxFps = Settings.getInstance().getMaxFps();
		Settings.getInstance().setMaxFps(20);
		JFrame frame = new JFrame();
		frame.add(animator);
		frame.setSize(300, 200);
		frame.setVisible(true);
		// The first 600 ms let the loop start up before frames are counted.
		Thread.sleep(600);
		int start = frames[0];
		Thread.sleep(1000);
		int perSecond = frames[0] - start;
		frame.dispose();
		Settings.getInstance().setMaxFps(maxFps);
		// A 20 fps cap gives at most 21 frames in one second, allowing one at the edge, and more
		// than 10 shows the loop really runs.
		assertTrue(perSecond > 10 && perSecond <= 21, perSecond + " frames a second");
	}
}
