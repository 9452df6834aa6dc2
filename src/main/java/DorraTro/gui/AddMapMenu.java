package DorraTro.gui;

import DorraTro.tools.FileTools;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * Okno na pridanie novej mapovej vrstvy: nazov, link a typ (WMTS alebo WMS).
 * Po potvrdeni sa vrstva zapise do suboru vrstiev a nastavi sa priznak pridania,
 * ktory si pri vykresleni preberie menu map.
 */
public class AddMapMenu extends JFrame {

    private JTextField mapName = new JTextField(30);
    private JTextField link = new JTextField(30);
    private JComboBox<String> mapType = new JComboBox<>(new String[]{"WMTS", "WMS"});

    // vrstva bola pridana a menu map si ju este neprevzalo
    private boolean mapAdded = false;

    public AddMapMenu() {
        super("Pridať mapu");
        JPanel panel = new JPanel(new GridLayout(4, 2, 5, 5));
        panel.setBorder(new EmptyBorder(10, 10, 10, 10));
        panel.add(new JLabel("Názov mapy:"));
        panel.add(mapName);
        panel.add(new JLabel("Link (WMTS s ${z}, ${x}, ${y}):"));
        panel.add(link);
        panel.add(new JLabel("Typ:"));
        panel.add(mapType);

        JButton add = new JButton("Pridať");
        add.addActionListener((ActionEvent e) -> addMap());
        JButton cancel = new JButton("Zrušiť");
        cancel.addActionListener((ActionEvent e) -> setVisible(false));
        panel.add(add);
        panel.add(cancel);

        add(panel);
        pack();
    }

    /** Zobrazi okno v strede obrazovky
     */
    public void showMenu() {
        setLocationRelativeTo(null);
        setVisible(true);
    }

    // zapise vrstvu do suboru, oznaci ju ako pridanu a skryje okno
    private void addMap() {
        FileTools.addMap(mapName.getText(), link.getText(), getMapType());
        mapAdded = true;
        setVisible(false);
    }

    /** Vracia pole s nazvom mapy
     * @return
     */
    public JTextField getMapName() {
        return mapName;
    }

    /** Vracia pole s linkom mapy
     * @return
     */
    public JTextField getLink() {
        return link;
    }

    /** Vracia zvoleny typ mapy: WMTS alebo WMS
     * @return
     */
    public String getMapType() {
        return (String) mapType.getSelectedItem();
    }

    /** Vracia true ak bola vrstva pridana
     * @return
     */
    public boolean isMapAdded() {
        return mapAdded;
    }

    /** Nastavuje priznak pridania vrstvy
     * @param mapAdded
     */
    public void setMapAdded(boolean mapAdded) {
        this.mapAdded = mapAdded;
    }
}
