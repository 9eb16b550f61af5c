/*
 * These JUnit tests drive a basho2 sketch through a real sketch window. Each test starts the
 * sketch, halts its own animation loop and seeds its randomness, then calls draw directly and
 * posts mouse events. Results are checked through the sketch's fields and through pixels read back
 * from the screen. The helpers advance frames, post left-button events, scan a rectangle for green
 * text and reduce the frog list to one known frog.
 */
import static org.junit.Assert.*;

import java.util.HashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import ddf.minim.AudioSnippet;
import ddf.minim.javasound.JSMinim;
import processing.core.PApplet;
import processing.core.PImage;
import processing.event.MouseEvent;

// Runs under Xvfb: the sketch is started as main starts it, then its frames are stepped by hand.
public class basho2Test {

	basho2 s;

	@Before
	public void start() throws Exception {
		s = new basho2();
		PApplet.runSketch(new String[] { "basho2" }, s);
		// Waiting for the first frame means setup has run, so fields such as the cloud and the
		// sound arrays exist before the test uses them.
		while (s.frameCount < 1) {
			Thread.sleep(10);
		}
		// With the loop stopped, only step advances frames, so frame counts in the tests are
		// exact.
		s.noLoop();
		Thread.sleep(100); // let a frame already begun end
		// A fixed seed makes the sketch's random choices repeat from run to run.
		s.randomSeed(1);
	}

	@After
	public void end() {
		s.finished = true; // as exit() does: the host then calls dispose()
		s.frame.dispose();
	}

	void step(int frames) {
		for (int i = 0; i < frames; i++) {
			s.draw();
		}
	}

	void mouse(int action, int x, int y) {
		s.postEvent(new MouseEvent(null, 0, action, 0, x, y, PApplet.LEFT, 1));
	}

