package beldetia.marvin.uif.dialog.view;

import beldetia.marvin.uif.dialog.model.ConfigurationModel;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Window;
import java.io.IOException;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

/** Offers the configurations of the model; OK applies the chosen one and closes the window. */
public class StartupConfigurationView {
    private final JPanel panel = new JPanel(new BorderLayout(8, 8));
    private final JCheckBox neverAgain = new JCheckBox("Do not show this again");

    public StartupConfigurationView(final ConfigurationModel m) {
        JPanel choices = new JPanel(new GridLayout(0, 1));
        ButtonGroup group = new ButtonGroup();
        for (final String name : m.getNames()) {
            JRadioButton b = new JRadioButton(name, name.equals(m.getSelected()));
            b.addActionListener(e -> m.setSelected(name));
            group.add(b);
            choices.add(b);
        }
        JButton ok = new JButton("OK");
        ok.addActionListener(e -> {
            try {
                m.apply();
            } catch (IOException ex) {
                JOptionPane.showMessageDialog(panel, ex.getMessage(), "Configuration", JOptionPane.ERROR_MESSAGE);
            }
            Window w = SwingUtilities.getWindowAncestor(panel);
            if (w != null) {
                w.dispose();
            }
        });
        JPanel south = new JPanel(new BorderLayout());
        south.add(neverAgain, BorderLayout.WEST);
        south.add(ok, BorderLayout.EAST);
        panel.add(new JLabel("Choose a configuration:"), BorderLayout.NORTH);
        panel.add(choices, BorderLayout.CENTER);
        panel.add(south, BorderLayout.SOUTH);
        panel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
    }

    public Component getComponent() {
        return panel;
    }

    public boolean isNeverAgain() {
        return neverAgain.isSelected();
    }
}
