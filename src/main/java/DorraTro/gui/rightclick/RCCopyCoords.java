/*
 * Context-menu entry that puts the clicked coordinates on the system clipboard as plain "lat, lon"
 * text and then shows an info alert.
 */
package DorraTro.gui.rightclick;

import DorraTro.tools.AlertType;
import DorraTro.tools.Coordinates;
import DorraTro.tools.DrawTools;

import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;

public class RCCopyCoords extends RCMenuItem {
    public RCCopyCoords(){
        super(null,"Skopírovať súradnice");
    }
    
    @Override
    public void click(Rectangle r, Coordinates c, int x, int y) {
        
        // For lat 48.1 and lon 17.1 the copied text is "48.1, 17.1", joined by a comma and one
        // space.
        String coords = c.getLat()+", "+c.getLon();
        StringSelection stringSelection = new StringSelection(coords);
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        clipboard.setContents(stringSelection, null);

        DrawTools.getInstance().addAlert("Súradnice skopírované", AlertType.INFO);
    }
    
}
