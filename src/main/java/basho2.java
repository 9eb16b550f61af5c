/*
 * A Processing sketch game in which a mouse-driven yoyo knocks frogs around, and the cloud
 * drifting across the top eats any frog it touches. Each frame, draw() advances a one-second
 * countdown, moves the cloud and yoyo, then moves every frog and tests it against the cloud, the
 * burn line and the yoyo. Collisions use pixel-exact overlap from sprite. An eaten frog scores a
 * point. A frog rising above the burn line loses a point and becomes a falling deadfrog. Lost
 * frogs are respawned only while a game is running. The constructor must fill fps and the sound
 * arrays before setup() runs.
 */
import ddf.minim.AudioSnippet;
import ddf.minim.Minim;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;

import processing.core.PApplet;
import processing.core.PImage;

public class basho2 extends PApplet {

	cloud c;
	yoyo y;

	HashSet frogs;
	HashSet deadfrogs;

	int frogcount ;

	AudioSnippet[] chomp;
	AudioSnippet[] burn;
	Minim minim;

	float liney ;
	float burnliney ;
	int fps ;
	int timer ;
	int smalltimer ;
	int score ;
	boolean gamerunning ;
	int ctr ;
	
	public void setup() {
		
		size(400, 400);
		
        minim = new Minim(this);
		// fps comes from the constructor (50), so smalltimer in draw() counts one second's worth
		// of frames.
		frameRate(fps);
		textFont(loadFont("AkbarPlain-30.vlw"), 30);
		c = new cloud(200, 20, "cloud.gif");
		y = new yoyo(229, 200, "yoyo.gif");
		deadfrogs = new HashSet();
		// One loop fills both arrays, so chomp and burn must have the same length: four each,
		// loading ribbit1..4.mp3 and burn1..4.mp3.
		for (int i = 0; i < chomp.length; i++) {
			chomp[i] = minim.loadSnippet("ribbit" + (i + 1) + ".mp3");
			burn[i] = minim.loadSnippet("burn" + (i + 1) + ".mp3");
		}
		
		
	}
	public void gameoff() {
		gamerunning = false;
	}
	/**
	 * Starts a round: fresh frog sets, frogcount spawned frogs and a 30-second clock.
	 */
	public void gameon() {
		deadfrogs = new HashSet();
		frogs = new HashSet();
		for (int i = 0; i < frogcount; i++) {
			addFrog();
		}
		gamerunning = true;
		timer = 30;
		smalltimer = 0;
		score = 0;
	}
	
	// our cleanup function
	public void dispose() {
		// always close Minim audio classes when you are done with them
		for (int i = 0; i < chomp.length; i++) {
			chomp[i].close();
			burn[i].close();
		}
		super.dispose();
	}
	public void mouseClicked() {
		if (!gamerunning) {
			gameon();
		}
	}

	
	@Override
	public void draw() {
		background(128, 128, 200);
		smalltimer++;
		if (smalltimer >= fps) {
			smalltimer = 0;
			timer--;
		}
		// gameoff() fires only when timer is exactly 0. While stopped, timer keeps counting below
		// zero until gameon() resets it to 30.
		if (timer == 0) {
			gameoff();
		}
		stroke(100, 100, 170);
		line(0, liney, width, liney);
		stroke(170, 100, 100);
		line(0, burnliney, width, burnliney);
		ctr++;
		fill(0, 128, 0);

		if (!gamerunning) {
			text("click to play", 20, 70);
			text("BASHO 2", 100, 100);
			text("use magic sun yoyo", 100, 180);
			text("to bash froggies", 100, 210);
			text("to heavenly award", 100, 240);
			text("(not to be letting", 100, 270);
			text("(froggy hit high sky", 100, 300);
			text("  of fire!) ", 100, 330);
			if (score != 0) {
				text("last score:" + score, 200, 380);
			}
		} else {
			text("time:" + timer, 20, 380);
			text("froggies:" + score, 200, 380);

		}
		c.move();
		c.bounds();
		y.move();
		y.bounds();
		y.draw();
		c.draw();
		// Counts frogs lost this frame; the loop at the end spawns that many replacements.
		int thisround = 0;
		for (Iterator i = frogs.iterator(); i.hasNext();) {
			frog f = (frog) i.next();
			f.bounds();

			f.move();

			// The iterator's own remove() lets the set shrink mid-loop without a
			// ConcurrentModificationException. Frogs still play on the title screen, but score
			// changes only while running.
			if (c.overlap(f)) {
				i.remove();
				thisround++;
				int index = (int) random(chomp.length);
				chomp[index].rewind();

				chomp[index].play();
				if (gamerunning) {

					score++;
				}
			} else {
				// burnliney is 10, so a frog whose top edge rises above y=10 burns.
				if (f.y < burnliney) {
					int index = (int) random(burn.length);
					burn[index].rewind();
					burn[index].play();
					if (gamerunning) {
						score--;
					}

					deadfrogs.add(new deadfrog(f));
					i.remove();
				}
			}
			// The frog is drawn even when it was just removed, so it shows for one final frame.
			f.draw();
			// On contact the frog takes the yoyo's velocity, which is how the player flings it.
			if (y.overlap(f)) {
				f.xs = y.xs;
				f.ys = y.ys;
			}

		}

		for (Iterator i = deadfrogs.iterator(); i.hasNext();) {
			deadfrog d = (deadfrog) i.next();
			d.move();
			d.draw();
			// A burned frog is replaced only once its corpse falls below the window, not when it
			// burns.
			if (d.y > height) {
				thisround++;

				i.remove();
			}
		}
		if (gamerunning) {
			for (int i = 0; i < thisround; i++) {
				addFrog();
			}

		}
	}
	public void addFrog() {
		// Gives a spawn height between liney (150) and height (400).
		float randomY = liney + random(height - liney);
		float randomSpeed = random(10);
		float mx = 3;
		float dx = 0, dy = 0;
		float xs = 0, ys = 0;
		// odds is 0 or 1. With 0, the frog starts at x=-40 moving right at up to 10 px per frame.
		// With 1, it starts at x=40 moving left. Both start falling at 3 px per frame.
		int odds = (int) random(2);
		if (odds == 0) {
			dx = -40;
			dy = randomY;
			xs = randomSpeed;
			ys = mx;

		}
		if (odds == 1) {
			dx = 40;
			dy = randomY;
			xs = -1 * randomSpeed;
			ys = mx;

		}
		frog f0 = new frog(round(dx), round(dy), "froglive.gif");
		f0.xs = xs;
		f0.ys = ys;
		frogs.add(f0);
	}



/**
 * Pairs an edge coordinate with the sprite that owns it, so sorting edges still shows which sprite
 * each came from.
 */
class intWithRef implements Comparable {
	int val;
	Object o;

