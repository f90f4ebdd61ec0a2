/*
 * Plays a steady 800 Hz tone through Minim while the LiveSpectrogram_logf sketch runs, then checks
 * the sketch's pixels, column fields and input buffer. start() launches the sketch once and waits
 * five seconds so columns fill. press() posts a key and sleeps so a frame can follow. All tests
 * share the one sketch, so each pauses and resumes it with space, and the last one stops it.
 */
import static org.junit.Assert.*;

import ddf.minim.Minim;
import ddf.minim.ugens.Oscil;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.rules.Timeout;
import org.junit.runners.MethodSorters;
import processing.core.PApplet;
import processing.event.KeyEvent;

// Runs the real sketch on the line in (stubs/line-in) while an 800 Hz tone plays into it.
// The tests run by name; the end test, named last, runs last.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LiveSpectrogram_logfTest {

static LiveSpectrogram_logf sketch = new LiveSpectrogram_logf();

// runSketch waits for ever on a sketch whose setup() fails.
@ClassRule
public static Timeout timeout = Timeout.seconds(60);

@BeforeClass
public static void start() throws Exception {
  PApplet.runSketch(new String[] {"LiveSpectrogram_logf"}, sketch);
  new Oscil(800, 0.5f).patch(new Minim(sketch).getLineOut());
  Thread.sleep(5000);
}

static void press(char key) throws Exception {
  // The 600 ms sleep gives the sketch time to handle the key and redraw before a test reads its
  // pixels or fields.
  sketch.postEvent(new KeyEvent(null, 0, KeyEvent.PRESS, 0, key, 0));
  Thread.sleep(600);
}

static int rgb(int x, int y) {
  // Masks off alpha so comparisons use RGB only, just as colour() does.
  return sketch.get(x, y) & 0xFFFFFF;
}

static int colour(int index) {
  int[] c = sketch.colortable[index];
  return sketch.color(c[0], c[1], c[2]) & 0xFFFFFF;
}

// The row of the 800 Hz label, as draw() places it.
static int labelRow() {
  // Counts the 800 Hz bin up from the bottom of the window, pixelsPerBin rows per bin.
  return sketch.height - sketch.myFreqToIndex(800) * sketch.pixelsPerBin;
}

// The top colour near the 800 Hz label, in column x.
static boolean toneAt(int x) {
  for (int y = labelRow() - 4; y <= labelRow() + 4; y++) {
    if (rgb(x, y) == colour(sketch.CTSIZE - 1)) return true;
  }
  return false;
}

@Test
public void columnsWrapAtColmaxKeepingTheNewestAtTheRightEdge() throws Exception {
  press(' ');
  // Clearing sgram and setting col two short of colmax makes the next two frames cross the wrap.
  for (int[] row : sketch.sgram) java.util.Arrays.fill(row, 0);
  sketch.col = sketch.colmax - 2;
  sketch.leftedge = sketch.colmax - 1;
  press(' ');
  press(' ');
  assertTrue(sketch.col < sketch.colmax / 2);
  assertTrue(toneAt(sketch.colmax - 1));
  assertFalse(toneAt(sketch.colmax / 2));
  press(' ');
}

@Test
public void displayShowsTheToneAtItsLabelAndTheAxis() throws Exception {
  press(' ');
  assertTrue(toneAt(sketch.colmax - 1));
  assertEquals(colour(0), rgb(sketch.colmax - 1, 1));
  assertEquals(0xFFFFFF, rgb(sketch.colmax + 4, labelRow()));
  press(' ');
}

@Test
public void pauseFreezesOnSpaceOnly() throws Exception {
  press(' ');
  int col = sketch.col;
  int pixel = sketch.get(sketch.colmax / 2, sketch.height / 2);
  press('a');
  assertEquals(col, sketch.col);
  assertEquals(pixel, sketch.get(sketch.colmax / 2, sketch.height / 2));
  press(' ');
  assertNotEquals(col, sketch.col);
}

@Test
public void thenTheEndClosesTheLineIn() throws Exception {
  // While the line in is open, snapshots taken 300 ms apart differ; after dispose they must match
  // exactly.
  float[] before = sketch.sound.mix.toArray();
  Thread.sleep(300);
  assertFalse(java.util.Arrays.equals(before, sketch.sound.mix.toArray()));
  sketch.finished = true;  // ends the animation thread, which calls dispose()
  Thread.sleep(500);
  before = sketch.sound.mix.toArray();
  Thread.sleep(300);
  assertArrayEquals(before, sketch.sound.mix.toArray(), 0);
}
}
