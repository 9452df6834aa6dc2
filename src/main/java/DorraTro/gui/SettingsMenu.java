package DorraTro.gui;

import TormeTra.Settings;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

/**
 * Okno nastaveni: jedno pole pre kazdy kluc, ktory Settings.save zapisuje do suboru.
 * refresh nacita aktualne hodnoty, tlacidlo Uložiť ich nastavi a ulozi do suboru.
 */
public class SettingsMenu extends JFrame {

    private JCheckBox caching = new JCheckBox();
    private JSpinner threads = number(1);
    private JTextField cacheDir = new JTextField(25);
    private JCheckBox limitCache = new JCheckBox();
    private JSpinner limitSize = number();
    private JCheckBox updateCache = new JCheckBox();
    private JSpinner updateInterval = number();
    private JSpinner maxFps = number(1);
    private JCheckBox vsync = new JCheckBox();
    private JSpinner width = number();
    private JSpinner height = number();
    private JCheckBox hideIcons = new JCheckBox();
    private JCheckBox darkTheme = new JCheckBox();
    JButton saveButton = new JButton("Uložiť");

    public SettingsMenu() {
        super("Nastavenia");
        JPanel fields = new JPanel(new GridLayout(0, 2, 5, 5));
        row(fields, "Ukladať do cache", caching);
        row(fields, "Počet vlákien", threads);
        row(fields, "Priečinok cache", cacheDir);
        row(fields, "Obmedziť veľkosť cache", limitCache);
        row(fields, "Veľkosť cache", limitSize);
        row(fields, "Aktualizovať cache", updateCache);
        row(fields, "Interval aktualizácie (h)", updateInterval);
        row(fields, "Maximálne FPS", maxFps);
        row(fields, "VSync", vsync);
        row(fields, "Šírka okna", width);
        row(fields, "Výška okna", height);
        row(fields, "Skryť ikony", hideIcons);
        row(fields, "Tmavý režim", darkTheme);
        saveButton.addActionListener(e -> save());
        add(fields, BorderLayout.CENTER);
        add(saveButton, BorderLayout.SOUTH);
        setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
        pack();
    }

    private static JSpinner number() {
        return number(0);
    }

    private static JSpinner number(int min) {
        return new JSpinner(new SpinnerNumberModel(min, min, Integer.MAX_VALUE, 1));
    }

    private static void row(JPanel p, String label, Component field) {
        p.add(new JLabel(label));
        p.add(field);
    }

    /**
     * Nacita do poli aktualne hodnoty nastaveni.
     */
    public void refresh() {
        Settings s = Settings.getInstance();
        caching.setSelected(s.isCaching());
        threads.setValue(s.getThreads());
        cacheDir.setText(s.getCacheUrl());
        limitCache.setSelected(s.isLimitCache());
        limitSize.setValue(s.getCacheSize());
        updateCache.setSelected(s.isUpdateCache());
        updateInterval.setValue(s.getUpdateInterval());
        maxFps.setValue(s.getMaxFps());
        vsync.setSelected(s.isVSync());
        width.setValue(s.getAppWidth());
        height.setValue(s.getAppHeight());
        hideIcons.setSelected(s.isHideIcons());
        // The file and this box say dark theme; Settings keeps the inverse, lightMode.
        darkTheme.setSelected(!s.isLightMode());
    }

    /**
     * Nastavi hodnoty z poli do Settings a ulozi ich do suboru.
     */
    private void save() {
        Settings s = Settings.getInstance();
        s.setCaching(caching.isSelected());
        s.setThreads((Integer) threads.getValue());
        s.setCacheUrl(cacheDir.getText());
        s.setLimitCache(limitCache.isSelected());
        s.setCacheSize((Integer) limitSize.getValue());
        s.setUpdateCache(updateCache.isSelected());
        s.setUpdateInterval((Integer) updateInterval.getValue());
        s.setMaxFps((Integer) maxFps.getValue());
        s.setVSync(vsync.isSelected());
        s.setAppWidth((Integer) width.getValue());
        s.setAppHeight((Integer) height.getValue());
        s.setHideIcons(hideIcons.isSelected());
        s.setLightMode(!darkTheme.isSelected());
        s.save();
    }
}
