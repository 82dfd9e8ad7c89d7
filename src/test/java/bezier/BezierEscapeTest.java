package bezier;

import static org.junit.Assert.assertEquals;

import java.awt.Robot;
import java.awt.event.KeyEvent;
import org.junit.Test;

// Escape ends the process, so Bezier's main runs in a JVM of its own on the same X display.
public class BezierEscapeTest {
    @Test(timeout = 60000)
    public void escapeExitsWithStatusZero() throws Exception
    {
        // The child uses the same java binary and classpath as this test.
        Process bezier = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                                            "-cp", System.getProperty("java.class.path"), "bezier.Bezier")
            .inheritIO().start();
        try
        {
            Robot robot = new Robot();
            // Polls until pixel 60,20 shows full red; the 60 s timeout bounds this wait.
            while (robot.getPixelColor(60, 20).getRed() < 255)
            {
                Thread.sleep(100);
            }
            Thread.sleep(500);
            robot.keyPress(KeyEvent.VK_ESCAPE);
            robot.keyRelease(KeyEvent.VK_ESCAPE);
            assertEquals(0, bezier.waitFor());
        }
        finally
        {
            // If the test fails or times out, the child is killed so it does not keep the display.
            bezier.destroyForcibly();
        }
    }
}
