package gamingtools;

import java.awt.DisplayMode;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;

// The display: one frame, full screen where the device allows it, drawn by an animation thread.
public class GraphicsSource {
    private static GraphicsDevice device;
    private static Frame frame;
    private static FrameBuilder listener;
    /**
     * This is volatile because stopAnimation writes it from another thread while the loop reads
     * it.
     */
    private static volatile boolean running;
    private static Thread animation;

    public static void enterDisplayMode(int width, int height)
    {
        device = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
        frame = new Frame();
        frame.setUndecorated(true);
        // Drawing is done only by the animation thread, so system paint events are ignored.
        frame.setIgnoreRepaint(true);
        device.setFullScreenWindow(frame);
        // If no mode matches width and height, the current mode stays.
        if (device.isDisplayChangeSupported())
        {
            for (DisplayMode mode : device.getDisplayModes())
            {
                if (mode.getWidth() == width && mode.getHeight() == height)
                {
                    device.setDisplayMode(mode);
                    break;
                }
            }
        }
        // Focus lets key events reach the frame.
        frame.requestFocus();
    }

    public static Frame getFrame()
    {
        return frame;
    }

    public static void setRenderListener(FrameBuilder builder)
    {
        listener = builder;
    }

    public static void startAnimation(final int fps)
    {
        running = true;
        animation = new Thread(new Runnable()
        {
            public void run()
            {
                // init runs on the animation thread, before the buffer is made and the first frame
                // is drawn.
                listener.init();
                Image buffer = frame.createImage(frame.getWidth(), frame.getHeight());
                // fps must be positive: at 100 the period is 10,000,000 ns, and zero throws
                // ArithmeticException on this thread.
                long period = 1000000000L / fps;
                long next = System.nanoTime();
                // The first frame paints the whole background, since the buffer starts blank and
                // no regions are marked yet.
                boolean whole = true;
                while (running)
                {
                    listener.updateState();
                    drawFrame(buffer, whole);
                    whole = false;
                    // Advancing from the previous deadline rather than from now keeps the average
                    // rate: a late frame just shortens or skips the next sleep.
                    next += period;
                    long wait = next - System.nanoTime();
                    if (wait > 0)
                    {
                        try
                        {
                            // Splits nanoseconds into milliseconds and a remainder, so 7,250,000
                            // ns sleeps 7 ms plus 250,000 ns.
                            Thread.sleep(wait / 1000000, (int) (wait % 1000000));
                        }
                        catch (InterruptedException e)
                        {
                            // An interrupt ends the loop after this frame.
                            running = false;
                        }
                    }
                }
            }
        });
        animation.start();
    }

    // Draws the frame off screen, the background only where the last frame's foreground was, then shows it.
    private static void drawFrame(Image buffer, boolean whole)
    {
        Graphics g = buffer.getGraphics();
        if (whole || !listener.isBackgroundSame())
        {
            listener.renderBackground(g);
        }
        else
        {
            for (Rectangle r : listener.dirtyRegions)
            {
                g.setClip(r);
                listener.renderBackground(g, r.x, r.y, r.width, r.height);
            }
            // Removing the clip lets the foreground draw anywhere.
            g.setClip(null);
        }
        // Clearing after the restore and before the foreground leaves only this frame's marks for
        // the next one.
        listener.dirtyRegions.clear();
        listener.renderForeground(g);
        g.dispose();
        Graphics screen = frame.getGraphics();
        screen.drawImage(buffer, 0, 0, null);
        screen.dispose();
        // Flushes pending drawing so each frame reaches the display at once.
        Toolkit.getDefaultToolkit().sync();
    }

    public static void stopAnimation()
    {
        running = false;
        try
        {
            // This must follow startAnimation, and it waits for the frame in progress to finish.
            animation.join();
        }
        catch (InterruptedException e)
        {
            // Restores the interrupt status, which catching it cleared.
            Thread.currentThread().interrupt();
        }
    }

    // Leaving full screen puts the display mode back.
    public static void exitDisplayMode()
    {
        device.setFullScreenWindow(null);
        frame.dispose();
    }
}
