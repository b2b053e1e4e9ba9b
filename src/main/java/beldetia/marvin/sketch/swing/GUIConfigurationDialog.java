package beldetia.marvin.sketch.swing;

import beldetia.marvin.uif.module.GUIModule;
import beldetia.marvin.util.CallbackIface;
import java.awt.GridLayout;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * The GUI configuration module: "showCustomizeDialog" shows or hides the menus and tool bars,
 * "showGUIConfigurationDialog" also chooses the configuration. Answers TRUE on OK, FALSE on cancel.
 */
public class GUIConfigurationDialog implements CallbackIface {
    private SketchPanel panel;
    private GUIModule module;

    public Object callback(String method, Object arg) {
        if (method.equals("setComponent")) {
            panel = (SketchPanel) arg;
        } else if (method.equals("setModule")) {
            module = (GUIModule) arg;
        } else if (method.equals("showCustomizeDialog")) {
            return show("Customize", false);
        } else if (method.equals("showGUIConfigurationDialog")) {
            return show("GUI Configuration", true);
        }
        return null;
    }

    private Boolean show(String title, boolean chooseConfiguration) {
        JPanel p = new JPanel(new GridLayout(0, 1));
        JComboBox<String> configurations = new JComboBox<String>(module.getConfigurationNames());
        configurations.setSelectedItem(module.getConfigurationName());
        if (chooseConfiguration) {
            p.add(new JLabel("Configuration"));
            p.add(configurations);
        }
        p.add(new JLabel("Menus"));
        Map<String, JCheckBox> menus = new LinkedHashMap<String, JCheckBox>();
        for (String id : module.getMenuIDs()) {
            menus.put(id, (JCheckBox) p.add(new JCheckBox(module.getMenu(id).getText(), module.getMenu(id).isVisible())));
        }
        p.add(new JLabel("Tool bars"));
        Map<String, JCheckBox> bars = new LinkedHashMap<String, JCheckBox>();
        for (String id : panel.getToolbarIDs()) {
            bars.put(id, (JCheckBox) p.add(new JCheckBox(panel.getToolbar(id).getName(), panel.isToolbarVisible(id))));
        }
        if (JOptionPane.showConfirmDialog(panel, p, title, JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION) {
            return Boolean.FALSE;
        }
        String name = (String) configurations.getSelectedItem();
        if (chooseConfiguration && name != null && !name.equals(module.getConfigurationName())) {
            try {
                module.selectConfiguration(name);
            } catch (IOException e) {
                JOptionPane.showMessageDialog(panel, e.getMessage(), title, JOptionPane.ERROR_MESSAGE);
            }
        }
        for (Map.Entry<String, JCheckBox> e : menus.entrySet()) {
            module.setMenuVisible(e.getKey(), e.getValue().isSelected());
        }
        for (Map.Entry<String, JCheckBox> e : bars.entrySet()) {
            panel.setToolbarVisible(e.getKey(), e.getValue().isSelected());
        }
        return Boolean.TRUE;
    }
}
