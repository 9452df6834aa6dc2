/*
 * Wraps an AnimQueue as an AnimItem, so the animator it is registered with draws the queue and
 * holds its scheduled commands.
 */
package TormeTra;

import DorraTro.tools.Tools;

import java.awt.Graphics2D;

class AnimQueueProxy extends AnimItem{
    private final AnimQueue queue;

    AnimQueueProxy(AnimQueue queue)
    {
        super();
        this.queue = queue;
        if (Flags.DEBUG_QUEUE) Tools.log("AnimQueueProxy created for queue.");
    }

    /**
     * The time argument is ignored; the queue draws its current state.
     */
    @Override
    public void drawItem(Graphics2D g, double time) {
        queue.draw(g);
    }
}