	public int compareTo(Object X) {
		return this.val - ((intWithRef) X).val;
	}

	intWithRef(int s, Object os) {
		this.val = s;
		o = os;
	}

}

class intRange {
	int max;
	int min;

	/**
	 * Stores the bounds in order whatever order they are passed.
	 */
	intRange(int a, int b) {
		this.min = a < b ? a : b;
		this.max = a > b ? a : b;
	}
}

class sprite {
	int x;
	int y;
	int w;
	int h;
	int framecount;
	int currentframe;
	PImage[] img;

	sprite(int a, int b, String c) {
		init(a, b, new String[] { c });
	}

	sprite(int a, int b, String[] d) {
		init(a, b, d);
	}

	/**
	 * Loads every frame image and sizes the sprite from frame 0.
	 */
	public void init(int a, int b, String[] d) {
		this.x = a;
		this.y = b;
		this.img = new PImage[d.length];
		for (int i = 0; i < d.length; i++) {
			img[i] = loadImage(d[i]);
		}
		this.changeframe(0);
	}

	public void changeframe(int f) {
		this.currentframe = f;
		this.w = img[this.currentframe].width;
		this.h = img[this.currentframe].height;
	}

	public void draw() {
		image(this.img[this.currentframe], this.x, this.y);
	}

	/**
	 * Turns screen coordinates into a row-major index in the current frame. For example, a sprite
	 * at (100,50) with w=40 maps point (105,52) to 5 + 2*40 = 85.
	 */
	public int pixelAtPhysicalLocation(int x0, int y0) {
		int a = x0 - this.x;
		int b = y0 - this.y;
		return this.img[this.currentframe].pixels[a + (b * this.w)];

	}

	// pixel-exact test: both sprites opaque at some point inside the shared bounding box
	public boolean overlap(sprite other) {
		// Both ranges are null when the boxes are apart. Otherwise only the shared rectangle is
		// scanned, and both pixels need alpha above 128.
		intRange ar = spriteOverlapVert(other);
		intRange br = spriteOverlapHoriz(other);
		if (ar == null || br == null) {
			return false;
		}
		for (int x0 = br.min; x0 < br.max; x0++) {
			for (int y0 = ar.min; y0 < ar.max; y0++) {
				if (alpha(pixelAtPhysicalLocation(x0, y0)) > 128 && alpha(other.pixelAtPhysicalLocation(x0, y0)) > 128) {
					return true;
				}
			}
		}
		return false;

	}

	/**
	 * Sorts the four x edges. If the two smallest belong to one sprite, it ends before the other
	 * starts. Otherwise the middle two bound the overlap. For a at 0..40 and b at 30..70, the
	 * order is 0a,30b,40a,70b, giving 30..40.
	 */
	public intRange spriteOverlapHoriz(sprite b) {
		sprite a = this;
		intWithRef[] ir = new intWithRef[4];
		ir[0] = new intWithRef(a.x, a);
		ir[1] = new intWithRef(a.x + a.w, a);
		ir[2] = new intWithRef(b.x, b);
		ir[3] = new intWithRef(b.x + b.w, b);
		Arrays.sort(ir);
		if (ir[0].o == ir[1].o) {
			return null;
		}
		return new intRange(ir[1].val, ir[2].val);

	}

