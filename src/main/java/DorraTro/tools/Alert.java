package DorraTro.tools;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;

/**
 * Message shown in a box at the top left of the graph for a few seconds, then gone.
 */
public class Alert {
    /** How long the alert is shown */
    private static final long DURATION_MS = 3000;

    private final AlertType type;
    private final String msg;
    /** time the alert has been shown */
    private long shownMs = 0;
    private Font font = new Font("Arial", Font.BOLD, 16);

    /**
     * @param type kind of the alert
     * @param msg text of the alert
     */
    public Alert(AlertType type, String msg) {
        this.type = type;
        this.msg = msg;
    }

    /**
     * Draws the alert while its time lasts.
     * @param g Graphics2D of the graph
     * @param elapsedMs milliseconds since the previous draw
     */
    public void draw(Graphics2D g, long elapsedMs) {
        shownMs += elapsedMs;
        if (shownMs > DURATION_MS) {
            return;
        }
        g.setFont(font);
        int w = g.getFontMetrics().stringWidth(msg) + 20;
        g.setColor(type.getColor());
        g.fillRect(10, 10, w, 30);
        g.setColor(Color.white);
        g.drawString(msg, 20, 31);
    }
}
