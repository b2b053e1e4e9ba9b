package beldetia.marvin.uif.aloe;

import beldetia.marvin.sketch.swing.SketchGUIModule;
import cb.aloe.swing.tools.DockPane;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Map;
import javax.swing.JRootPane;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * Joins the GUI module to the window: docks the module's tool bars in the dock pane, installs its
 * menu bar on the tracked root pane when it handles the menu bar, and tells its change listeners
 * when a tool bar is shown or hidden or the menus change.
 */
public class AloeDockHandler {
    private final DockPane dockPane;
    private final SketchGUIModule module;
    private final EventListenerList listeners = new EventListenerList();
    private boolean handleMenuBar;
    private JRootPane rootPane;

    private final PropertyChangeListener toolBarListener = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent e) {
            fireStateChanged();
        }
    };

    private final PropertyChangeListener registryListener = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent e) {
            if (dockPane != null) {
                dockToolBars();
            }
            installMenuBar();
            fireStateChanged();
        }
    };

    public AloeDockHandler(Object a, DockPane dp, SketchGUIModule m, boolean handleMenuBar) {
        dockPane = dp;
        module = m;
        this.handleMenuBar = handleMenuBar;
        if (dp != null) {
            dockToolBars();
            dp.addPropertyChangeListener("toolBarVisible", toolBarListener);
        }
        m.addPropertyChangeListener("guiRegistry", registryListener);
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
        if (handleMenuBar && rootPane != null && rootPane.getJMenuBar() != module.getMenuBar()) {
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
        ChangeEvent e = new ChangeEvent(this);
        for (ChangeListener l : listeners.getListeners(ChangeListener.class)) {
            l.stateChanged(e);
        }
    }

    /** The module drops its own listeners when it is disposed. */
    public void dispose() {
        if (dockPane != null) {
            dockPane.removePropertyChangeListener("toolBarVisible", toolBarListener);
        }
        rootPane = null;
    }
}
