/*
 * Animates twenty colored balls trailing one another along a random, smoothly joined cubic path
 * over a blurred checkerboard, with looping music. The constructor builds the background, the
 * colors, the first path segment and the position buffers, then starts animation at FPS with this
 * object as render listener. updateState writes each new path point into a 200-slot ring buffer,
 * and each ball reads that buffer at its own fixed offset, so every ball replays the same path
 * with a different delay. renderForeground draws the balls and reports the box they cover. Escape
 * stops animation and audio, then exits.
 */
package bezier;

import gamingtools.Audio;
import gamingtools.AudioSource;
import gamingtools.FrameBuilder;
import gamingtools.GraphicsSource;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Transparency;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;

public class Bezier extends FrameBuilder {
    public static final int WIDTH = 640;
    public static final int HEIGHT = 480;
    public static final int FPS = 100;
    public static final int BALLS = 20;
    public static final int BALL_DIAMETER = 64;
    public static final int BALL_SPACING = 10;
    public static final int TIME_SEGMENTS = 200;
    public static final double DT = 0.005;
    public static final double VELOCITY = 1000;

    public static final int ELEMENTS = 200;

    public static final int SQUARE_SIDE = 40;

    private int[] xQueue;
    private int[] yQueue;
    private int[] ballIndex;
    private int tSegment;
    private int queueIndex;
    private Color[] colors;
    private double x0, dxdt0, x1, dxdt1, ax, bx, cx, dx;
    private double y0, dydt0, y1, dydt1, ay, by, cy, dy;
    private double t;

    private BufferedImage background;

    Audio aquatic;

    public Bezier()
    {
        createBackground();
        createColors();
        // Two calls are needed: the first moves the zero initial endpoint into x0 and picks x1,
        // and the second makes that pick the start point, so the path starts at a random spot with
        // a random start velocity.
        createRandomDestination();
        createRandomDestination();
        createQueues();

        GraphicsSource.enterDisplayMode(WIDTH, HEIGHT);
        Frame frame = GraphicsSource.getFrame();
        frame.setTitle("Bezier");
        frame.addKeyListener(new KeyAdapter()
        {
            public void keyPressed(KeyEvent e)
            {
                if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
                {
                    GraphicsSource.stopAnimation();
                    GraphicsSource.exitDisplayMode();
                    // aquatic is only assigned in init.
                    aquatic.stop();
                    aquatic.dispose();
                    System.exit(0);
                }
            }
        });

        GraphicsSource.setRenderListener(this);
        GraphicsSource.startAnimation(FPS);
    }

    /**
     * Ball offsets become 0, 10, …, 190, all inside the 200 slots. Every slot holds the start
     * point, so all balls begin stacked there.
     */
    private void createQueues()
    {
        xQueue = new int[ELEMENTS];
        yQueue = new int[ELEMENTS];
        ballIndex = new int[BALLS];
        int i = 0;
        int j = 0;
        while (i < BALLS)
        {
            ballIndex[i] = j;
            i++;
            j += BALL_SPACING;
        }
        for (i = 0; i < ELEMENTS; i++)
        {
            xQueue[i] = (int) x0;
            yQueue[i] = (int) y0;
        }
    }

    // Picks a new end point and end velocity, and computes the cubic Hermite coefficients for the next segment.
    private void createRandomDestination()
    {
        // One angle serves both axes, so the end velocity always has magnitude VELOCITY. With p(t)
        // = a·t³ + b·t² + c·t + d, these coefficients give p(0) = x0, p(1) = x1, p'(0) = dxdt0 and
        // p'(1) = dxdt1; reusing the old end as the new start keeps position and velocity
        // continuous across segments.
        double angle = Math.random() * 2 * Math.PI;
        x0 = x1;
        dxdt0 = dxdt1;
        // Endpoints lie in 0..576 horizontally and 0..416 vertically, so a ball's box fits on
        // screen at each endpoint.
        x1 = Math.random() * (WIDTH - BALL_DIAMETER);
        dxdt1 = VELOCITY * Math.cos(angle);
        ax = 2 * (x0 - x1) + dxdt0 + dxdt1;
        bx = 3 * (x1 - x0) - 2 * dxdt0 - dxdt1;
        cx = dxdt0;
        dx = x0;
        y0 = y1;
        dydt0 = dydt1;
        y1 = Math.random() * (HEIGHT - BALL_DIAMETER);
        dydt1 = VELOCITY * Math.sin(angle);
        ay = 2 * (y0 - y1) + dydt0 + dydt1;
        by = 3 * (y1 - y0) - 2 * dydt0 - dydt1;
        cy = dydt0;
        dy = y0;
    }

