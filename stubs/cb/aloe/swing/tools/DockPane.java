/* Stand-in for outside code that cannot be had here. */
package cb.aloe.swing.tools;

import java.awt.Component;
import javax.swing.JPanel;
import javax.swing.JToolBar;

public class DockPane extends JPanel {
    public DockPane(int orientation, int a, int b, int c) {}
    public void setContent(Component c) {}
    public JToolBar getToolBar(String name) { return null; }
    public String[] getToolBarNames() { return null; }
    public boolean isToolBarVisible(String name) { return false; }
    public void dockToolBar(String name) {}
    public void hideToolBar(String name) {}
}
