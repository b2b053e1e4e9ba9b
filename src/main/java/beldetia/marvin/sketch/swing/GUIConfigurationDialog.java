/*
 * Callback module that shows or hides menus and tool bars. setComponent and setModule must come
 * first, because show reads the panel and the GUI module. One checkbox per menu and one per tool
 * bar is built from their current visibility and laid out under two headings in a confirm dialog.
 * On OK every box's state is applied. Method names other than the two show calls answer null.
 */
package beldetia.marvin.sketch.swing;

import beldetia.marvin.uif.module.GUIModule;
import beldetia.marvin.util.CallbackIface;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;

/**
 * The GUI configuration module: "showCustomizeDialog" and "showGUIConfigurationDialog" show or
 * hide the menus and tool bars; the answer is TRUE on OK, FALSE on cancel.
 */
public class GUIConfigurationDialog implements CallbackIface {
    private SketchPanel panel;
    private GUIModule module;

    public Object callback(String method, Object arg) {
        if (method.equals("setComponent")) {
            panel = (SketchPanel) arg;
        } else if (method.equals("setModule")) {
            module = (GUIModule) arg;
        } else if (method.equals("showCustomizeDialog") || method.equals("showGUIConfigurationDialog")) {
            return show();
        }
        return null;
    }

    private Boolean show() {
        // The message mixes heading strings with checkboxes, and JOptionPane shows each element in
        // turn, one under another.
        List<Object> message = new ArrayList<Object>();
        message.add("Menus");
        // A LinkedHashMap keeps the boxes in id order and maps each box back to its id.
        Map<String, JCheckBox> menus = new LinkedHashMap<String, JCheckBox>();
        for (String id : module.getMenuIDs()) {
            menus.put(id, new JCheckBox(module.getMenu(id).getText(), module.getMenu(id).isVisible()));
        }
        message.addAll(menus.values());
        message.add("Tool bars");
        Map<String, JCheckBox> bars = new LinkedHashMap<String, JCheckBox>();
        for (String id : panel.getToolbarIDs()) {
            bars.put(id, new JCheckBox(panel.getToolbar(id).getName(), panel.isToolbarVisible(id)));
        }
        message.addAll(bars.values());
        if (JOptionPane.showConfirmDialog(panel, message.toArray(), "Customize", JOptionPane.OK_CANCEL_OPTION)
                != JOptionPane.OK_OPTION) {
            // Cancel or closing the window changes nothing.
            return Boolean.FALSE;
        }
        // Every menu and tool bar is set, whether or not its box changed.
        for (Map.Entry<String, JCheckBox> e : menus.entrySet()) {
            module.setMenuVisible(e.getKey(), e.getValue().isSelected());
        }
        for (Map.Entry<String, JCheckBox> e : bars.entrySet()) {
            panel.setToolbarVisible(e.getKey(), e.getValue().isSelected());
        }
        return Boolean.TRUE;
    }
}
