// Stand-in for the docking library's dock pane: content in the centre, named tool bars at the top.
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
        return toolBars.containsKey(name) && toolBars.get(name).isVisible();
    }

    public void dockToolBar(String name) {
        setVisible(name, true);
    }

    public void hideToolBar(String name) {
        setVisible(name, false);
    }

    private void setVisible(String name, boolean b) {
        if (toolBars.containsKey(name) && toolBars.get(name).isVisible() != b) {
            toolBars.get(name).setVisible(b);
            revalidate();
            firePropertyChange("toolBarVisible", !b, b);
        }
    }
}
