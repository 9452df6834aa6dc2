package DorraTro.tools;

import TormeTra.Settings;

import java.awt.Component;
import java.io.File;
import java.util.prefs.Preferences;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Dialog na výber súborov, ktorý si pre každý kľúč pamätá naposledy použitý priečinok
 */
public class ChooseFile {

    /**
     * Otvorí dialog v priečinku naposledy použitom s daným kľúčom (inak vo východzom priečinku
     * z nastavení) a zapamätá si priečinok vybraných súborov.
     * @param parent rodičovský komponent dialogu, alebo null
     * @param mode režim výberu, napr. JFileChooser.FILES_ONLY
     * @param filter filter ponúkaných súborov
     * @param key kľúč, pod ktorým sa pamätá posledný priečinok
     * @return vybrané súbory, alebo null, ak bol dialog zrušený
     */
    public static File[] getFilesFromChooser(Component parent, int mode, FileNameExtensionFilter filter, String key) {
        Preferences prefs = Preferences.userNodeForPackage(ChooseFile.class);
        String folder = prefs.get(key, Settings.getInstance().getDefaultLocation().getAbsolutePath());
        JFileChooser chooser = new JFileChooser(folder);
        chooser.setFileSelectionMode(mode);
        chooser.setFileFilter(filter);
        chooser.setMultiSelectionEnabled(true);
        if (chooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION) { return null; }
        prefs.put(key, chooser.getCurrentDirectory().getAbsolutePath());
        return chooser.getSelectedFiles();
    }
}