    private void createColors()
    {
        colors = new Color[BALLS];
        double angle = 0;
        double dAngle = 2 * Math.PI / BALLS;
        double r1 = 0;
        double r2 = 2 * Math.PI / 3;
        double r3 = 4 * Math.PI / 3;
        // The three channels are cosines 120° apart around a colour wheel, each ranging 0..255;
        // for angle 0, red is 255 while green and blue are 255·0.25 = 63.
        for (int i = 0; i < BALLS; i++)
        {
            // Stored in reverse, so colors[19] gets angle 0.
            colors[BALLS - i - 1] = new Color((int) (255 * (0.5 + 0.5 * Math.cos(angle - r1))),
                                              (int) (255 * (0.5 + 0.5 * Math.cos(angle - r2))),
                                              (int) (255 * (0.5 + 0.5 * Math.cos(angle - r3))));
            angle += dAngle;
        }
    }

    private void createBackground()
    {
        GraphicsDevice screenDevice =
            GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
        GraphicsConfiguration configuration = screenDevice.getDefaultConfiguration();

        BufferedImage bground = configuration.createCompatibleImage(WIDTH, HEIGHT, Transparency.BITMASK);
        background = configuration.createCompatibleImage(WIDTH, HEIGHT, Transparency.BITMASK);

        // The weights sum to 1, so blurring keeps overall brightness; EDGE_NO_OP leaves the border
        // pixels unfiltered.
        float[] elements = { 1f / 16f, 1f / 8f, 1f / 16f,
                             1f / 8f, 1f / 4f, 1f / 8f,
                             1f / 16f, 1f / 8f, 1f / 16f };

        Kernel kernel = new Kernel(3, 3, elements);
        ConvolveOp cop = new ConvolveOp(kernel, ConvolveOp.EDGE_NO_OP, null);

        Graphics g = null;
        try
        {
            g = bground.getGraphics();
            Color c = Color.BLACK;
            for (int y = 0; y < HEIGHT; y += SQUARE_SIDE)
            {
                for (int x = 0; x < WIDTH; x += SQUARE_SIDE)
                {
                    g.setColor(c);
                    // Sixteen squares fit across a row, an even count, so without the extra flip
                    // below every row would start black and columns would form stripes.
                    c = (c == Color.BLACK) ? Color.WHITE : Color.BLACK;
                    g.fillRect(x, y, SQUARE_SIDE, SQUARE_SIDE);
                }
                c = (c == Color.BLACK) ? Color.WHITE : Color.BLACK;
            }
            cop.filter(bground, background);
            // Drawing the blurred result back onto the source and filtering again gives three blur
            // passes, the last one left in background.
            g.drawImage(background, 0, 0, null);
            cop.filter(bground, background);
            g.drawImage(background, 0, 0, null);
            cop.filter(bground, background);
        }
        finally
        {
            if (g != null)
            {
                g.dispose();
            }
        }
    }

    public void init() {
        aquatic = AudioSource.getAudio("aquatic.mid");
        aquatic.loop();
    }

    public void updateState()
    {
        // Horner form of the cubic at the current t.
        xQueue[queueIndex] = (int) (t * (t * (t * ax + bx) + cx) + dx);
        yQueue[queueIndex] = (int) (t * (t * (t * ay + by) + cy) + dy);
        if (++queueIndex >= ELEMENTS)
        {
            queueIndex = 0;
        }
        // Every offset advances with the write index, so the gaps stay fixed. Ball i shows the
        // point written 199 − 10·i updates ago: ball 19 lags 9 updates and ball 0 lags 199.
        for (int i = 0; i < BALLS; i++)
        {
            if (++ballIndex[i] >= ELEMENTS)
            {
                ballIndex[i] = 0;
            }
        }
        t += DT;
        // 200 steps of 0.005 bring t to 1.0, the segment's end, where a new segment starts at t =
        // 0.
        if (++tSegment >= TIME_SEGMENTS)
        {
            t = 0;
            tSegment = 0;
            createRandomDestination();
        }
    }

    public void renderBackground(Graphics g)
    {
        g.drawImage(background, 0, 0, null);
    }

    public void renderBackground(Graphics g, int x, int y, int width, int height)
    {
        // The region is ignored and the whole image is redrawn.
        renderBackground(g);
    }

    public void renderForeground(Graphics g)
    {
        // The extremes start inverted so that the first ball sets them.
        int xMax = 0;
        int yMax = 0;
        int xMin = WIDTH - 1;
        int yMin = HEIGHT - 1;
        for (int i = 0; i < BALLS; i++)
        {
            g.setColor(colors[i]);
            int index = ballIndex[i];
            int x = xQueue[index];
            int y = yQueue[index];
            xMax = Math.max(xMax, x);
            yMax = Math.max(yMax, y);
            xMin = Math.min(xMin, x);
            yMin = Math.min(yMin, y);
            g.fillOval(x, y, BALL_DIAMETER, BALL_DIAMETER);
        }
        // The box spans every ball's top-left corner plus one diameter, with a one-pixel margin on
        // each side.
        markDirtyRegion(xMin - 1, yMin - 1, xMax - xMin + BALL_DIAMETER + 2, yMax - yMin + BALL_DIAMETER + 2);
    }

    public boolean isBackgroundSame()
    {
        return true;
    }

    public static void main(String[] args)
    {
        new Bezier();
    }
}
