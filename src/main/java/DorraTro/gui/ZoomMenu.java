package DorraTro.gui;

import DorraTro.map.MapManager;

/**
 * Menu priblizenia mapy, viazane na spravcu mapy.
 */
public class ZoomMenu {

    private final MapManager mapManager;

    /** Vytvori menu priblizenia pre spravcu mapy
     * @param mapManager
     */
    public ZoomMenu(MapManager mapManager) {
        this.mapManager = mapManager;
    }
}
