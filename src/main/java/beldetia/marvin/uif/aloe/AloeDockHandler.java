package beldetia.marvin.uif.aloe;

import beldetia.marvin.sketch.swing.SketchGUIModule;
import cb.aloe.swing.tools.DockPane;
import java.beans.PropertyChangeListener;
import java.io.Serializable;
import java.util.Map;
import javax.swing.JRootPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * Docks the module's tool bars, installs its menu bar on the root pane when it handles the menu
 * bar, and tells its change listeners when a tool bar is shown or hidden or the menus change.
 */
public class AloeDockHandler implements Serializable {
    private final DockPane dockPane;
    private final SketchGUIModule module;
    private final EventListenerList listeners = new EventListenerList();
    private final transient PropertyChangeListener toolBarListener = (PropertyChangeListener & Serializable) e -> fireStateChanged();
    private boolean handleMenuBar;
    private JRootPane rootPane;

    public AloeDockHandler(Object a, DockPane dp, SketchGUIModule m, boolean handleMenuBar) {
        dockPane = dp;
        module = m;
        this.handleMenuBar = handleMenuBar;
        dockToolBars();
        dp.addPropertyChangeListener("toolBarVisible", toolBarListener);
        m.addPropertyChangeListener("guiRegistry", (PropertyChangeListener & Serializable) e -> {
            dockToolBars();
            installMenuBar();
            fireStateChanged();
        });
    }

    /** Docks the module's tool bars that the pane does not hold yet. */
    private void dockToolBars() {
        for (Map.Entry<String, JToolBar> e : module.getToolBars().entrySet()) {
            if (dockPane.getToolBar(e.getKey()) == null) {
                dockPane.addToolBar(e.getKey(), e.getValue());
            }
        }
    }

    private void installMenuBar() {
        // A root pane still names its bar after the bar moved to another one: ask where the bar is.
        if (handleMenuBar && rootPane != null && SwingUtilities.getRootPane(module.getMenuBar()) != rootPane) {
            rootPane.setJMenuBar(module.getMenuBar());
            rootPane.validate();
        }
    }

    public void setHandleMenuBar(boolean b) {
        handleMenuBar = b;
        installMenuBar();
    }

    public void setRootPane(JRootPane rp) {
        rootPane = rp;
        installMenuBar();
    }

    public void addChangeListener(ChangeListener l) {
        listeners.add(ChangeListener.class, l);
    }

    public void removeChangeListener(ChangeListener l) {
        listeners.remove(ChangeListener.class, l);
    }

    private void fireStateChanged() {
        for (ChangeListener l : listeners.getListeners(ChangeListener.class)) {
            l.stateChanged(new ChangeEvent(this));
        }
    }

    /** The module drops its own listeners when it is disposed. */
    public void dispose() {
        dockPane.removePropertyChangeListener("toolBarVisible", toolBarListener);
        rootPane = null;
    }
}
