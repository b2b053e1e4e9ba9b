/*
 * Builds a panel with a combo box of the model's configuration names, preselected to the current
 * one, and a checkbox whose state callers read through isNeverAgain. Choosing an entry applies it
 * at once through the model, and a load failure is shown in an error dialog.
 */
package beldetia.marvin.uif.dialog.view;

import beldetia.marvin.uif.dialog.model.ConfigurationModel;
import java.awt.BorderLayout;
import java.awt.Component;
import java.io.IOException;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/** Offers the configurations of the model; choosing one applies it at once. */
public class StartupConfigurationView {
    private final JPanel panel = new JPanel(new BorderLayout(8, 8));
    private final JCheckBox neverAgain = new JCheckBox("Do not show this again");

    public StartupConfigurationView(final ConfigurationModel m) {
        final JComboBox<String> choice = new JComboBox<String>(m.getNames());
        // The selection is set before the listener is added, so filling the combo does not reload
        // the current configuration.
        choice.setSelectedItem(m.getSelected());
        choice.addActionListener(e -> {
            try {
                m.setSelected((String) choice.getSelectedItem());
            } catch (IOException ex) {
                // The combo keeps showing the name that failed to load.
                JOptionPane.showMessageDialog(panel, ex.getMessage(), "Configuration", JOptionPane.ERROR_MESSAGE);
            }
        });
        panel.add(new JLabel("Configuration:"), BorderLayout.WEST);
        panel.add(choice, BorderLayout.CENTER);
        panel.add(neverAgain, BorderLayout.SOUTH);
    }

    public Component getComponent() {
        return panel;
    }

    public boolean isNeverAgain() {
        return neverAgain.isSelected();
    }
}
