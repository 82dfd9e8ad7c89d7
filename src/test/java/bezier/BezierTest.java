/*
 * Starts a Bezier subclass once for the whole class that counts each call to updateState. Every
 * test then checks the running program from outside. Checks use screen captures of the 640 by 480
 * frame and the frame counter, and musicLoops reads the sequencer behind the aquatic music. Waits
 * are measured from the class-load time in started, so the tests' order does not change how long
 * the program has run. Teardown stops the animation, leaves the display mode and releases the
 * music's sequencer.
 */
package bezier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gamingtools.Audio;
import gamingtools.GraphicsSource;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import javax.sound.midi.Sequencer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

// Runs Bezier in this JVM on the X display, as its main does, and looks at the screen.
public class BezierTest {
    /**
     * Incremented on the animation's thread and read by the test thread, so it needs to be atomic.
     */
    static final AtomicInteger frames = new AtomicInteger();
    static Bezier bezier;
    /**
     * Set when the class loads, just before start runs. Later waits top up to a fixed age of the
     * program rather than sleeping a fixed time.
     */
    static long started = System.currentTimeMillis();

    @BeforeClass
    public static void start() throws Exception
    {
        bezier = new Bezier()
        {
            public void updateState()
            {
                frames.incrementAndGet();
                super.updateState();
            }
        };
        // Gives the window time to appear and the first frames to be drawn before any test
        // captures the screen.
        Thread.sleep(1000);
    }

    @AfterClass
    public static void escape()
    {
        GraphicsSource.stopAnimation();
        GraphicsSource.exitDisplayMode();
        bezier.aquatic.stop();
        bezier.aquatic.dispose();
    }

    static BufferedImage capture() throws Exception
    {
        // The capture starts at the frame's on-screen corner, so screen pixel (x, y) maps to frame
        // pixel (x, y).
        Rectangle display = new Rectangle(GraphicsSource.getFrame().getLocationOnScreen(), new Dimension(640, 480));
        return new Robot().createScreenCapture(display);
    }

    // The checkerboard is grey; the balls are not.
    static boolean grey(int rgb)
    {
        // Red, green and blue are bytes 16, 8 and 0. The value is grey only when all three are
        // equal.
        int r = (rgb >> 16) & 255;
        return r == ((rgb >> 8) & 255) && r == (rgb & 255);
    }

    @Test
    public void showsBlurredCheckerboard() throws Exception
    {
        Frame frame = GraphicsSource.getFrame();
        assertEquals("Bezier", frame.getTitle());
        assertEquals(new Dimension(640, 480), frame.getSize());
        BufferedImage screen = capture();
        int squares = 0;
        int blurred = 0;
        for (int y = 0; y < 480; y++)
        {
            for (int x = 0; x < 640; x++)
            {
                int rgb = screen.getRGB(x, y) & 0xffffff;
                // A pixel counts as blurred when it is grey but neither pure black nor pure white.
                blurred += grey(rgb) && rgb != 0 && rgb != 0xffffff ? 1 : 0;
                if (x % 40 == 20 && y % 40 == 20)
                {
                    // Squares are 40 pixels wide, sampled at their centres. For example, x=60,
                    // y=20 gives (1+0)%2=1, so that square should be white.
                    int checker = (x / 40 + y / 40) % 2 == 0 ? 0 : 0xffffff;
                    // A sampled centre must match its square's colour or be non-grey, meaning a
                    // ball covers it.
                    assertTrue("square at " + x + "," + y, rgb == checker || !grey(rgb));
                    squares += rgb == checker ? 1 : 0;
                }
            }
        }
        // The board has 16 by 12 = 192 squares, and at least 97 centres must be uncovered and
        // exact.
        assertTrue(squares > 96);
        assertTrue(blurred + " blurred pixels", blurred > 20000);
    }

    @Test
    public void ballsMoveAt100FramesASecondWithoutSmear() throws Exception
    {
        int before = frames.get();
        Thread.sleep(2000);
        int counted = frames.get() - before;
        // At 100 frames a second, 2 s gives about 200 updates; anything from 171 to 219 passes.
        assertTrue(counted + " frames in 2 s", counted > 170 && counted < 220);
        // The tail ball waits 2 s for the queue to fill, then follows: let it move before looking for smear.
        Thread.sleep(Math.max(0, 4000 - (System.currentTimeMillis() - started)));
        BufferedImage first = capture();
        Thread.sleep(200);
        BufferedImage second = capture();
        Map<Integer, Integer> ballPixels = new HashMap<Integer, Integer>();
        boolean moved = false;
        for (int y = 0; y < 480; y++)
        {
            for (int x = 0; x < 640; x++)
            {
                int rgb = second.getRGB(x, y);
                if (!grey(rgb))
                {
                    // Tallies how many pixels carry each non-grey colour.
                    ballPixels.merge(rgb, 1, Integer::sum);
                }
                moved |= rgb != first.getRGB(x, y);
            }
        }
        assertTrue(moved && !ballPixels.isEmpty());
        for (int count : ballPixels.values())
        {
            // A count above 64 by 64 pixels for any one colour fails the test as smear.
            assertTrue("one colour over " + count + " pixels", count <= 64 * 64);
        }
    }

    @Test
    public void musicLoops() throws Exception
    {
        // The sequencer is a private field of Audio, so it is read by reflection.
        Field field = Audio.class.getDeclaredField("sequencer");
        field.setAccessible(true);
        Sequencer sequencer = (Sequencer) field.get(bezier.aquatic);
        assertEquals(Sequencer.LOOP_CONTINUOUSLY, sequencer.getLoopCount());
        // aquatic.mid lasts 2 s: past that the sequencer plays only if it loops.
        Thread.sleep(Math.max(0, 3000 - (System.currentTimeMillis() - started)));
        assertTrue(sequencer.isRunning());
    }
}
