package DorraTro.tools;

import java.awt.Color;

/**
 * Kind of an alert, it gives the colour of its box.
 */
public enum AlertType {
    INFO(new Color(30, 110, 200, 220));

    private final Color color;

    AlertType(Color color) {
        this.color = color;
    }

    public Color getColor() {
        return color;
    }
}
