package beldetia.marvin.uif.module;

import java.awt.Component;
import javax.swing.JMenuBar;

public class GUIModule {
    public GUIActions getActions() { return null; }
    public void bindComponent(Component c) {}
    public JMenuBar getMenuBar() { return null; }
    public boolean isConfigurationLoaded() { return false; }
}