	/**
	 * Same edge sort as spriteOverlapHoriz, on y and height.
	 */
	public intRange spriteOverlapVert(sprite b) {
		sprite a = this;
		intWithRef[] ir = new intWithRef[4];
		ir[0] = new intWithRef(a.y, a);
		ir[1] = new intWithRef(a.y + a.h, a);
		ir[2] = new intWithRef(b.y, b);
		ir[3] = new intWithRef(b.y + b.h, b);
		Arrays.sort(ir);
		if (ir[0].o == ir[1].o) {
			return null;
		}
		return new intRange(ir[1].val, ir[2].val);

	}

}

class cloud extends sprite {
	float xdir;
	float cx;
	float cy;

	public void move() {
		this.cx = this.cx + this.xdir;
		this.x = round(this.cx);
	}

	/**
	 * Keeps the cloud between x=0 and x=320, reversing at 3 px per frame. move() runs again so it
	 * steps back within the same frame.
	 */
	public void bounds() {
		if (this.cx < 0) {
			this.cx = 0;
			this.xdir = 3;
			this.move();
		}
		if (this.cx > 320) {
			this.cx = 320;
			this.xdir = -3;
			this.move();
		}
	}

	cloud(int a, int b, String c) {
		super(a, b, c);
		this.cx = a;
		this.cy = b;
		this.xdir = 3;
	}



}

class yoyo extends sprite {
	float fx;
	float fy;
	float xs;
	float ys;

	/**
	 * Only the top, at liney, is bounded; the upward speed is turned downward.
	 */
	public void bounds() {
		if (this.fy < liney) {
			this.fy = liney;
			this.ys = abs(this.ys);
		}
		this.y = round(this.fy);
	}

	/**
	 * Acts as a damped spring toward the mouse. Each frame adds gravity 0.8 plus a tenth of the
	 * distance from the mouse to the centre (offset 20), then scales by 0.8. With fx=200 and
	 * mouseX=300, xs gains (300-220)/10 = 8, then becomes 6.4.
	 */
	public void move() {
		this.ys = this.ys + 0.8f;
		if (mOn) {
			this.xs = this.xs + ((mouseX - (this.fx + 20)) / 10);
			useY = mouseY;
			this.ys = this.ys + ((useY - (this.fy + 20)) / 10);
		}
		this.xs = this.xs * 0.8f;
		this.ys = this.ys * 0.8f;
		this.fx = this.fx + this.xs;
		this.fy = this.fy + this.ys;
		this.y = round(this.fy);
		this.x = round(this.fx);
	}

	boolean mOn = true;
	float useY;

	/**
	 * Draws the string first so the sprite image covers its end.
	 */
	public void draw() {
		stroke(0);
		strokeWeight(2);
		line(mouseX, useY, this.fx + 20, this.fy + 20);
		super.draw();
	}

	yoyo(int x, int y, String i) {
		super(x, y, i);
	}

}

class frog extends sprite {
	float xs;
	float ys;
	float fy;
	float fx;
	float sz = 40;


	public void move() {
		this.ys = this.ys + 0.1f;
		this.fy = this.fy + this.ys;
		this.fx = this.fx + this.xs;
		this.x = round(this.fx);
		this.y = round(this.fy);
	}

	public void bounds() {
		if (this.fx < 0) {
			this.xs = abs(this.xs);
			this.fx = 0;
		}
		// The right edge checks x plus twice sz, so the frog is clamped back to fx=320 when width
		// is 400.
		if (x + sz + sz >= width) {
			this.xs = -abs(this.xs);
			this.fx = width - sz - sz;
		}
		if (y < 0) {
			this.ys = abs(this.ys) / 2;
			this.fy = 0;
		}
		// At the bottom, the frog is sent upward and lifted by sz so it clears the edge.
		if (y + sz >= height) {
			this.ys = -abs(this.ys);
			this.fy = this.fy - sz;
		}
	}

	frog(int x0, int y0, String img) {
		super(x0, y0, img);
		this.fy = y0;
		this.fx = x0;
	}

}

class deadfrog extends sprite {

	float fx;
	float fy;
	float xs;
	float ys;

	public void move() {
		this.ys = this.ys + 0.1f;
		this.fy = this.fy + this.ys;
		this.fx = this.fx + this.xs;
		this.x = round(this.fx);
		this.y = round(this.fy);
	}

	deadfrog(int x0, int y0, String img) {
		super(x0, y0, img);
		this.fy = y0;
		this.fx = x0;
	}

	/**
	 * A corpse starts where the frog was, with zero velocity, and falls under gravity 0.1.
	 */
	deadfrog(frog src) {
		this(src.x, src.y, "frogdead.gif");
	}


}

	static public void main(String args[]) {
		PApplet.main(new String[] { "basho2" });
	}

    /**
     * Runs before setup(), which reads fps and the sound arrays set here.
     */
    public basho2()
    {
    	liney = 150;
    	burnliney = 10;
    	frogs = new HashSet();
    	deadfrogs = new HashSet();
    	frogcount = 3;
    	chomp = new AudioSnippet[4];
    	burn = new AudioSnippet[4];
    	fps = 50;
    }

}
