/*
 * Tests the anim list an item keeps, and how a position is interpolated along a path at a given
 * time or share of the path. Anims are kept ordered by end time, and the current anim is the one
 * still running or else the last one that has finished. A path is walked by length along its
 * points, and shares below 0, above 1 or NaN are clamped to an end. The last test writes an item
 * with a plain path and a GIS path and reads it back, checking that each path keeps its class.
 */
package TormeTra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;

import DorraTro.AnimGISPath;

import java.awt.geom.Point2D;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

class AnimPathTest {

	private static Point2D p(double x, double y) {
		return new Point2D.Double(x, y);
	}

	@Test
	void animsKeepEndTimeOrderAndTheCurrentOneHoldsThroughGaps() {
		AnimItem item = new AnimItem();
		AnimPath path = new AnimPath(0, 0, 10, 0);
		// Each Anim takes its start time and then its duration, so this one runs from 20 to 30,
		// early from 0 to 5, mid from 10 to 15, and midToo from 15 to 15.
		Anim late = new Anim(path, 20, 10);
		Anim early = new Anim(path, 0, 5);
		Anim mid = new Anim(path, 10, 5);
		Anim midToo = new Anim(path, 15, 0); // same end time as mid: goes after it
		item.insertAnim(late);
		item.insertAnim(mid);
		item.insertAnim(early);
		item.insertAnim(midToo);

		// The anims were inserted in a different order but come out sorted by end time as 5, 15,
		// 15 and 30, with the tie kept in insertion order.
		assertEquals(List.of(early, mid, midToo, late), item.getAnims());
		assertSame(item, mid.getParent());
		assertSame(early, item.getCurrentAnim(-1)); // before all
		assertSame(early, item.getCurrentAnim(7)); // gap: the finished one holds
		assertSame(mid, item.getCurrentAnim(12));
		// At 17 midToo has ended and late has not started, so midToo, the last one finished, is
		// still current.
		assertSame(midToo, item.getCurrentAnim(17));
		assertSame(late, item.getCurrentAnim(40)); // after all
	}

	@Test
	void positionsBeforeAlongAndAfterPaths() {
		AnimItem item = new AnimItem();
		item.setPosition(0, 0); // zero-length anim at time 0
		item.moveTo(10, 10, 100, 0);
		// At time 0 the zero-length anim gives a NaN share, which yields the path's last point,
		// here (0, 0).
		assertEquals(p(0, 0), item.getPositionInTime(0)); // NaN share of the zero-length anim
		assertEquals(p(0, 0), item.getPositionInTime(5));
		// moveTo runs from time 10 over a duration of 10, so at time 15 it is halfway to 100.
		assertEquals(p(50, 0), item.getPositionInTime(15));
		assertEquals(p(100, 0), item.getPositionInTime(30));

		// interpolated by length along the points
		AnimPath bent = new AnimPath(new Point2D[] { p(0, 0), p(10, 0), p(10, 30) });
		// The path is 10 + 30 = 40 long, so half of it is 20 along: all 10 of the first leg, then
		// 10 up the second.
		assertEquals(p(10, 10), bent.getPosition(0.5));
		assertEquals(p(0, 0), bent.getPosition(-0.5));
		assertEquals(p(10, 30), bent.getPosition(1.5));
		// NaN yields the last point, the same as a share above 1.
		assertEquals(p(10, 30), bent.getPosition(Double.NaN));
		assertEquals(p(3, 4), new AnimPath(new double[][] { { 3, 4 } }).getPosition(0.5));

		// the two-point form, then grown into a list
		AnimPath line = new AnimPath(0, 0, 10, 0);
		// The two-point form works like a single leg, so a share of 0.25 of 10 gives 2.5.
		assertEquals(p(2.5, 0), line.getPosition(0.25));
		line.addPoint(p(10, 10));
		assertEquals(p(10, 10), line.lastPoint());
		// With the new point the path is 20 long, so a share of 0.75 is 15 along, which is 5 up
		// the new leg.
		assertEquals(p(10, 5), line.getPosition(0.75));
	}

	@Test
	void aWrittenItemReadsBackWithItsAnimsAndPathKinds() throws IOException {
		AnimItem item = new AnimItem();
		item.startAnim(0, 10, new AnimPath(new double[][] { { 0, 0 }, { 10, 0 }, { 10, 30 } }));
		item.startAnim(10, 5, new AnimGISPath(48.1, 17.1, 48.2, 17.2));
		File file = Files.createTempFile("anim", ".bin").toFile();
		file.deleteOnExit();
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
			item.write(out);
		}

		AnimItem back = new AnimItem();
		try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
			back.read(in);
			// The whole file must be consumed by the read.
			assertEquals(in.length(), in.getFilePointer());
		}
		Anim first = back.getAnims().get(0);
		Anim second = back.getAnims().get(1);
		assertEquals(AnimPath.class, first.getPath().getClass());
		assertEquals(p(10, 10), first.getPath().getPosition(0.5));
		assertInstanceOf(AnimGISPath.class, second.getPath());
		assertEquals(10, second.getStartTime());
		// The second anim started at 10 with a duration of 5, so it ends at 15.
		assertEquals(15, second.getEndTime());
		// Points are stored in the order they were given, with latitude 48.2 as x and longitude
		// 17.2 as y.
		assertEquals(p(48.2, 17.2), second.getPath().lastPoint());
	}
}
