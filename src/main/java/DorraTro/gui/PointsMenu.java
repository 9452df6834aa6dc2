package DorraTro.gui;

import DorraTro.tools.Coordinates;

import javax.swing.DefaultListModel;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * Okno so zoznamom vlastnych bodov, kazdy riadok ukazuje poradie bodu a jeho suradnice.
 */
public class PointsMenu extends JFrame {

    private DefaultListModel<String> model = new DefaultListModel<>();

    public PointsMenu() {
        super("Vlastné body");
        add(new JScrollPane(new JList<>(model)));
        setSize(320, 300);
        setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
    }

    /**
     * Prida bod na koniec zoznamu a zobrazi okno.
     */
    public void addPoint(Coordinates c) {
        SwingUtilities.invokeLater(() -> {
            model.addElement(text(model.size(), c));
            setVisible(true);
        });
    }

    /**
     * Prepise riadok bodu s poradim index, ked bol bod presunuty.
     */
    public void setPoint(int index, Coordinates c) {
        SwingUtilities.invokeLater(() -> model.set(index, text(index, c)));
    }

    /**
     * Example: "Bod 1: 48.15, 17.11" for the first point, lat then lon as RCCopyCoords copies them.
     */
    private static String text(int index, Coordinates c) {
        return "Bod " + (index + 1) + ": " + c.getLat() + ", " + c.getLon();
    }
}
