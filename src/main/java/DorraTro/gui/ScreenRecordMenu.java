package DorraTro.gui;

import DorraTro.tools.ScreenRecord;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Okno nahravania obrazovky: vyber suboru, fps a kvality, spustenie a zastavenie nahravania.
 */
public class ScreenRecordMenu extends JFrame {

    private ScreenRecord recorder;
    private JTextField file = new JTextField("zaznam.mp4", 25);
    private JSpinner fps = new JSpinner(new SpinnerNumberModel(25, 1, 60, 1));
    private JSpinner quality = new JSpinner(new SpinnerNumberModel(1.0, 0.1, 1.0, 0.1));
    private JButton start = new JButton("Spustiť");
    private JButton stop = new JButton("Zastaviť");

    public ScreenRecordMenu(ScreenRecord recorder) {
        super("Nahrávanie obrazovky");
        this.recorder = recorder;

        JButton choose = new JButton("Vybrať...");
        choose.addActionListener(e -> chooseFile());
        JPanel filePanel = new JPanel(new BorderLayout(5, 5));
        filePanel.add(file, BorderLayout.CENTER);
        filePanel.add(choose, BorderLayout.EAST);

        JPanel fields = new JPanel(new GridLayout(0, 2, 5, 5));
        fields.add(new JLabel("FPS"));
        fields.add(fps);
        fields.add(new JLabel("Kvalita"));
        fields.add(quality);

        start.addActionListener(e -> {
            recorder.start(((Number) quality.getValue()).floatValue(), (Integer) fps.getValue(), new File(file.getText()));
            updateButtons();
        });
        stop.addActionListener(e -> {
            recorder.stopRecording();
            updateButtons();
        });
        JPanel buttons = new JPanel();
        buttons.add(start);
        buttons.add(stop);

        add(filePanel, BorderLayout.NORTH);
        add(fields, BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);
        updateButtons();
        setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
        pack();
    }

    private void chooseFile() {
        JFileChooser chooser = new JFileChooser(new File(file.getText()).getAbsoluteFile().getParentFile());
        chooser.setFileFilter(new FileNameExtensionFilter("MP4 video", "mp4"));
        if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
            file.setText(chooser.getSelectedFile().getAbsolutePath());
        }
    }

    /** Start is enabled only while nothing records, stop only while recording. */
    private void updateButtons() {
        start.setEnabled(!recorder.isRunning());
        stop.setEnabled(recorder.isRunning());
    }
}
