// Stand-in for the docking library's dock pane: the content in the centre, named tool bars docked at the top.
package cb.aloe.swing.tools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.swing.JPanel;
import javax.swing.JToolBar;

public class DockPane extends JPanel {
    private final JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
    private final Map<String, JToolBar> toolBars = new LinkedHashMap<String, JToolBar>();

    public DockPane(int orientation, int a, int b, int c) {
        super(new BorderLayout());
        add(top, BorderLayout.NORTH);
    }

    public void setContent(Component c) {
        add(c, BorderLayout.CENTER);
    }

    public void addToolBar(String name, JToolBar tb) {
        toolBars.put(name, tb);
        top.add(tb);
        revalidate();
    }

    public JToolBar getToolBar(String name) {
        return toolBars.get(name);
    }

    public String[] getToolBarNames() {
        return toolBars.keySet().toArray(new String[0]);
    }

    public boolean isToolBarVisible(String name) {
        JToolBar tb = toolBars.get(name);
        return tb != null && tb.isVisible();
    }

    public void dockToolBar(String name) {
        setToolBarVisible(name, true);
    }

    public void hideToolBar(String name) {
        setToolBarVisible(name, false);
    }

    /** Fires "toolBarVisible" when a tool bar is shown or hidden. */
    private void setToolBarVisible(String name, boolean b) {
        JToolBar tb = toolBars.get(name);
        if (tb != null && tb.isVisible() != b) {
            tb.setVisible(b);
            revalidate();
            firePropertyChange("toolBarVisible", !b, b);
        }
    }
}
