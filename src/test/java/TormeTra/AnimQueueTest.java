package TormeTra;

import static org.junit.jupiter.api.Assertions.assertEquals;

import OSPABA.Simulation;

import org.junit.jupiter.api.Test;

class AnimQueueTest {

	private static AnimShapeItem item(double width) {
		AnimShapeItem item = new AnimShapeItem(AnimShape.CIRCLE);
		item.setWidth(width);
		item.setPosition(200, 0);
		return item;
	}

	@Test
	void itemsCloseUpByTheDepartedSizeAndInsertsWithoutAnimatorKeepTheLists() {
		Simulation simulation = new Simulation();
		AnimQueue queue = new AnimQueue(new Animator(simulation), 0, 0, 100, 0, 10);
		AnimShapeItem big = item(30), small = item(10);

		// inserted while the animation is off: the tail and the end times keep pace
		queue.insert(big);
		assertEquals(1, queue.animEndTimes.size());
		assertEquals(32, queue.currentX, 1e-9);

		simulation.setAnimatorExists(true);
		queue.insert(small);
		queue.removeFirst();
		// the small item takes the front slot left by the big one, the tail is right behind it
		assertEquals(0, small.getPositionInTime(1000).getX(), 1e-9);
		assertEquals(12, queue.currentX, 1e-9);
		assertEquals(1, queue.animEndTimes.size());
	}
}