	/**
	 * The rectangle is half-open, covering x0 up to x1 and y0 up to y1. A pixel counts as text
	 * only when it is nearly pure green: red and blue under 16, green over 120. The scan stops at
	 * the first match.
	 */
	boolean textIn(int x0, int y0, int x1, int y1) {
		for (int x = x0; x < x1; x++) {
			for (int y = y0; y < y1; y++) {
				int c = s.get(x, y);
				if (s.red(c) < 16 && s.blue(c) < 16 && s.green(c) > 120) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Clearing the list first leaves this frog as the only one that collisions and scoring can
	 * touch.
	 */
	basho2.frog onlyFrogAt(int x, int y) {
		s.frogs.clear();
		basho2.frog f = s.new frog(x, y, "froglive.gif");
		s.frogs.add(f);
		return f;
	}

	@Test
	public void startShowsTitleAndCloudDrifts() {
		assertEquals(400, s.width);
		assertEquals(400, s.height);
		assertEquals(80, s.c.w);
		for (int i = 0; i < 4; i++) {
			assertNotNull(s.chomp[i]);
			assertNotNull(s.burn[i]);
		}
		step(1);
		assertTrue(textIn(100, 75, 250, 100));
		assertFalse(textIn(200, 355, 400, 385));
		int lo = 400, hi = 0;
		for (int i = 0; i < 300; i++) {
			step(1);
			lo = Math.min(lo, s.c.x);
			hi = Math.max(hi, s.c.x);
		}
		// The cloud is 80 wide, so its x swings up to 400 minus 80, which is 320, and back to near
		// 0.
		assertEquals(320, hi);
		assertTrue(lo >= 0 && lo < 3);
	}

	@Test
	public void clickStartsOneRound() {
		mouse(MouseEvent.CLICK, 200, 300);
		assertTrue(s.gamerunning);
		assertEquals(3, s.frogs.size());
		assertEquals(30, s.timer);
		assertEquals(0, s.score);
		step(1);
		assertTrue(textIn(20, 355, 150, 385));
		HashSet before = new HashSet(s.frogs);
		s.score = 2;
		mouse(MouseEvent.CLICK, 200, 300);
		assertEquals(before, s.frogs);
		assertEquals(2, s.score);
		assertEquals(30, s.timer);
	}

	@Test
	public void yoyoFollowsMouseBelowLine() {
		mouse(MouseEvent.MOVE, 200, 300);
		step(100);
		// The yoyo eases toward the mouse, so only closeness is checked after 100 frames.
		assertEquals(200, s.y.x + 20, 2);
		assertEquals(300, s.y.y + 20, 10);
		mouse(MouseEvent.MOVE, 200, 0);
		for (int i = 0; i < 100; i++) {
			step(1);
			assertTrue(s.y.y >= s.liney);
		}
		// A mouse at the top edge is clamped to the line, and the yoyo rests there.
		assertEquals(150, s.y.y);
	}

	@Test
	public void yoyoBashesFrogAndFrogsBounce() {
		mouse(MouseEvent.MOVE, 200, 300);
		step(100);
		basho2.frog f = onlyFrogAt(s.y.x, s.y.y);
		mouse(MouseEvent.MOVE, 200, 200);
		step(1);
		assertTrue(f.ys < -1);
		assertEquals(s.y.ys, f.ys, 0);
		assertEquals(s.y.xs, f.xs, 0);

		// Each call to bounds runs at a different edge: left, top right, and bottom.
		f = s.new frog(-5, 100, "froglive.gif");
		f.xs = -2;
		f.bounds();
		assertEquals(2, f.xs, 0);
		f = s.new frog(330, -3, "froglive.gif");
		f.xs = 2;
		f.ys = -4;
		f.bounds();
		assertEquals(-2, f.xs, 0);
		assertEquals(2, f.ys, 0);
		f = s.new frog(100, 365, "froglive.gif");
		f.ys = 3;
		f.bounds();
		assertEquals(-3, f.ys, 0);
	}

	@Test
	public void overlapIsPixelExact() {
		basho2.frog f = s.new frog(100, 200, "froglive.gif");
		PImage half = s.createImage(40, 40, PApplet.ARGB);
		for (int i = 0; i < half.pixels.length; i++) {
			// The left 20 columns are opaque and the right 20 are transparent.
			half.pixels[i] = i % 40 < 20 ? 0xff00ff00 : 0;
		}
		f.img[0] = half;
		s.y.y = 200;
		s.y.x = 125;
		// At x 125 the two boxes overlap, but no opaque pixels meet, so the test is per pixel.
		assertFalse(s.y.overlap(f));
		s.y.x = 115;
		assertTrue(s.y.overlap(f));
		s.y.x = 141;
		assertFalse(s.y.overlap(f));
	}

	@Test
	public void frogInCloudScoresAndIsReplaced() {
		mouse(MouseEvent.CLICK, 0, 0);
		basho2.frog f = onlyFrogAt(s.c.x + 20, 25);
		step(1);
		assertEquals(1, s.score);
		assertEquals(1, s.frogs.size());
		assertFalse(s.frogs.contains(f));
	}

	@Test
	public void frogInFireCostsAPointAndFallsDead() {
		mouse(MouseEvent.CLICK, 0, 0);
		// The frog is put in the top corner farthest from the cloud.
		onlyFrogAt(s.c.x > 160 ? 0 : 320, 5);
		step(1);
		assertEquals(-1, s.score);
		assertTrue(s.frogs.isEmpty());
		assertEquals(1, s.deadfrogs.size());
		step(100);
		assertTrue(s.deadfrogs.isEmpty());
		assertEquals(1, s.frogs.size());
	}

	@Test
	public void noRoundNoScoreNoNewFrog() {
		onlyFrogAt(s.c.x + 20, 25);
		step(1);
		assertTrue(s.frogs.isEmpty());
		onlyFrogAt(s.c.x > 160 ? 0 : 320, 5);
		step(100);
		assertEquals(0, s.score);
		assertTrue(s.frogs.isEmpty());
		assertTrue(s.deadfrogs.isEmpty());
	}

	@Test
	public void timerEndsRoundAndShowsLastScore() {
		mouse(MouseEvent.CLICK, 0, 0);
		s.frogs.clear();
		// The timer drops one every 50 frames, so the round's 30 units end on frame 1500.
		step(50);
		assertEquals(29, s.timer);
		s.score = 2;
		step(1449);
		assertTrue(s.gamerunning);
		step(1);
		assertFalse(s.gamerunning);
		assertTrue(textIn(200, 355, 400, 385));
	}

	@Test(timeout = 5000)
	public void shutdownClosesSnippets() throws Exception {
		final int[] closed = { 0 };
		// Eight snippets that count their close calls replace both arrays. Setting finished alone
		// must close all of them before the timeout.
		JSMinim sound = new JSMinim(s);
		for (int i = 0; i < 8; i++) {
			AudioSnippet a = new AudioSnippet(sound.getAudioRecording("burn1.mp3")) {
				public void close() {
					closed[0]++;
					super.close();
				}
			};
			(i < 4 ? s.chomp : s.burn)[i % 4] = a;
		}
		s.finished = true;
		while (closed[0] < 8) {
			Thread.sleep(10);
		}
	}
}
