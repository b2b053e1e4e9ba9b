package beldetia.marvin.sketch.swing;

import beldetia.marvin.uif.module.ConfigurationException;
import beldetia.marvin.uif.module.GUIModule;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import javax.swing.ActionMap;
import javax.swing.JMenuBar;
import javax.swing.JPopupMenu;

public class SketchGUIModule extends GUIModule {
    public SketchGUIModule(SketchPanel p, String serializedConfigURL) throws ConfigurationException {}
    public void setToolbarFloatable(boolean b) {}
    public void updateUI() {}
    public void dispose() {}
    public void addPropertyChangeListener(String name, PropertyChangeListener l) {}
    public void setPersonalizationDirectory(String dir) throws IOException {}
    public void loadPersonalisation() throws IOException {}
    public void loadPersonalisation(String configURL, String shortcutURL) throws IOException {}
    public void writePersonalisation() throws IOException {}
    public void setActionMap(ActionMap m) {}
    public JMenuBar getViewButtonMenuBar() { return null; }
    public void populateHelpMenu(Container menu) {}
    public Component getToolBarController(String id) { return null; }
    public JPopupMenu showPopup(String id, MouseEvent e) { return null; }
}
