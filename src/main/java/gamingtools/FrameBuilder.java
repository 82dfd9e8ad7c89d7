package gamingtools;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

// What GraphicsSource draws: the subclass keeps the state and paints each frame.
public abstract class FrameBuilder {
    /**
     * These regions are marked during renderForeground and cleared before the next foreground
     * pass, so each frame restores only the previous frame's marks.
     */
    List<Rectangle> dirtyRegions = new ArrayList<Rectangle>();

    public abstract void init();

    public abstract void updateState();

    public abstract void renderBackground(Graphics g);

    /**
     * The clip is already set to these bounds when this is called.
     */
    public abstract void renderBackground(Graphics g, int x, int y, int width, int height);

    public abstract void renderForeground(Graphics g);

    /**
     * When false, the whole background is repainted and the dirty regions are dropped.
     */
    public abstract boolean isBackgroundSame();

    // Records a region that the foreground drew on this frame, for the background to restore on the next one.
    public void markDirtyRegion(int x, int y, int width, int height)
    {
        dirtyRegions.add(new Rectangle(x, y, width, height));
    }
}
